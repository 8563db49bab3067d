package de.solvilor.dmdb.access.exercise;

import de.solvilor.dmdb.access.AbstractBitmapIndex;
import de.solvilor.dmdb.access.AbstractTable;
import de.solvilor.dmdb.access.RecordIdentifier;
import de.solvilor.dmdb.operator.TableScanBase;
import de.solvilor.dmdb.operator.exercise.TableScan;
import de.solvilor.dmdb.storage.AbstractRecord;
import de.solvilor.dmdb.storage.types.AbstractSQLValue;

import java.util.BitSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class represents a range encoded index with a
 * single component base.
 *
 * This class is a sub class of the AbstractBitmapIndex
 * which holds the relevant data structures and some
 * common functions.
 *
 * @param <T> The type of the indexed key.
 */
public class RangeEncodedBitmapIndex<T extends AbstractSQLValue> extends AbstractBitmapIndex<T>
{
	/**
	 * Create a new range encoded bitmap index for the given table
	 * and indexed attribute.
	 * 
	 * Note: Use a table scan to read all the records and their 
	 *   respective key values. Write those values into the index
	 *   by using the bulkLoad method. For this to work, you need
	 *   to initialize the bitMaps data structure in the constructor
	 *   to a sorted map. You can use the pre-initialized variables
	 *   given in the AbstractBitmapIndex class.
	 *   
	 * @param table The table of the index.
	 * @param keyColumnNumber The number of the indexed attribute.
	 */
	public RangeEncodedBitmapIndex(AbstractTable table, int keyColumnNumber)
	{
		super(table, keyColumnNumber);
		// bitMaps must be a sorted map. bulkLoad walks the keys in ascending order, and
		// rangeLookup casts it to TreeMap to use ceilingKey and higherKey.
		bitMaps = new TreeMap<T, BitSet>();
		TableScanBase tableScan = new TableScan(getTable());
		bulkLoad(tableScan);
	}

	/**
	 * Builds a range-encoded index in two scans. The first scan creates one empty bitmap per
	 * distinct key. The second sets bit r in the bitmap of every key less than or equal to row r's
	 * key, so bitmap(k) holds the rows whose key is >= k. Example: keys [3, 1, 2] give bitmap(1) =
	 * {0,1,2}, bitmap(2) = {0,2} and bitmap(3) = {0}.
	 */
	public void bulkLoad(TableScanBase tableScan)
	{
		// Nothing to do if the table is empty
		if (getTable().getRecordCount() < 1)
			return;

		// Prepare working and result variables
		tableScan.open();
		AbstractRecord rec = null;

		// Initialize all required rows in our index
		while ((rec = tableScan.next()) != null)
		{
			// Get the key value
			T key = (T) rec.getValue(keyColumnNumber);

			// Check if we have a bit map for the value already
			if (!bitMaps.containsKey(key))
			{
				// Create the bitmap of required size
				BitSet newBitMap = new BitSet(bitmapSize);

				// Set the bits of the new rows to 0
				newBitMap.clear(0, bitmapSize);

				// Put the new row into the index
				bitMaps.put(key, newBitMap);
			}
		}
		tableScan.close();

		// Insert all values into the index
		int rowID = 0;
		// The scan is reopened because the second pass needs the complete key set. rowID counts
		// records in scan order, so both passes must see the same record order.
		tableScan.open();
		while ((rec = tableScan.next()) != null)
		{
			// Get the key value
			T key = (T) rec.getValue(keyColumnNumber);

			// Set the row's bit in every bitmap whose key is less than or equal to the record's key
			// Note: We use the fact the bit maps are stored in a sorted data
			//  structure
			Iterator<Map.Entry<T, BitSet>> bitMapIter = bitMaps.entrySet().iterator();
			// The map cannot be empty here, because the first pass inserted this record's key. The
			// walk stops at the first key greater than the record's key, or after the last key.
			T iterKey = bitMapIter.next().getKey();
			while(iterKey.compareTo(key) <= 0)
			{
				bitMaps.get(iterKey).set(rowID);
				if(bitMapIter.hasNext())
				{
					iterKey = bitMapIter.next().getKey();
				}
				else
				{
					break;
				}
			}
			rowID++;
		}
		tableScan.close();
	}

	public Iterator<RecordIdentifier> rangeLookup(T startKey, T endKey)
	{
		// Allocate result bit map
		BitSet resultBitMap =  new BitSet(bitmapSize);
		resultBitMap.clear(0, bitmapSize);
		// Rows with a key greater than or equal to startKey
		T startKeyCeiling = ((TreeMap<T, BitSet>) bitMaps).ceilingKey(startKey);
		if(startKeyCeiling != null)
		{
			resultBitMap.or(bitMaps.get(startKeyCeiling));
		}
		//use treemap function higherkey which returns the next higher key or null if there is none
		T endKeySuccessor = ((TreeMap<T, BitSet>) bitMaps).higherKey(endKey);
		// null means no key exceeds endKey, so nothing is subtracted.
		if(endKeySuccessor != null)
		{
			resultBitMap.andNot(bitMaps.get(endKeySuccessor));
		}

		return new BitmapIterator(resultBitMap);
	}

	public boolean isUniqueIndex()
	{
		// All values can be duplicates here, so this is never unique
		return false;
	}
}
