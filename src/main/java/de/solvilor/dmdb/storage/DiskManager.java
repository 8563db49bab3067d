package de.solvilor.dmdb.storage;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;

/**
 * Reads and writes pages of {@link AbstractPage#PAGE_SIZE} bytes in a
 * temporary file, the page with id n at offset n * PAGE_SIZE.
 */
public class DiskManager {

	private final RandomAccessFile file;
	private long nextPageId = 0;

	/**
	 * Create a disk manager on a new temporary file, deleted when the JVM ends.
	 */
	public DiskManager() {
		try {
			File path = File.createTempFile("dmdb", ".pages");
			path.deleteOnExit();
			file = new RandomAccessFile(path, "rw");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * @param pageId The id of a page written before.
	 * @return The bytes of the page.
	 * @throws IOException If the page can't be read.
	 */
	public synchronized byte[] readPage(int pageId) throws IOException {
		byte[] data = new byte[AbstractPage.PAGE_SIZE];
		file.seek((long) pageId * AbstractPage.PAGE_SIZE);
		file.readFully(data);
		return data;
	}

	/**
	 * @param pageId The id of the page.
	 * @param data The bytes of the page.
	 * @throws IOException If the page can't be written.
	 */
	public synchronized void writePage(int pageId, byte[] data) throws IOException {
		file.seek((long) pageId * AbstractPage.PAGE_SIZE);
		file.write(data);
	}

	/**
	 * @return A new page id, one more than the last.
	 */
	public synchronized long getNextPageId() {
		return nextPageId++;
	}
}
