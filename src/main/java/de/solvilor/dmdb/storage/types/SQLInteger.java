/*
 * An integer attribute value of Integer.BYTES bytes; write and read use putInt and getInt at the
 * buffer's position, moving it on by those bytes so that a record's values lie one after another
 * in its slot.
 */
package de.solvilor.dmdb.storage.types;

import java.nio.ByteBuffer;

/**
 * An integer value.
 */
public class SQLInteger extends AbstractSQLValue {

	private final int value;

	/**
	 * Create a new integer value.
	 * 
	 * @param value The value.
	 */
	public SQLInteger(int value) {
		this.value = value;
	}

	@Override
	public int getFixedLength() {
		return Integer.BYTES;
	}

	@Override
	public void write(ByteBuffer buffer) {
		buffer.putInt(value);
	}

	@Override
	public AbstractSQLValue read(ByteBuffer buffer) {
		// This value's own number is not used; it only picks the type to read.
		return new SQLInteger(buffer.getInt());
	}

	@Override
	public int compareTo(AbstractSQLValue other) {
		// The cast makes comparing with a value of another type throw ClassCastException.
		return Integer.compare(value, ((SQLInteger) other).value);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof SQLInteger && ((SQLInteger) other).value == value;
	}

	@Override
	public int hashCode() {
		return Integer.hashCode(value);
	}

	@Override
	public String toString() {
		return Integer.toString(value);
	}
}
