package de.sysanor.redauth.libs.zxing.common.reedsolomon;

/**
 * Thrown when an exception occurs during Reed-Solomon decoding, such as when
 * there are too many errors to correct.
 */
@SuppressWarnings("serial")
public final class ReedSolomonException extends Exception {

	/**
	 * A checked exception whose message is its only detail.
	 */
	public ReedSolomonException(String message) {
		super(message);
	}

}
