package de.solvilor.dmdb.buffer.exercise;

import de.solvilor.dmdb.buffer.BufferManagerBase;
import de.solvilor.dmdb.storage.AbstractPage;
import de.solvilor.dmdb.storage.EnumPageType;
import de.solvilor.dmdb.storage.exercise.RowPage;

import java.io.IOException;

public class BufferManager extends BufferManagerBase {

	
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully constructed
	 * instance to other threads.
	 */
	private static volatile BufferManagerBase instance = null;
	
	/**
	 * Create a new buffer manager with the size and page replacement policy as
	 * configured by POOL_SIZE and REPLACEMENT_POLICY. Note, that this class is
	 * instantiated as a singleton through the {@link #getInstance()} method.
	 * The constructor is private.
	 */
	private BufferManager()
	{
		// Initialize the replacement strategy
		switch (REPLACEMENT_POLICY)
		{
			// Only the clock policy assigns a replacer here.
			case ClockReplacement:
				replacer = new ClockReplacement(POOL_SIZE);
				break;        
		}
	}

	/**
	 * Get the instance of the buffer manager.
	 * <p>
	 * This call is synchronized because the buffer manager should be
	 * initialized only once. This can happen when different queries are trying
	 * to access the buffer manager in parallel.
	 * 
	 * @return The instance of the buffer manager.
	 */
	public static BufferManagerBase getInstance()
	{
		if (instance == null)
		{
			synchronized (BufferManager.class)
			{
				// The second check inside the lock keeps two threads that both saw null from each
				// building an instance.
				if (instance == null)
					instance = new BufferManager();
			}
		}
		return instance;
	}


	/**
	 * Clear the instance of the BufferManager to make changes of the
	 * settings visible.
	 */
	public static void clearInstance()
	{
		// POOL_SIZE is reset to 1000 before the instance is dropped, so the next getInstance
		// builds a pool of that size. Any POOL_SIZE set before this call is overwritten.
		POOL_SIZE = 1000;
		instance = null;
	}
	
	/**
	 * Bring the page identified by the page number into the buffer (if not
	 * already existing), pin it there to avoid eviction by other threads and
	 * return a reference to the page.
	 * <p>
	 * Note: If the page does not exist in the buffer, but the buffer is full,
	 * a victim page is evicted first. Then the page is brought into the
	 * buffer, marked as pinned (using the given replacer) and returned.
	 * 
	 * @param pageId The number/id of the page to pin in the buffer.
	 * @return The pinned page, or null if it could not be loaded.
	 */
    @Override
    public AbstractPage pin(Integer pageId) {
    	 // see if we have to read it, otherwise get the actual page
    	AbstractPage result = null;
    	// A page already in pageTable is neither read nor given a frame; it is only fixed again.
    	if((result = pageTable.get(pageId)) == null) {
    		// read it in
    		if(freeFrames == 0) {
    			
    			try {
					// A frame is freed before the disk read. If every page is pinned, evictVictim
					// throws and pin returns null.
					evictVictim();
				} catch (IOException e) {
					System.err.println("Could not evict or persist victim page");
					e.printStackTrace();
					return null;
				}
    		}
    		try {
				byte [] resultData = diskManager.readPage(pageId);
				result = createPage(resultData);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
    		// add to page table;
    		pageTable.put(pageId, result);
    		// A frame is consumed only when a new page enters pageTable; evictVictim gives it
    		// back.
    		freeFrames--;
    	}
    	// pin in buffer
    	replacer.fix(pageId);
		return result;
    }
    
    

	/**
	 * Unpin a page with the given id so it can be evicted.
	 * 
	 * @param pageId The id of the page to be unpinned.
	 */
    @Override
    public void unpin(Integer pageId) {
    	// Unfix from buffer
    	replacer.unfix(pageId);
    }

	/**
	 * Create a new page in the layout of the provided pageType from the given
	 * data. Note, that a new page might evict another page and eventually write
	 * it to disk.
	 * 
	 * @param type The type of the new page.
	 * @param data The serialized content of the page.
	 * @return The reference to the new page.
	 */
    public AbstractPage createPage(EnumPageType type, byte[] data) {
		if(freeFrames == 0)
		{
			// This method evicts when needed but neither registers the page nor takes a frame; pin
			// does both after calling it.
			try {
				evictVictim();
			} catch (IOException e) {
				System.err.println("Error during eviction of victim frame");
				e.printStackTrace();
				return null;
			}
		}
		switch(type)
    	{
			case RowPageType:
				return new RowPage(data);
			default:
				throw new IllegalArgumentException("You passed an unsupported page type");
    	}
    }
    
    /**
     * The new page gets its number from the disk manager and is registered and fixed here, so the
     * caller must unpin it.
     */
    public AbstractPage createDefaultPage(EnumPageType type, int slotSize)
    {
    	AbstractPage page = null;
    	// create it in a pinned state
    	// Check if we have a free frame
    	if(this.freeFrames == 0) {
    		// evict if necessary
    		try {
				evictVictim();
			} catch (IOException e) {
				System.err.println("Error during eviction of victim frame");
				e.printStackTrace();
				return null;
			}
    	}
    	// create it
    	switch(type)
    	{
			case RowPageType:
				page = new RowPage(slotSize);
				// add it to the pageTable
				// note: bufferManager.pin() would do that for us here
				// but we are using our disk manager to get a page num
				long pageNumber = diskManager.getNextPageId();
				// The number is narrowed to int because pageTable and the replacer are keyed by
				// int page ids.
				page.setPageNumber((int) pageNumber);
				pageTable.put(page.getPageNumber(), page);
				// add it to the replacer and use it;
				replacer.fix(page.getPageNumber());
				this.freeFrames--;
				return page;
			default:
				throw new IllegalArgumentException("You passed an unsupported page type");
    	}
    }
    
    /**
     * Find a victim to replace and still maintain global consistency
     * and persistency
     * @throws IOException 
     */
    protected void evictVictim() throws IOException
    {
    	Integer victim;
    	// The replacer returns null when every page is fixed; this becomes an IOException, which
    	// the callers turn into a null result.
    	if((victim = replacer.evict()) != null) 
    	{
    		AbstractPage victimPage;
    		// this returns a page from the page table or null
    		victimPage = pageTable.remove(victim);
    		// Write it to disk
    		diskManager.writePage(victimPage.getPageNumber(), victimPage.serialize());
    		freeFrames++;
    	}
    	else throw new IOException("No page can be evicted: every page is pinned");
    }
    
}
