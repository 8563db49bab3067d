/*
 * Tests eviction in a two-frame buffer pool and, separately, the clock replacement policy. After
 * three pages are created and unpinned, pinning the first again must return a reloaded copy that
 * still holds its records, and once both frames are pinned a further pin returns null.
 */
package de.solvilor.dmdb.buffer.exercise;

import static de.solvilor.dmdb.Plans.record;
import static org.junit.jupiter.api.Assertions.*;

import de.solvilor.dmdb.buffer.BufferManagerBase;
import de.solvilor.dmdb.storage.AbstractPage;
import de.solvilor.dmdb.storage.AbstractRecord;
import de.solvilor.dmdb.storage.EnumPageType;
import org.junit.jupiter.api.Test;

class BufferManagerTest {

	@Test
	void pagesEvictedFromAFullPoolComeBackFromDisk() {
		BufferManager.clearInstance();
		// With three pages and only two frames, creating the third page forces one of the unpinned
		// earlier pages out.
		BufferManagerBase.POOL_SIZE = 2;
		BufferManagerBase bufferManager = BufferManager.getInstance();
		AbstractPage[] pages = new AbstractPage[3];
		for (int i = 0; i < 3; i++) {
			pages[i] = bufferManager.createDefaultPage(EnumPageType.RowPageType, 8);
			assertTrue(pages[i].insert(record(i, 10)));
			assertTrue(pages[i].insert(record(i, 20)));
			bufferManager.unpin(pages[i].getPageNumber());
		}

		AbstractPage first = bufferManager.pin(pages[0].getPageNumber());
		assertNotSame(pages[0], first, "the third page evicted the first one");
		assertEquals(pages[0].getPageNumber(), first.getPageNumber());
		assertEquals(2, first.getNumRecords());
		AbstractRecord read = record(0, 0);
		first.read(1, read);
		assertEquals(record(0, 20), read);

		// with both pages pinned no page can come in, and neither is evicted
		bufferManager.pin(pages[1].getPageNumber());
		assertNull(bufferManager.pin(pages[2].getPageNumber()));
		// Pinning a page that is already in the pool returns the same object, not a fresh copy.
		assertSame(first, bufferManager.pin(pages[0].getPageNumber()));
		BufferManager.clearInstance();
	}

	@Test
	void clockEvictsOnlyUnfixedPages() {
		ClockReplacement clock = new ClockReplacement(3);
		clock.fix(1);
		clock.fix(2);
		clock.fix(3);
		// The clock holds three pages, so with all three fixed it refuses a fourth and evicts
		// nothing.
		assertThrows(RuntimeException.class, () -> clock.fix(4), "the clock is full");
		assertNull(clock.evict(), "every page is fixed");
		clock.unfix(2);
		assertEquals(2, clock.evict());
		// a late unfix of the evicted page keeps it from its slot no longer
		clock.unfix(2);
		clock.fix(2);
		clock.unfix(2);
		assertEquals(2, clock.evict());
	}
}
