package de.sysanor.redauth.libs.zxing.datamatrix.encoder;

/**
 * Enumeration for DataMatrix symbol shape hint. It can be used to force square or rectangular symbols.
 *
 */
public enum SymbolShapeHint {
	/**
	 * FORCE_NONE leaves the choice between square and rectangular open.
	 */
	FORCE_NONE,
	FORCE_SQUARE,
	FORCE_RECTANGLE
}
