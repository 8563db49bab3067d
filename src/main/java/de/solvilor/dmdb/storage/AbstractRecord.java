package de.solvilor.dmdb.storage;

import de.solvilor.dmdb.storage.types.AbstractSQLValue;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * A row of values. Its layout, the types of its values, gives it a fixed
 * length, so that it fits a slot of a page.
 */
public abstract class AbstractRecord implements Cloneable, Serializable {

	/** The values of the record's attributes. */
	protected AbstractSQLValue[] values;

	/**
	 * Create a record of the given values.
	 * 
	 * @param values The values of the attributes.
	 */
	protected AbstractRecord(AbstractSQLValue... values) {
		this.values = values;
	}

	/**
	 * @param attribute The number of the attribute.
	 * @return The value of the attribute.
	 */
	public AbstractSQLValue getValue(int attribute) {
		return values[attribute];
	}

	/**
	 * Create a new record of this record's values followed by the other's.
	 * Neither record is changed.
	 * 
	 * @param other The record to append.
	 * @return The new record.
	 */
	public AbstractRecord append(AbstractRecord other) {
		AbstractRecord result = clone();
		result.values = Arrays.copyOf(values, values.length + other.values.length);
		System.arraycopy(other.values, 0, result.values, values.length, other.values.length);
		return result;
	}

	/**
	 * Keep only the given attributes, in the given order.
	 * 
	 * @param attributes The numbers of the attributes to keep.
	 */
	public void keepValues(List<Integer> attributes) {
		values = attributes.stream().map(attribute -> values[attribute]).toArray(AbstractSQLValue[]::new);
	}

	/**
	 * @return The number of bytes the record takes in a page.
	 */
	public int getFixedLength() {
		return Arrays.stream(values).mapToInt(AbstractSQLValue::getFixedLength).sum();
	}

	/**
	 * Write the values at the position of the given buffer.
	 * 
	 * @param buffer The buffer to write to.
	 */
	public void write(ByteBuffer buffer) {
		for (AbstractSQLValue value : values)
			value.write(buffer);
	}

	/**
	 * Replace the values by those read from the position of the given buffer,
	 * each read as the type of the value it replaces.
	 * 
	 * @param buffer The buffer to read from.
	 */
	public void read(ByteBuffer buffer) {
		for (int i = 0; i < values.length; i++)
			values[i] = values[i].read(buffer);
	}

	/**
	 * @return A copy of the record that shares no state with it (values are immutable).
	 */
	@Override
	public AbstractRecord clone() {
		try {
			AbstractRecord copy = (AbstractRecord) super.clone();
			copy.values = values.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof AbstractRecord && Arrays.equals(values, ((AbstractRecord) other).values);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(values);
	}

	@Override
	public String toString() {
		return Arrays.toString(values);
	}
}
