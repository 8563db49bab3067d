package de.solvilor.dmdb.access;

import de.solvilor.dmdb.storage.AbstractRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * A table: records of one layout, stored in a list of pages.
 */
public abstract class AbstractTable {

	/** An empty record of the table's layout. */
	protected final AbstractRecord prototype;

	/** The ids of the table's pages, in order. */
	protected final List<Integer> pageNumbers = new ArrayList<>();

	protected int recordCount = 0;

	/**
	 * @param prototype A record of the table's layout.
	 */
	protected AbstractTable(AbstractRecord prototype) {
		this.prototype = prototype;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public int getNumPages() {
		return pageNumbers.size();
	}

	/**
	 * @param pagePos The position of a page in the table.
	 * @return The id of that page.
	 */
	public int getPageNumber(int pagePos) {
		return pageNumbers.get(pagePos);
	}

	/**
	 * @return A record of the table's layout, to be cloned and filled.
	 */
	public AbstractRecord getPrototype() {
		return prototype;
	}
}
