package de.solvilor.dmdb.access;

/**
 * Where a record stands: the number of its page and its slot in that page.
 * 
 * @param pageNumber The id of the page.
 * @param slotNumber The slot of the record in the page.
 */
public record RecordIdentifier(int pageNumber, int slotNumber) {
}
