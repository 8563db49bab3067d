package de.solvilor.dmdb.access;

import de.solvilor.dmdb.buffer.BufferManagerBase;
import de.solvilor.dmdb.buffer.exercise.BufferManager;
import de.solvilor.dmdb.storage.AbstractPage;
import de.solvilor.dmdb.storage.AbstractRecord;
import de.solvilor.dmdb.storage.EnumPageType;

/**
 * A table whose records are appended to its last row page, a new page being
 * started when that one is full.
 */
public class HeapTable extends AbstractTable {

	protected BufferManagerBase bufferManager = BufferManager.getInstance();

	/**
	 * Create a table holding one empty page.
	 * 
	 * @param prototype A record of the table's layout.
	 */
	public HeapTable(AbstractRecord prototype) {
		super(prototype);
		bufferManager.unpin(addPage().getPageNumber());
	}

	/**
	 * Append a record to the table.
	 * 
	 * @param record A record of the table's layout.
	 */
	public void insert(AbstractRecord record) {
		AbstractPage page = bufferManager.pin(pageNumbers.get(pageNumbers.size() - 1));
		if (!page.insert(record)) {
			bufferManager.unpin(page.getPageNumber());
			page = addPage();
			page.insert(record);
		}
		bufferManager.unpin(page.getPageNumber());
		recordCount++;
	}

	/**
	 * @return A new empty page at the end of the table, pinned.
	 */
	private AbstractPage addPage() {
		AbstractPage page = bufferManager.createDefaultPage(EnumPageType.RowPageType, prototype.getFixedLength());
		pageNumbers.add(page.getPageNumber());
		return page;
	}
}
