/*
 * Runs Send and Receive on two nodes that talk over local sockets, with each node scanning its own
 * table and routing records by key through BY_KEY. The first test runs both nodes on their own
 * threads and checks that each collects the records meant for it, its own before the other's. The
 * second test checks that a Send whose peer is not listening still returns its local share, and
 * that opening a Receive on a bound port throws.
 */
package de.solvilor.dmdb.operator.exercise;

import static de.solvilor.dmdb.Plans.record;
import static de.solvilor.dmdb.Plans.run;
import static de.solvilor.dmdb.Plans.table;
import static org.junit.jupiter.api.Assertions.*;

import de.solvilor.dmdb.access.HeapTable;
import de.solvilor.dmdb.buffer.exercise.BufferManager;
import de.solvilor.dmdb.storage.AbstractRecord;
import de.solvilor.dmdb.storage.Record;
import de.solvilor.dmdb.storage.types.SQLInteger;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

class SendReceiveTest {

    /** Keys below 15 go to node 1, keys from 30 on to node 2, the keys between to both. */
    private static final Function<AbstractRecord, List<Integer>> BY_KEY = record ->
            record.getValue(0).compareTo(new SQLInteger(15)) < 0 ? List.of(1)
                    : record.getValue(0).compareTo(new SQLInteger(30)) >= 0 ? List.of(2) : List.of(1, 2);

    private static int freePort() throws IOException {
        // Port 0 lets the system pick a free port, which is released again when the socket closes
        // so that a Receive can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static List<Record> records(int from, int to) {
        return IntStream.range(from, to).mapToObj(i -> record(i, 100 + i)).collect(Collectors.toList());
    }

    private static List<Record> meantFor(int node, List<Record> records) {
        return records.stream().filter(r -> BY_KEY.apply(r).contains(node)).collect(Collectors.toList());
    }

    @Test
    void twoNodesExchangeTheirRecords() throws Exception {
        BufferManager.clearInstance();
        // Node 1 holds keys 0 to 19 and node 2 holds keys 20 to 44. Key 17 goes to both nodes, and
        // key 35 goes only to node 2.
        List<List<Record>> data = List.of(records(0, 20), records(20, 45));
        List<HeapTable> tables = List.of(table(data.get(0)), table(data.get(1)));
        int[] ports = {freePort(), freePort()};
        Map<Integer, String> nodeMap = Map.of(1, "localhost:" + ports[0], 2, "localhost:" + ports[1]);

        ExecutorService nodes = Executors.newFixedThreadPool(2);
        List<Future<List<AbstractRecord>>> results = new ArrayList<>();
        for (int node = 1; node <= 2; node++) {
            int nodeId = node;
            results.add(nodes.submit(() -> run(new Receive(new Send(new TableScan(tables.get(nodeId - 1)), nodeId, nodeMap, BY_KEY), 2, ports[nodeId - 1], nodeId))));
        }
        for (int node = 1; node <= 2; node++) {
            // Node 1 expects all of its own keys, then keys 20 to 29 from node 2. Node 2 expects
            // all of its own keys, then keys 15 to 19 from node 1.
            List<Record> expected = new ArrayList<>(meantFor(node, data.get(node - 1)));
            expected.addAll(meantFor(node, data.get(2 - node)));
            assertEquals(expected, results.get(node - 1).get(15, TimeUnit.SECONDS), "local records first, then remote ones");
        }
        nodes.shutdown();
        // Binding each port again throws if a node still holds it, so this checks that both
        // sockets were closed.
        for (int port : ports)
            new ServerSocket(port).close();
    }

    @Test
    void unreachablePeerIsSkippedAndTakenPortThrows() throws Exception {
        BufferManager.clearInstance();
        List<Record> data = records(0, 6);
        Map<Integer, String> nodeMap = Map.of(1, "localhost:" + freePort(), 2, "localhost:" + freePort());
        // Keys 0 to 5 all stay on node 1, and nothing listens on node 2's port.
        assertEquals(meantFor(1, data), run(new Send(new TableScan(table(data)), 1, nodeMap, BY_KEY)));

        try (ServerSocket taken = new ServerSocket(0)) {
            Receive receive = new Receive(new TableScan(table(data)), 1, taken.getLocalPort(), 1);
            assertThrows(RuntimeException.class, receive::open);
        }
    }
}
