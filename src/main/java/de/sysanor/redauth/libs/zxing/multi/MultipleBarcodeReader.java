package de.sysanor.redauth.libs.zxing.multi;

import de.sysanor.redauth.libs.zxing.BinaryBitmap;
import de.sysanor.redauth.libs.zxing.DecodeHintType;
import de.sysanor.redauth.libs.zxing.NotFoundException;
import de.sysanor.redauth.libs.zxing.Result;

import java.util.Map;

/**
 * Decodes every barcode found in one image. An image with no barcodes is reported through
 * NotFoundException. Unlike Reader, no ChecksumException or FormatException is declared, so those
 * checked types never reach callers from here.
 */
public interface MultipleBarcodeReader
{

	/**
	 * @param image image to decode
	 * @return an array of Result objects representing all barcodes found in the image
	 * @throws NotFoundException if no barcodes are found
	 * @see #decodeMultiple(BinaryBitmap, Map)
	 */
	Result[] decodeMultiple(BinaryBitmap image)
			throws NotFoundException;

	/**
	 * @param image image to decode
	 * @param hints passed as a {@link Map} from {@link DecodeHintType}
	 * to arbitrary data. The
	 * meaning of the data depends upon the hint type. The implementation may or may not do
	 * anything with these hints.
	 * @return an array of Result objects representing all barcodes found in the image
	 * @throws NotFoundException if no barcodes are found
	 * @see #decodeMultiple(BinaryBitmap)
	 */
	Result[] decodeMultiple(BinaryBitmap image, Map<DecodeHintType, ?> hints)
			throws NotFoundException;

}
