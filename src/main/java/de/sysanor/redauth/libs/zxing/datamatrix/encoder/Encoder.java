/*
 * Contract for one DataMatrix encoding mode that writes into a shared EncoderContext.
 */
package de.sysanor.redauth.libs.zxing.datamatrix.encoder;

interface Encoder {
	
	int getEncodingMode();

	void encode(EncoderContext context);

}
