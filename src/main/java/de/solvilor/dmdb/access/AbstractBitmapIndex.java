package de.solvilor.dmdb.access;

import de.solvilor.dmdb.buffer.BufferManagerBase;
import de.solvilor.dmdb.buffer.exercise.BufferManager;
import de.solvilor.dmdb.storage.types.AbstractSQLValue;

import java.util.BitSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * A bitmap index on one attribute of a table: one bitmap a key, bit i
 * standing for the table's i-th record in scan order.
 *
 * @param <T> The type of the indexed key.
 */
public abstract class AbstractBitmapIndex<T extends AbstractSQLValue> {

	private final AbstractTable table;

	/** The number of the indexed attribute. */
	protected final int keyColumnNumber;

	/** The bitmaps by key, created by the subclass. */
	protected Map<T, BitSet> bitMaps;

	/** The number of bits of a bitmap: one a record of the table. */
	protected final int bitmapSize;

	/**
	 * @param table The table of the index.
	 * @param keyColumnNumber The number of the indexed attribute.
	 */
	public AbstractBitmapIndex(AbstractTable table, int keyColumnNumber) {
		this.table = table;
		this.keyColumnNumber = keyColumnNumber;
		this.bitmapSize = table.getRecordCount();
	}

	public AbstractTable getTable() {
		return table;
	}

	/**
	 * Iterates over the records whose bits are set, in scan order.
	 */
	public class BitmapIterator implements Iterator<RecordIdentifier> {

		private final BitSet bitMap;
		private final BufferManagerBase bufferManager = BufferManager.getInstance();
		/** The next set bit, -1 at the end. */
		private int bit;
		/** The position of the current page and the rows before and up to its end. */
		private int pagePos = -1, pageStart = 0, pageEnd = 0;

		/**
		 * @param bitMap The bits of the records to return.
		 */
		public BitmapIterator(BitSet bitMap) {
			this.bitMap = bitMap;
			bit = bitMap.nextSetBit(0);
		}

		@Override
		public boolean hasNext() {
			return bit >= 0;
		}

		@Override
		public RecordIdentifier next() {
			if (bit < 0)
				throw new NoSuchElementException();
			// Move on to the page that holds the row
			while (bit >= pageEnd) {
				pageStart = pageEnd;
				int pageNumber = table.getPageNumber(++pagePos);
				pageEnd += bufferManager.pin(pageNumber).getNumRecords();
				bufferManager.unpin(pageNumber);
			}
			RecordIdentifier result = new RecordIdentifier(table.getPageNumber(pagePos), bit - pageStart);
			bit = bitMap.nextSetBit(bit + 1);
			return result;
		}
	}
}
