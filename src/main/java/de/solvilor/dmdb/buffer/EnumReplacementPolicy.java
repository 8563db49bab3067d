package de.solvilor.dmdb.buffer;

/**
 * The page replacement policies of the buffer manager.
 */
public enum EnumReplacementPolicy {
	ClockReplacement
}
