/*
 * Turns text into a QR code image: the bundled ZXing writer encodes the text as a matrix of
 * modules, which is copied pixel by pixel into an RGB image.
 */
package de.sysanor.redauth.util;

import de.sysanor.redauth.libs.zxing.BarcodeFormat;
import de.sysanor.redauth.libs.zxing.EncodeHintType;
import de.sysanor.redauth.libs.zxing.WriterException;
import de.sysanor.redauth.libs.zxing.common.BitMatrix;
import de.sysanor.redauth.libs.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.util.Map;

/**
 * Draws QR codes with the bundled ZXing encoder.
 */
public final class QRCodeUtil {
    private QRCodeUtil() {
    }

    /** A black-on-white QR code of the text, size x size pixels, with a one-module quiet zone. */
    public static BufferedImage generate(String text, int size) throws WriterException {
        // Encoding failures, such as text too long for a QR code, reach the caller as
        // WriterException.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
                Map.of(EncodeHintType.MARGIN, 1));
        // The image takes the matrix's own width and height, so its size follows what the encoder
        // returned.
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        return image;
    }
}
