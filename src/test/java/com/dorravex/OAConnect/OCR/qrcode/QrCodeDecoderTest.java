/*
 * Encodes a URL with zxing into a 400 by 400 black-and-white bitmap and checks that QrCodeDecoder
 * reads the same text back, and that a plain white bitmap yields null.
 */
package com.dorravex.OAConnect.OCR.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class QrCodeDecoderTest {

    @Test
    public void decodesAGeneratedCodeAndNothingFromABlankImage() throws Exception {
        String text = "https://chat.company.example/qr/grp?id=12"; // one whose finder patterns zxing misses: read as a drawn code
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        Bitmap code = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                // Every pixel is set explicitly, black for set cells and white for the rest, so no
                // transparent pixel is left in the ARGB bitmap.
                code.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        assertEquals(text, QrCodeDecoder.getInstance().decode(code));

        Bitmap blank = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // An image without a code gives null, not an exception.
        assertNull(QrCodeDecoder.decode(blank));
    }
}
