package de.solvilor.dmdb.operator.exercise;

import de.solvilor.dmdb.net.TCPClient;
import de.solvilor.dmdb.operator.Operator;
import de.solvilor.dmdb.operator.SendBase;
import de.solvilor.dmdb.storage.AbstractRecord;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Operator that is sending the output of the embedded childOperator to the
 * peers that are contained in the provided nodeMap using one dedicated TCP
 * connection each.
 * <p>
 * For every record of the child, the distribution function returns the ids of
 * the peers that should receive the record. Records meant for remote peers are
 * sent over the corresponding {@link TCPClient}; records meant for this node
 * are returned by next().
 * <p>
 * If this Send terminates, the connections to its receiver peers are
 * closed, so that the Receive operators know, that they are done.
 */

public class Send extends SendBase {

    /**
     * Create a new Send operator with the parameters given.
     *
     * @param child                Childnode of the Send in your query operator tree
     * @param nodeId               Your own id
     * @param nodeMap              Mapping from node id to target-host ("host:port")
     *                             for the corresponding TCPClient
     * @param distributionFunction Distribution function, that returns for a record
     *                             the ids of all nodes that need to get it.
     */

    public Send(Operator child, int nodeId,
                Map<Integer, String> nodeMap,
                Function<AbstractRecord, List<Integer>> distributionFunction) {
        super(child, nodeId, nodeMap, distributionFunction);
    }


    /**
     * Open the child and connect to every other peer in the nodeMap.
     * <p>
     * The nodeMap entries contain host and port separated with a ':'. Those two
     * information are needed to open up the stream to the remote peer.
     * The established connections are stored in the {@link #connectionMap}.
     */
    public void open() {
        // Open the child
        this.child.open();

        // A copy of the keys, so the loop iterates over a fixed list.
        List<Integer> nodeIds = new ArrayList<>(nodeMap.keySet());
        System.out.println("Send-" + this.nodeId + " open(): connecting to peers" );
        // establish connections to all other peers
        for (Integer otherNodeId : nodeIds) {
            // nodeId is an int, so otherNodeId is unboxed and compared by value.
            if (otherNodeId != this.nodeId) {
                // establish the connection to the remote peer
                String[] conComponents = nodeMap.get(otherNodeId).split(":");
                // Connections already in connectionMap are reused, so calling open again does not
                // reconnect them.
                TCPClient connection = this.connectionMap.get(otherNodeId);
                if (connection == null) {
                    // connection does not exist so far, create a new one
                    try {
                        // The nodeMap entry is split as "host:port". A non-numeric port is caught
                        // like an I/O failure.
                        connection = new TCPClient(conComponents[0], Integer.parseInt(conComponents[1]), this.nodeId, otherNodeId);
                    } catch (ConnectException ce) {
                        System.err.println("Send-" + this.nodeId + ": The following error occured: " + ce.getMessage());
                        connection = null;
                    } catch (IOException | NumberFormatException ex) {
                        System.err.println("Send-" + this.nodeId + ": The following error occured");
                        ex.printStackTrace();
                        connection = null;
                    }

                    // Unreachable peers stay out of connectionMap; next() then only logs a warning
                    // for records meant for them.
                    if (connection != null) {
                        // persist the connection
                        this.connectionMap.put(otherNodeId, connection);
                    }
                }
            }
        }
    }

    /**
     * Forward each child record to the peers chosen by the distribution function.
     * Records meant for this node are returned; once the child is exhausted the
     * connections to the peers are closed.
     *
     * @return the next tuple of the child meant for this node.
     */
    public AbstractRecord next() {
        AbstractRecord nextRecord;

        // One call can forward many records and returns only when one is meant for this node. Once
        // the child is exhausted, the peer connections are closed, which lets the receivers see
        // that this sender is done.
        while ((nextRecord = this.child.next()) != null) {
            System.out.println("Send-" + this.nodeId + ": Got element from tableScan: " + nextRecord);

            // get the nodeIDs to which the current record should be sent
            List<Integer> peerIds = this.distributionFunction.apply(nextRecord);
            boolean sendToSelf = false;
            for (Integer peerId : peerIds) {
                // Unboxed comparison by value; the local copy is returned only after all remote
                // sends for this record.
                if (peerId == this.nodeId) {
                    sendToSelf = true;
                } else {
                    // other node Id -- send it over the network if the connection
                    // is reachable
                    TCPClient connection = this.connectionMap.get(peerId);
                    if (connection != null) {
                        System.out.println("Send-" + this.nodeId + ": Sending record " + nextRecord + " to " + nodeMap.get(peerId));
                        connection.sendRecord(nextRecord);
                    } else {
                        // print error
                        System.out.println("Send-" + this.nodeId + ": WARNING: Connection could not be established to peer " + nodeMap.get(peerId));
                    }
                }
            }

            if (sendToSelf) {
                System.out.println("Send-" + this.nodeId + ": Returning local Record");
                return nextRecord;
            }
        }

        // If we get here, no more records from the child
        this.closeConnectionsToPeers();
        return null;
    }

    /**
     * Close all operations. Clean up any resources.
     */
    public void close() {
        // close the child
        this.child.close();
        this.closeConnectionsToPeers();
    }

}
