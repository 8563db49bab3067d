/*
 * Runs each query operator over two small tables and compares its output, in order, with the
 * expected records. Both tables are rebuilt before each test. Key 2 appears twice in each table,
 * so the joins show how duplicates pair up, while keys 1 and 4 have no partner.
 */
package de.solvilor.dmdb.operator.exercise;

import static de.solvilor.dmdb.Plans.record;
import static de.solvilor.dmdb.Plans.run;
import static de.solvilor.dmdb.Plans.table;
import static org.junit.jupiter.api.Assertions.*;

import de.solvilor.dmdb.access.HeapTable;
import de.solvilor.dmdb.buffer.BufferManagerBase;
import de.solvilor.dmdb.buffer.exercise.BufferManager;
import de.solvilor.dmdb.storage.Record;
import de.solvilor.dmdb.storage.types.SQLInteger;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

class OperatorTest {

	private HeapTable left;
	private HeapTable right;

	@BeforeEach
	void createTables() {
		BufferManager.clearInstance();
		left = table(List.of(record(1, 10), record(2, 20), record(2, 21), record(3, 30)));
		right = table(List.of(record(2, 7), record(4, 8), record(3, 9), record(2, 6)));
	}

	@Test
	void tableScanReadsEveryPageThroughASmallPool() {
		BufferManager.clearInstance();
		// Two frames for 3000 records spread over more than two pages, so the scan can only finish
		// if it lets go of each page before the next one is needed.
		BufferManagerBase.POOL_SIZE = 2;
		List<Record> records = IntStream.range(0, 3000).mapToObj(i -> record(i, -i)).collect(Collectors.toList());
		HeapTable table = table(records);
		assertTrue(table.getNumPages() > 2);
		assertEquals(records, run(new TableScan(table)));

		TableScan empty = new TableScan(table(List.of()));
		// A scan that was never opened fails on next, and once opened over an empty table it
		// returns null.
		assertThrows(NullPointerException.class, empty::next, "next() before open()");
		empty.open();
		assertNull(empty.next());

		// scans closed before their end leave no page pinned
		for (HeapTable scanned : List.of(table, table(List.of(record(1, 2))), table(List.of(record(3, 4))))) {
			TableScan scan = new TableScan(scanned);
			scan.open();
			assertNotNull(scan.next());
			scan.close();
		}
		// nor do scans that reached their end while the plan above them goes on
		assertEquals(List.of(record(5, 1, 5, 2, 5, 3)), run(new HashJoin(new HashJoin(new TableScan(table(List.of(record(5, 1)))),
				new TableScan(table(List.of(record(5, 2)))), 0, 0), new TableScan(table(List.of(record(5, 3)))), 0, 0)));
	}

	@Test
	void selectionKeepsEqualAttributes() {
		assertEquals(List.of(record(2, 20), record(2, 21)), run(new Selection(new TableScan(left), 0, new SQLInteger(2))));
	}

	@Test
	void projectionKeepsListedAttributesInOrder() {
		// Only (2, 7) has a 7 in attribute 1, and the list 1, 0, 1 reorders its attributes and
		// repeats one of them.
		assertEquals(List.of(record(7, 2, 7)), run(new Projection(new Selection(new TableScan(right), 1, new SQLInteger(7)), List.of(1, 0, 1))));
	}

	@Test
	void distinctDropsRepeatedRecords() {
		assertEquals(List.of(record(1), record(2), record(3)), run(new Distinct(new Projection(new TableScan(left), List.of(0)))));
	}

	@Test
	void equiJoinReturnsEveryMatchingPair() {
		// Each left record is paired with its matching right records in right's order, so (2, 20)
		// meets (2, 7) before (2, 6).
		assertEquals(List.of(record(2, 20, 2, 7), record(2, 20, 2, 6), record(2, 21, 2, 7), record(2, 21, 2, 6), record(3, 30, 3, 9)),
				run(new EquiJoin(new TableScan(left), new TableScan(right), 0, 0)));
	}

	@Test
	void hashJoinProbesOneBuildRecordAKey() {
		// the build side keeps the last record of key 2
		assertEquals(List.of(record(2, 21, 2, 7), record(3, 30, 3, 9), record(2, 21, 2, 6)),
				run(new HashJoin(new TableScan(left), new TableScan(right), 0, 0)));
	}

	@Test
	void semiHashJoinReturnsMatchingLeftRecordsOnceOrEveryMatchingRightRecord() {
		// With true, each left key that has a match appears once, with (2, 21) standing for key 2.
		// With false, every right record whose key occurs in left is returned.
		assertEquals(List.of(record(2, 21), record(3, 30)), run(new SemiHashJoin(new TableScan(left), new TableScan(right), 0, 0, true)));
		assertEquals(List.of(record(2, 7), record(3, 9), record(2, 6)), run(new SemiHashJoin(new TableScan(left), new TableScan(right), 0, 0, false)));
	}
}
