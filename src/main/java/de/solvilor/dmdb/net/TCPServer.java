package de.solvilor.dmdb.net;

import de.solvilor.dmdb.storage.AbstractRecord;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Accepts the connections of peers and puts the records they send into a
 * cache. A peer that closes its connection has finished: finishedPeers is
 * counted up.
 */
public class TCPServer extends Thread {

    /** Peers send records and their values only: no other class is read. */
    private static final ObjectInputFilter RECORDS_ONLY = ObjectInputFilter.Config.createFilter("de.solvilor.dmdb.storage.**;!*");

    private final ServerSocket serverSocket;
    private final ConcurrentLinkedQueue<AbstractRecord> cache;
    private final AtomicInteger finishedPeers;
    /**
     * Counted up on accept and down when the reader ends; finishedPeers, unlike this, is never
     * counted down.
     */
    private final AtomicInteger activeConnections = new AtomicInteger();

    /**
     * Bind the port; start() begins to accept connections.
     *
     * @param port          The port to listen on
     * @param cache         Where received records go
     * @param finishedPeers Counted up for every connection that ends
     * @throws IOException If the port can't be bound
     */
    public TCPServer(int port, ConcurrentLinkedQueue<AbstractRecord> cache, AtomicInteger finishedPeers) throws IOException {
        super("TCPServer-" + port);
        this.serverSocket = new ServerSocket(port);
        this.cache = cache;
        this.finishedPeers = finishedPeers;
        // A daemon thread does not keep the JVM alive if stopServer() is never called.
        setDaemon(true);
    }

    /**
     * Accept connections, each read in its own thread, until stopServer().
     */
    @Override
    public void run() {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                // Counted before the reader starts, so a connection accepted but not yet read
                // already shows in getActiveConnectionsCount().
                activeConnections.incrementAndGet();
                Thread reader = new Thread(() -> receive(socket), getName() + "-reader");
                reader.setDaemon(true);
                reader.start();
            }
        } catch (IOException e) {
            // the server socket was closed by stopServer()
        }
    }

    private void receive(Socket socket) {
        // The socket is a resource too, so it is closed even when the ObjectInputStream
        // constructor fails reading the stream header.
        try (socket; ObjectInputStream in = new ObjectInputStream(socket.getInputStream())) {
            // The filter must be set before the first readObject(); once an object has been read
            // it can no longer be set.
            in.setObjectInputFilter(RECORDS_ONLY);
            while (true) {
                // The loop ends only by an exception; the end of the stream gives EOFException.
                cache.add((AbstractRecord) in.readObject());
            }
        } catch (EOFException e) {
            // the peer closed the connection: it is done
        } catch (IOException | ClassNotFoundException e) {
            System.err.println(getName() + ": connection failed: " + e);
        } finally {
            // This runs for failed connections as well, so they count as finished peers too.
            activeConnections.decrementAndGet();
            finishedPeers.incrementAndGet();
        }
    }

    /**
     * Stop accepting connections and free the port.
     */
    public void stopServer() {
        try {
            // Closing the socket makes accept() throw, which ends run().
            serverSocket.close();
            // the port is free only once the accepting thread has left accept()
            join();
        } catch (IOException e) {
            System.err.println(getName() + ": could not close: " + e);
        } catch (InterruptedException e) {
            // Keep the interrupt visible to the caller.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * @return The number of connections still open.
     */
    public int getActiveConnectionsCount() {
        return activeConnections.get();
    }
}
