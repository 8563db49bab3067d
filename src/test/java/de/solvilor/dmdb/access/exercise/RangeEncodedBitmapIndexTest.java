/*
 * Checks a range lookup on a bitmap index over the first attribute of a table of 1100 records,
 * whose keys are the even numbers 0 to 18, each repeated. Each result is compared with a list
 * rebuilt from insert positions, so the index must return exactly the records with a key inside
 * the inclusive bounds, in table order.
 */
package de.solvilor.dmdb.access.exercise;

import static de.solvilor.dmdb.Plans.record;
import static de.solvilor.dmdb.Plans.table;
import static org.junit.jupiter.api.Assertions.*;

import de.solvilor.dmdb.access.HeapTable;
import de.solvilor.dmdb.access.RecordIdentifier;
import de.solvilor.dmdb.buffer.exercise.BufferManager;
import de.solvilor.dmdb.storage.types.SQLInteger;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

class RangeEncodedBitmapIndexTest {

	/** Records of 8 bytes: a row page holds (4096 - 16) / 8 of them. */
	private static final int RECORDS_PER_PAGE = 510;

	private final HeapTable table;
	private final RangeEncodedBitmapIndex<SQLInteger> index;

	RangeEncodedBitmapIndexTest() {
		BufferManager.clearInstance();
		// even keys 0 to 18, each repeated, over three pages
		table = table(IntStream.range(0, 1100).mapToObj(i -> record(i % 10 * 2, i)).collect(Collectors.toList()));
		index = new RangeEncodedBitmapIndex<>(table, 0);
	}

	/** The identifiers of the records with from <= key <= to, in scan order. */
	private List<RecordIdentifier> expected(int from, int to) {
		// Record i sits on page i / 510 in slot i % 510, so record 1025 has key 10 and is slot 5
		// of the third page.
		return IntStream.range(0, 1100).filter(i -> from <= i % 10 * 2 && i % 10 * 2 <= to)
				.mapToObj(i -> new RecordIdentifier(table.getPageNumber(i / RECORDS_PER_PAGE), i % RECORDS_PER_PAGE))
				.collect(Collectors.toList());
	}

	private List<RecordIdentifier> lookup(int from, int to) {
		List<RecordIdentifier> result = new ArrayList<>();
		index.rangeLookup(new SQLInteger(from), new SQLInteger(to)).forEachRemaining(result::add);
		return result;
	}

	@Test
	void rangeLookupReturnsTheRecordsBetweenTheBounds() {
		assertFalse(index.isUniqueIndex());
		assertEquals(expected(4, 8), lookup(4, 8));
		assertEquals(expected(0, 18), lookup(0, 18));
	}

	@Test
	void rangeLookupWithBoundsNoRecordHolds() {
		// Neither 5 nor 11 is a key, so only keys 6, 8 and 10 qualify, and 19 lies above the
		// largest key, 18.
		assertEquals(expected(6, 10), lookup(5, 11));
		assertEquals(List.of(), lookup(19, 30));
		assertEquals(expected(0, 2), lookup(-5, 3));
	}
}
