package de.solvilor.dmdb.operator.exercise;

import de.solvilor.dmdb.net.TCPServer;
import de.solvilor.dmdb.operator.Operator;
import de.solvilor.dmdb.operator.ReceiveBase;
import de.solvilor.dmdb.storage.AbstractRecord;

import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Operator that is receiving data from a network connection and
 * processing it. Example might be to receive tuples from a {@link Send} operator and
 * processing it further in your query plan.
 * <p>
 * An instance of a {@link Receive} operator needs the numerical id of the calling peer,
 * the number of networked peers, that should be sending data to this Receiving unit and
 * the port that should be listened to.
 * <p>
 * If you want to receive data from more than one peer, make sure to be using the same
 * receive port for all senders.
 * <p>
 * The implementation uses the {@link TCPServer} to establish the actual
 * connection for the data transmission. Received records are collected in the
 * local cache and returned after the records of the local child.
 */

public class Receive extends ReceiveBase {

    /**
     * Time of the last returned tuple (or of open); the timeout in next() is measured from it.
     */
    private long lastResult = 0;

    /**
     * If no tuple arrives within 20 s while waiting, next() throws instead of waiting forever.
     */
    private static final long TIMEOUT_MS_UNTIL_NEXT_RESULT = 20_000L;

    /**
     * Create a new receive operator for the given parameters.
     *
     * @param child        Childoperator in query plan, which data should receive
     * @param numPeers     number of peers (Sending units), that are sending tuples to
     *                     this unit.
     * @param listenerPort the port, on which this unit should be listening.
     * @param nodeId       The numercial identification of the peer that instantiates
     *                        this Receive Operator. This is used for logging purposes.
     */
    public Receive(Operator child, int numPeers, int listenerPort, int nodeId) {
        super(child, numPeers, listenerPort, nodeId);
    }

    /**
     * Start the server socket and store it in receiveServer. Also initialize
     * the state used by next() and open the child.
     */
    public void open() {
        // Initialize variables
        finishedPeers.set(1);
        // A fresh queue for each open. The server shares this queue and finishedPeers, so both
        // must be set before it starts. finishedPeers starts at 1, and next() waits until it
        // reaches numPeers.
        localCache = new ConcurrentLinkedQueue<>();

        // Initialize server for listening to client connect
        try {
            this.receiveServer = new TCPServer(listenerPort, localCache, finishedPeers);
            this.receiveServer.start();
        } catch (IOException e) {
            System.err.println("Receive-" + nodeId + " - next(): Unable to open server on port " + listenerPort);
            e.printStackTrace();
            // A server left in the field is stopped before the failure is rethrown unchecked.
            if (this.receiveServer != null) {
                this.receiveServer.stopServer();
            }
            throw new RuntimeException(e);
        }

        // The timeout clock starts here, so the wait for the first remote tuple counts from open.
        lastResult = System.currentTimeMillis();

        // Open the child
        this.child.open();
    }

    /**
     * Return the next record of the local child; once the child is exhausted,
     * return the records received via the tcp connections.
     *
     * @return the next local or received tuple, or null if all peers finished
     * and no received tuple is left.
     */
    public AbstractRecord next() {
        // Declare variables
        AbstractRecord next;

        // Call local child first
        next = this.child.next();
        if (next != null) {
            System.out.println("Receive-" + nodeId + " - next(): returning local element: " + next);
            lastResult = System.currentTimeMillis();
            return next;
        }

        // Local records come first. After that, polling continues while peers are unfinished and
        // then drains the queue, so tuples queued before the last finish are not lost.
        while ((finishedPeers.get() < numPeers) || (localCache.peek() != null)) {
            next = localCache.poll();
            if (next != null) {
                System.out.println("Receive-" + nodeId + " - next(): returning remote element: " + next);
                lastResult = System.currentTimeMillis();
                return next;
            } else {
                // Only time since the last returned tuple counts; unfinished peers do not extend
                // the limit.
                if (System.currentTimeMillis() - lastResult >= TIMEOUT_MS_UNTIL_NEXT_RESULT) {
                    throw new RuntimeException("No result was found in " + TIMEOUT_MS_UNTIL_NEXT_RESULT + "ms.");
                }
                Thread.yield(); // switch to other thread in the meantime
            }
        }

        System.out.println("Receive-" + nodeId + " - next(): all peers finished and queue size is " + localCache.size());
        return null;
    }

    /**
     * Close all operations. Clean up any resources.
     */
    public void close() {
        // Close child
        if (finishedPeers.get() < numPeers)
            System.err.println("WARNING: Called close on Receive although not all peers finished processing!");

        this.child.close();

        this.receiveServer.stopServer();
    }

    /**
     * Helper function to check if all peers has finished processing.
     *
     * @return true, if all peers currently sending data to this unit have
     * finished and no received tuple is left, elsewhise false.
     */
    protected boolean finishedProcessing() {
        int numActiveConnections = receiveServer.getActiveConnectionsCount();
        // Finished also requires no open connections and an empty queue.
        if ((finishedPeers.get() >= numPeers) && (numActiveConnections == 0)) {
            // All peers have been finished
            System.out.println("Receive-" + nodeId + " - close(): all peers finished, Double check if queue is empty!");
            synchronized (localCache) {
                if (!localCache.isEmpty()) {
                    return false;
                } else return true;
            }
        }
        return false;
    }
}
