package de.solvilor.dmdb.storage.types;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * The value of one attribute of a record. Values are immutable, compare to
 * values of their own type and take a fixed number of bytes in a page.
 */
public abstract class AbstractSQLValue implements Comparable<AbstractSQLValue>, Serializable {

	/**
	 * @return The number of bytes this value takes in a page.
	 */
	public abstract int getFixedLength();

	/**
	 * Write this value at the position of the given buffer.
	 * 
	 * @param buffer The buffer to write to.
	 */
	public abstract void write(ByteBuffer buffer);

	/**
	 * Read a value of this type from the position of the given buffer.
	 * 
	 * @param buffer The buffer to read from.
	 * @return The value read.
	 */
	public abstract AbstractSQLValue read(ByteBuffer buffer);

	@Override
	public abstract boolean equals(Object other);

	@Override
	public abstract int hashCode();

	@Override
	public abstract String toString();
}
