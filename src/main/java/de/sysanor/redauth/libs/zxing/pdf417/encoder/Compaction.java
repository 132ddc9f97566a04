package de.sysanor.redauth.libs.zxing.pdf417.encoder;

/**
 * Enum to select which type of compaction to use when encoding PDF417 codes.
 */
public enum Compaction {
	/**
	 * Automatically select encoding.
	 */
	AUTO,
	/**
	 * Use text encoding.
	 */
	TEXT,
	/**
	 * Use byte encoding
	 */
	BYTE,
	/**
	 * Use numeric encoding. Encode only numbers.
	 */
	NUMERIC
}
