package de.sysanor.redauth.libs.zxing.oned;

/**
 * <p>Encapsulates functionality and implementation that is common to UPC and EAN families
 * of one-dimensional barcodes.</p>
 */
public abstract class UPCEANWriter extends OneDimensionalCodeWriter {

	/**
	 * Replaces the inherited default margin with 9 for every UPC/EAN writer.
	 */
	@Override
	public int getDefaultMargin() {
		// Use a different default more appropriate for UPC/EAN
		return 9;
	}

}
