package de.solvilor.dmdb.buffer;

import de.solvilor.dmdb.storage.AbstractPage;
import de.solvilor.dmdb.storage.DiskManager;
import de.solvilor.dmdb.storage.EnumPageType;

import java.util.HashMap;
import java.util.Map;

/**
 * The buffer pool: pages in memory, a replacer choosing the ones to evict
 * and the disk manager that they are evicted to and read back from.
 */
public abstract class BufferManagerBase {

	/** The number of pages in the pool, read when the buffer manager is created. */
	public static int POOL_SIZE = 1000;

	/** The page replacement policy, read when the buffer manager is created. */
	public static EnumReplacementPolicy REPLACEMENT_POLICY = EnumReplacementPolicy.ClockReplacement;

	/** Chooses the pages to evict. */
	protected ClockReplacementBase replacer;

	/** The pages in the pool by their id. */
	protected Map<Integer, AbstractPage> pageTable = new HashMap<>();

	/** The number of frames not holding a page. */
	protected int freeFrames = POOL_SIZE;

	/** Where evicted pages go. */
	protected DiskManager diskManager = new DiskManager();

	/**
	 * Bring the page into the buffer if it is not there, pin it and return it.
	 * 
	 * @param pageId The id of the page.
	 * @return The pinned page, or null if it could not be loaded.
	 */
	public abstract AbstractPage pin(Integer pageId);

	/**
	 * Unpin a page so it can be evicted.
	 * 
	 * @param pageId The id of the page.
	 */
	public abstract void unpin(Integer pageId);

	/**
	 * Create a page of the given type from its serialized content.
	 * 
	 * @param type The type of the page.
	 * @param data The serialized content of the page.
	 * @return The page.
	 */
	public abstract AbstractPage createPage(EnumPageType type, byte[] data);

	/**
	 * Create a new empty page with a new id, pinned in the buffer.
	 * 
	 * @param type The type of the page.
	 * @param slotSize The length of the records of the page.
	 * @return The page.
	 */
	public abstract AbstractPage createDefaultPage(EnumPageType type, int slotSize);

	/**
	 * Create a page from its serialized content, of the type that content names.
	 * 
	 * @param data The serialized content of the page.
	 * @return The page.
	 */
	public AbstractPage createPage(byte[] data) {
		return createPage(AbstractPage.getType(data), data);
	}
}
