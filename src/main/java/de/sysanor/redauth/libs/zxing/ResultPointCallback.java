package de.sysanor.redauth.libs.zxing;

/**
 * Implementations of this interface can be notified when a BarcodeReader
 * finds a potential barcode image.
 */
public interface ResultPointCallback
{
	/**
	 * Called for each candidate point, before any decode is known to succeed.
	 */
	void foundPossibleResultPoint(ResultPoint point);
}
