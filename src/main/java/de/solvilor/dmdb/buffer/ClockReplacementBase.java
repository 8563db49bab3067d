package de.solvilor.dmdb.buffer;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of a clock replacement policy: the pool size, the position of the
 * clock hand and the ids of the pages evicted so far.
 */
public abstract class ClockReplacementBase {

	protected Integer poolSize;

	/** The slot the clock hand points to. */
	protected int clockHandPos = 0;

	/** The ids of the evicted pages, in the order of their eviction. */
	protected List<Integer> evictedPages = new ArrayList<>();

	/**
	 * @param poolSize The number of slots of the clock.
	 */
	public ClockReplacementBase(Integer poolSize) {
		this.poolSize = poolSize;
	}

	/**
	 * Mark a page as in use, adding it to the clock if it is not there.
	 * 
	 * @param pageId The id of the page.
	 */
	public abstract void fix(Integer pageId);

	/**
	 * Mark a page as no longer in use.
	 * 
	 * @param pageId The id of the page.
	 */
	public abstract void unfix(Integer pageId);

	/**
	 * Remove a victim page from the clock.
	 * 
	 * @return The id of the evicted page, or null if there is none.
	 */
	public abstract Integer evict();
}
