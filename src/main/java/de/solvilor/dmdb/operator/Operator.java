package de.solvilor.dmdb.operator;

import de.solvilor.dmdb.storage.AbstractRecord;

/**
 * An operator of a query plan in the iterator model: open, next until null, close.
 */
public abstract class Operator {

	/**
	 * Prepare the operator; it may be opened again after close().
	 */
	public abstract void open();

	/**
	 * @return The next record, or null at the end.
	 */
	public abstract AbstractRecord next();

	/**
	 * Close the operator and clean up its resources.
	 */
	public abstract void close();
}
