package de.solvilor.dmdb.operator;

import de.solvilor.dmdb.net.TCPServer;
import de.solvilor.dmdb.storage.AbstractRecord;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An operator returning its child's records and then those received from peers.
 */
public abstract class ReceiveBase extends UnaryOperator {

    protected int numPeers;
    protected int listenerPort;
    protected int nodeId;
    /** The number of peers, this node included, that have finished sending. */
    protected AtomicInteger finishedPeers = new AtomicInteger();
    /** The records received and not yet returned. */
    protected ConcurrentLinkedQueue<AbstractRecord> localCache;
    protected TCPServer receiveServer;

    /**
     * @param child        The child operator
     * @param numPeers     The number of peers, this node included
     * @param listenerPort The port to receive records on
     * @param nodeId       This node's id
     */
    public ReceiveBase(Operator child, int numPeers, int listenerPort, int nodeId) {
        super(child);
        this.numPeers = numPeers;
        this.listenerPort = listenerPort;
        this.nodeId = nodeId;
    }
}
