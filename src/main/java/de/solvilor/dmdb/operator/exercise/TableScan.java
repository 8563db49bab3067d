package de.solvilor.dmdb.operator.exercise;

import de.solvilor.dmdb.access.AbstractTable;
import de.solvilor.dmdb.buffer.BufferManagerBase;
import de.solvilor.dmdb.buffer.exercise.BufferManager;
import de.solvilor.dmdb.operator.TableScanBase;
import de.solvilor.dmdb.storage.AbstractPage;
import de.solvilor.dmdb.storage.AbstractRecord;

/**
 * The table scan strategy iterates over some table or subrelation and returns
 * just the records one by one. The scan implicitly takes care of iteration over
 * pages of the table. 
 */
public class TableScan extends TableScanBase {

	/**
	 * The instance is taken once at construction; a later clearInstance does not change the
	 * manager this scan uses.
	 */
	protected BufferManagerBase bufferManager = BufferManager.getInstance();
	/**
	 * -1 means not opened: next() throws and close() does nothing.
	 */
	private int pagePos = -1;
	private int slotNumber;
	private int currentPageNumber;

	/**
	 * Instantiate a new table scan for the given table.
	 * 
	 * @param table The table that should be scanned.
	 */
	public TableScan(AbstractTable table) {
		super(table);
	}

	/**
     * Open and prepare the table scan to work properly. This is a kind of initialization of
     * an iterator. Note that open*() can be called multiple times.
     */
    @Override
    public void open() {
    // Note: Use the table access object for the scan

    	pagePos = 0;
    	
    	// get page num
		currentPageNumber = table.getPageNumber(pagePos);
    	
    	// set position to zero
    	slotNumber = 0;
    }

    /**
	 * Get the next before not fetched record. In case there are not more
	 * records end of table (EOT) is reached. So this method will return
	 * {@code null}.
	 * Iterates over all pages of the table and returns the contained records.
	 * Be aware of that you need to pin pages in the buffer to avoid evicting
	 * pages of other queries. But this also means you have to unpin pages
	 * when you are done with reading from them.
	 * 
	 * @return The next within the query before not fetched record. 
	 *         {@code null} is returned in case of EOT.
	 */
    @Override
    public AbstractRecord next() {
    	// Prepare scan if necessary
		if (pagePos < 0)
		{
		    // Calling next() before open() is reported as a NullPointerException.
		    throw new NullPointerException("Open TableScan first");
		}
    	// Precondition check: We are at the end of the table anyway
		else if (pagePos >= table.getNumPages())
		{
		    return null;
		}
		else 
		{
    		// getCurrentPage pins the page on every call.
    		if(slotNumber >= getCurrentPage().getNumRecords())	
    		{
				// If another page follows, control falls through to the advance below; on the last
				// page the scan ends here.
				if (pagePos+1 < table.getNumPages()) {
					// move to next
				} else {
					// end of table: unpin the last page
					bufferManager.unpin(currentPageNumber);
					return null;
				}
    		}
    	}
    	// retrieve values from current slot
    	AbstractPage currentPage = getCurrentPage();
    	if(slotNumber >= currentPage.getNumRecords())	{
			// no more tuples in current page
			// unpin old page from buffer manager
			bufferManager.unpin(currentPage.getPageNumber());
			// increase page number position and set all counter to 0
			pagePos++;
			// The new page is read at slot 0 right below, without checking its record count.
			currentPageNumber = table.getPageNumber(pagePos);
			slotNumber = 0;
			// pin the next page;
			currentPage = getCurrentPage();
    	}
    	// A fresh clone per record, so later reads never overwrite a record already returned;
    	// operators such as Projection modify records in place.
    	AbstractRecord record = table.getPrototype().clone();
    	currentPage.read(slotNumber++, record);
    	return record;
    }
    
    /**
     * Each call pins the page, loading it into the buffer if needed.
     */
    private AbstractPage getCurrentPage() {
    	return bufferManager.pin(currentPageNumber);
    }

    /**
     * Close and reset the operator. Clean up any resources.
     */
    @Override
    public void close() {
    	// Unpin the current page and reset the table scan to initialize it for the next run
    	if (pagePos >= 0)
    		bufferManager.unpin(currentPageNumber);
    	// Reset so that next() throws until open() is called again.
    	pagePos = -1;
    }
}
