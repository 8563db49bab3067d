package de.solvilor.dmdb;

import de.solvilor.dmdb.access.HeapTable;
import de.solvilor.dmdb.access.exercise.RangeEncodedBitmapIndex;
import de.solvilor.dmdb.operator.Operator;
import de.solvilor.dmdb.operator.exercise.HashJoin;
import de.solvilor.dmdb.operator.exercise.Projection;
import de.solvilor.dmdb.operator.exercise.Receive;
import de.solvilor.dmdb.operator.exercise.Selection;
import de.solvilor.dmdb.operator.exercise.Send;
import de.solvilor.dmdb.operator.exercise.TableScan;
import de.solvilor.dmdb.storage.AbstractRecord;
import de.solvilor.dmdb.storage.Record;
import de.solvilor.dmdb.storage.types.SQLInteger;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A short example: a query plan over two tables, a range lookup on a bitmap
 * index, and records exchanged between two nodes on this machine.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// employees (id, department) and departments (id, floor)
		HeapTable employees = new HeapTable(new Record(new SQLInteger(0), new SQLInteger(0)));
		for (int id = 0; id < 10; id++)
			employees.insert(new Record(new SQLInteger(id), new SQLInteger(id % 3)));
		HeapTable departments = new HeapTable(new Record(new SQLInteger(0), new SQLInteger(0)));
		for (int id = 0; id < 3; id++)
			departments.insert(new Record(new SQLInteger(id), new SQLInteger(id + 1)));

		// The ids of the employees on floor 2
		Operator plan = new Projection(new Selection(
				new HashJoin(new TableScan(departments), new TableScan(employees), 0, 1), 1, new SQLInteger(2)), List.of(2));
		System.out.println("Employees on floor 2: " + run(plan));

		// Where the employees of departments 1 to 2 stand
		RangeEncodedBitmapIndex<SQLInteger> index = new RangeEncodedBitmapIndex<>(employees, 1);
		System.out.print("Employees of departments 1 to 2 stand at:");
		index.rangeLookup(new SQLInteger(1), new SQLInteger(2)).forEachRemaining(rid -> System.out.print(" " + rid));
		System.out.println();

		// Two nodes, each with the employees table, send ids below 5 to node 1 and the others to node 2
		Map<Integer, String> nodeMap = Map.of(1, "localhost:" + freePort(), 2, "localhost:" + freePort());
		List<List<AbstractRecord>> received = new ArrayList<>(List.of(List.of(), List.of()));
		List<Thread> nodes = new ArrayList<>();
		for (int node = 1; node <= 2; node++) {
			int nodeId = node;
			int port = Integer.parseInt(nodeMap.get(nodeId).split(":")[1]);
			nodes.add(new Thread(() -> received.set(nodeId - 1, run(new Receive(new Send(new TableScan(employees), nodeId, nodeMap,
					record -> List.of(record.getValue(0).compareTo(new SQLInteger(5)) < 0 ? 1 : 2)), 2, port, nodeId)))));
		}
		for (Thread node : nodes)
			node.start();
		for (Thread node : nodes)
			node.join();
		System.out.println("Node 1 received: " + received.get(0));
		System.out.println("Node 2 received: " + received.get(1));
	}

	/**
	 * Run a query plan.
	 * 
	 * @param plan The plan's root operator.
	 * @return The records it returns.
	 */
	private static List<AbstractRecord> run(Operator plan) {
		List<AbstractRecord> result = new ArrayList<>();
		plan.open();
		for (AbstractRecord record = plan.next(); record != null; record = plan.next())
			result.add(record);
		plan.close();
		return result;
	}

	/**
	 * @return A port that nobody listens on now.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
