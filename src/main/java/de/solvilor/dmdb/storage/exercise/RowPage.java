package de.solvilor.dmdb.storage.exercise;

import de.solvilor.dmdb.storage.AbstractPage;
import de.solvilor.dmdb.storage.AbstractRecord;
import de.solvilor.dmdb.storage.EnumPageType;

/**
 * A page of fixed-size slots, one record each, stored one after the other
 * behind the header.
 */
public class RowPage extends AbstractPage {

	/** Offset of the slot size in the header, and where the slots start. */
	private static final int SLOT_SIZE = 12, HEADER_SIZE = 16;

	/**
	 * Create an empty page.
	 * 
	 * @param slotSize The length of the records in bytes.
	 */
	public RowPage(int slotSize) {
		super(EnumPageType.RowPageType);
		data.putInt(SLOT_SIZE, slotSize);
	}

	/**
	 * Rebuild a page from the bytes of {@link #serialize()}.
	 * 
	 * @param data The serialized page.
	 */
	public RowPage(byte[] data) {
		super(data);
	}

	@Override
	public void read(int slot, AbstractRecord record) {
		record.read(data.duplicate().position(HEADER_SIZE + slot * data.getInt(SLOT_SIZE)));
	}

	@Override
	public boolean insert(AbstractRecord record) {
		int slotSize = data.getInt(SLOT_SIZE);
		int offset = HEADER_SIZE + getNumRecords() * slotSize;
		if (offset + slotSize > PAGE_SIZE)
			return false;
		record.write(data.duplicate().position(offset));
		data.putInt(NUM_RECORDS, getNumRecords() + 1);
		return true;
	}
}
