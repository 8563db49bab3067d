package de.solvilor.dmdb.operator;

import de.solvilor.dmdb.net.TCPClient;
import de.solvilor.dmdb.storage.AbstractRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * An operator sending its child's records to the peers chosen by a
 * distribution function.
 */
public abstract class SendBase extends UnaryOperator {

    protected int nodeId;
    /** Node id to "host:port" of its Receive. */
    protected Map<Integer, String> nodeMap;
    protected Function<AbstractRecord, List<Integer>> distributionFunction;
    /** The open connections by node id. */
    protected Map<Integer, TCPClient> connectionMap = new HashMap<>();

    /**
     * @param child                The child operator
     * @param nodeId               This node's id
     * @param nodeMap              Node id to "host:port"
     * @param distributionFunction The ids of the nodes that need a record
     */
    public SendBase(Operator child, int nodeId, Map<Integer, String> nodeMap,
                    Function<AbstractRecord, List<Integer>> distributionFunction) {
        super(child);
        this.nodeId = nodeId;
        this.nodeMap = nodeMap;
        this.distributionFunction = distributionFunction;
    }

    /**
     * Close every connection, so that the peers see the end, and forget them.
     */
    protected void closeConnectionsToPeers() {
        connectionMap.values().forEach(TCPClient::close);
        connectionMap.clear();
    }
}
