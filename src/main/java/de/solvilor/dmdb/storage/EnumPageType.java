package de.solvilor.dmdb.storage;

/**
 * The layouts of pages. A page's bytes start with the ordinal of its type.
 */
public enum EnumPageType {
	RowPageType
}
