package de.solvilor.dmdb.operator;

import de.solvilor.dmdb.access.AbstractTable;

/**
 * An operator returning the records of a table.
 */
public abstract class TableScanBase extends Operator {

	protected AbstractTable table;

	/**
	 * @param table The table to scan.
	 */
	public TableScanBase(AbstractTable table) {
		this.table = table;
	}
}
