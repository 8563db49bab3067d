package de.solvilor.dmdb.storage;

import java.nio.ByteBuffer;

/**
 * A page of the buffer pool. Its content is held in PAGE_SIZE bytes, the
 * same that go to disk, starting with a header of its type, its number and
 * its number of records.
 */
public abstract class AbstractPage {

	/** The size of a page in bytes, in the buffer and on disk. */
	public static final int PAGE_SIZE = 4096;

	/** Offsets of the header fields. */
	protected static final int TYPE = 0, PAGE_NUMBER = 4, NUM_RECORDS = 8;

	/** The bytes of the page. */
	protected final ByteBuffer data;

	/**
	 * Create an empty page of the given type.
	 * 
	 * @param type The type of the page.
	 */
	protected AbstractPage(EnumPageType type) {
		data = ByteBuffer.allocate(PAGE_SIZE);
		data.putInt(TYPE, type.ordinal());
	}

	/**
	 * Rebuild a page from the bytes of {@link #serialize()}.
	 * 
	 * @param data The serialized page.
	 */
	protected AbstractPage(byte[] data) {
		this.data = ByteBuffer.wrap(data.clone());
	}

	/**
	 * @param data A serialized page.
	 * @return The type of that page.
	 */
	public static EnumPageType getType(byte[] data) {
		return EnumPageType.values()[ByteBuffer.wrap(data).getInt(TYPE)];
	}

	public int getPageNumber() {
		return data.getInt(PAGE_NUMBER);
	}

	public void setPageNumber(int pageNumber) {
		data.putInt(PAGE_NUMBER, pageNumber);
	}

	public int getNumRecords() {
		return data.getInt(NUM_RECORDS);
	}

	/**
	 * @return The bytes of the page, to be written to disk.
	 */
	public byte[] serialize() {
		return data.array().clone();
	}

	/**
	 * Fill the given record with the values stored in a slot.
	 * 
	 * @param slot The number of the slot.
	 * @param record The record to fill, of the layout stored in the page.
	 */
	public abstract void read(int slot, AbstractRecord record);

	/**
	 * Store the record in the next free slot.
	 * 
	 * @param record The record to store.
	 * @return false if the page is full and the record was not stored.
	 */
	public abstract boolean insert(AbstractRecord record);
}
