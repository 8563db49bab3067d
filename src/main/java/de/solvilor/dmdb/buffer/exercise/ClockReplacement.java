package de.solvilor.dmdb.buffer.exercise;

import de.solvilor.dmdb.buffer.ClockReplacementBase;

import java.util.HashMap;

/**
 * Clock replacement policy implementation. 
 * Policy works as follows: store pages in slots and have a lookup table with reference bits for these pages. 
 * Pages are marked as fixed or unfixed in the buffer manager through the corresponding fix and unfix methods.
 * In unfixed state the pages are eligible for eviction from the buffer. On a eviction call, the clock hand 
 * iterates through pages and finally points to a slot position that is replaced with a newly added page if the 
 * referenceBit is set to zero. If set to one, the page is in use and the iteration continues. 
 * At the beginning of time, page slots are filled up to pool size.
 */
public class ClockReplacement extends ClockReplacementBase {

	/**
	 * Counts the slots filled since construction and never decreases. Once it reaches poolSize,
	 * new pages go into the slot at clockHandPos, which evict leaves empty.
	 */
	int fillSlots = 0;
	
	/** 
	 * The page-id stored in each buffer slot position.
	 */
	Integer[] pageIds;
	
	
	/**
	 * This is a map of page-ids and their corresponding reference bits.
	 */
	HashMap<Integer, Short> referenceBits;


	public ClockReplacement(Integer poolSize) {
		super(poolSize);

		// Please initialize your data structures here
		
		/**
		 * Array with index in range of [0,(buffer-size - 1)] and corresponding page-id.
		 */
		pageIds = new Integer[poolSize];
		/**
		 * This data structure just saves keys with bits. Keys identify the page-id.
		 */
		referenceBits = new HashMap<>(this.poolSize);

	}

	/**
	 * Clock replacement policy specific methods
	 */

	/**
   	 * Signals that a page is now in use and not eligible to eviction from the buffer.
     * Sets the reference bit to 1 and places the page in a slot if it is not yet there.
     * 
     * @param pageId The page identifier to add to the clock replacer
     */
    @Override
    public void fix(Integer pageId) {
    	
    	// only add if it isn't already in the buffer
    	if (referenceBits.get(pageId) == null) {
    		
    		// check if there are still unused slots
    		if(fillSlots < this.poolSize) {
    			pageIds[fillSlots] = pageId;
    			this.fillSlots++;
    		}
    		// So the buffer is full, thus the slot for eviction shall be put into.
    		else {
    			
    			// If the victim slot is already filled, there is a problem with evict() or fix()
    			if(pageIds[clockHandPos] != null)
    				throw new RuntimeException("Could not fix, buffer seems to be full, try evicting first");
    			// This relies on evict having nulled the slot at clockHandPos and left the hand on
    			// it.
    			pageIds[clockHandPos] = pageId;
    		}
    		
    	}
    	// Otherwise the reference bit has to be restored to pinned
		referenceBits.put(pageId, (short)1);
    }
    

    /**
     * Signals that a page is no more in use and in-demand on the buffer.
     * The reference bit is set to 0, if the page is still in a slot.
     * 
     * @param pageId The page identifier to unfix by
     */
    @Override
    public void unfix(Integer pageId) {
    	//just unfix the state of the page
    	referenceBits.replace(pageId, (short)0);
    }

    /**
     * Removes the victim frame as defined by the replacer policy.
     * The algorithm behaves as follows: iterate through every slot that is filled with pageId. start at clockhand position.
     * Each full slot has a reference bit which indicates if the page has been unused for a while.
     * 
     *  =0  evict the page 
     *  =1 keep the page (it is fixed) and assign clockhand to the next slot on the list. Note: With no call to any public API method,
     *  the clockhand remains in its position until the next eviction. After one round over all slots, no page is evicted.
     *
     * @return id of page to be removed or null if there is no page available for removal
     */
    @Override
    public Integer evict() {
    	
    	// A reference bit of 1 marks a fixed page. It is never cleared while passing, so fixed
    	// pages are skipped and never evicted. At most poolSize slots are checked, starting at the
    	// hand.
    	Short refBit = 1;
    	int checkedSlots = 0;
    	do {
    		// Get the victim slot 
    		Integer pageId = pageIds[clockHandPos];
    		// An empty slot exists only before the pool fills up or between an evict and the next
    		// fix.
    		if(pageId == null) {
    			// empty slot: nothing to evict
    			return null;
    		}
    		refBit = referenceBits.get(pageId);
    		if(refBit == 0 || refBit == null) {
    			// evict page
    			pageIds[clockHandPos] = null;
    			evictedPages.add(pageId);
    			//delete content of victim slot
    			referenceBits.remove(pageId);
    			return pageId;
    			
    		}
    		// At this point: refBit is necessarily 1, thus the page is fixed and stays.
    		//go to next slot
    		clockHandPos = (clockHandPos + 1) % poolSize;
    	}
    	while(++checkedSlots < poolSize);
    	//if above loop finishes eventually, no evictable page exist. 
        return null;
    }
}
