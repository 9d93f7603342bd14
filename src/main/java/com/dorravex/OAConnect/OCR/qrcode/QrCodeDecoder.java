package com.dorravex.OAConnect.OCR.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads QR codes from images and camera frames with one shared zxing reader.
 */
public class QrCodeDecoder {

  private static final int MAX_SIDE = 1024;

  private static QrCodeDecoder instance;
  private static MultiFormatReader reader;

  public static synchronized QrCodeDecoder getInstance() {
    init();
    if (instance == null) {
      instance = new QrCodeDecoder();
    }
    return instance;
  }

  public static synchronized void init() {
    if (reader == null) {
      Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
      hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
      hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
      hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
      reader = new MultiFormatReader();
      reader.setHints(hints);
    }
  }

  /**
   * The text of the QR code in bitmap, or null when there is none.
   */
  public static synchronized String decode(Bitmap bitmap) {
    if (bitmap == null) {
      return null;
    }
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int longSide = Math.max(width, height);
    Bitmap scaled = bitmap;
    if (longSide > MAX_SIDE) {
      width = width * MAX_SIDE / longSide;
      height = height * MAX_SIDE / longSide;
      scaled = Bitmap.createScaledBitmap(bitmap, Math.max(width, 1), Math.max(height, 1), true);
      width = scaled.getWidth();
      height = scaled.getHeight();
    }
    int[] pixels = new int[width * height];
    scaled.getPixels(pixels, 0, width, 0, 0, width, height);
    return decode(new RGBLuminanceSource(width, height, pixels));
  }

  /**
   * Tries the hybrid binarizer first, then the global histogram one, then reads a drawn (pure) code's modules directly,
   * which the finder-pattern search misses for about one in six sharp codes; null when no code is found.
   */
  public static synchronized String decode(LuminanceSource source) {
    init();
    Result result = decode(new BinaryBitmap(new HybridBinarizer(source)));
    if (result == null) {
      result = decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
    }
    if (result == null) {
      try {
        result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
            Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE));
      } catch (ReaderException e) {
        return null;
      }
    }
    return result == null ? null : result.getText();
  }

  private static Result decode(BinaryBitmap image) {
    try {
      return reader.decodeWithState(image);
    } catch (ReaderException e) {
      return null;
    } finally {
      reader.reset();
    }
  }

}
