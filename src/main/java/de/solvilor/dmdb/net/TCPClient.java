package de.solvilor.dmdb.net;

import de.solvilor.dmdb.storage.AbstractRecord;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.net.ConnectException;
import java.net.Socket;

/**
 * A connection from one node to another node's {@link TCPServer}, over which
 * records are sent whole. Closing it tells the server that this node is done.
 */
public class TCPClient {

    /** How long to try again while nobody listens, as the peer may start a moment later. */
    private static final long CONNECT_TIMEOUT_MS = 5_000L;

    private final ObjectOutputStream out;

    /**
     * Connect to the peer, trying again for a few seconds while nobody listens.
     *
     * @param host        The peer's host
     * @param port        The peer's port
     * @param nodeId      This node's id
     * @param otherNodeId The peer's id
     * @throws ConnectException If nobody listens in that time
     * @throws IOException      If the connection fails otherwise
     */
    public TCPClient(String host, int port, int nodeId, int otherNodeId) throws IOException {
        long deadline = System.currentTimeMillis() + CONNECT_TIMEOUT_MS;
        Socket socket = null;
        while (socket == null) {
            try {
                socket = new Socket(host, port);
            } catch (ConnectException e) {
                if (System.currentTimeMillis() >= deadline)
                    throw new ConnectException("Node " + nodeId + " could not connect to node " + otherNodeId + " at " + host + ":" + port);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException("Interrupted while connecting to node " + otherNodeId);
                }
            }
        }
        out = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    /**
     * @param record The record to send.
     */
    public void sendRecord(AbstractRecord record) {
        try {
            out.writeObject(record);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Send what is left and close the connection.
     */
    public void close() {
        try {
            out.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
