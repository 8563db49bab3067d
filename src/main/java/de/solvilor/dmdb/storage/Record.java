package de.solvilor.dmdb.storage;

import de.solvilor.dmdb.storage.types.AbstractSQLValue;

/**
 * A record made of the given values.
 */
public class Record extends AbstractRecord {

	/**
	 * Create a record of the given values.
	 * 
	 * @param values The values of the attributes.
	 */
	public Record(AbstractSQLValue... values) {
		super(values);
	}
}
