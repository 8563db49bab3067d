package de.solvilor.dmdb;

import de.solvilor.dmdb.access.HeapTable;
import de.solvilor.dmdb.operator.Operator;
import de.solvilor.dmdb.storage.AbstractRecord;
import de.solvilor.dmdb.storage.Record;
import de.solvilor.dmdb.storage.types.SQLInteger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds records and tables of int values and runs query plans, for the tests.
 */
public class Plans {

	/**
	 * One SQLInteger per argument, in the given order; record(1, 2) holds two columns.
	 */
	public static Record record(int... values) {
		return new Record(Arrays.stream(values).mapToObj(SQLInteger::new).toArray(SQLInteger[]::new));
	}

	/** A table of two-column records holding the given records. */
	public static HeapTable table(List<Record> records) {
		// The template fixes the layout of two int columns, so every record given must have two
		// ints.
		HeapTable table = new HeapTable(record(0, 0));
		records.forEach(table::insert);
		return table;
	}

	public static List<AbstractRecord> run(Operator plan) {
		List<AbstractRecord> result = new ArrayList<>();
		plan.open();
		// The first null ends the loop, so no record after it is read.
		for (AbstractRecord record = plan.next(); record != null; record = plan.next())
			result.add(record);
		plan.close();
		return result;
	}
}
