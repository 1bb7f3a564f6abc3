/*
 * Renders text into a QR code bitmap of an exact pixel size with ZXing's QRCodeWriter. ZXing
 * returns a BitMatrix already scaled to width by height. This class copies it into an ARGB pixel
 * array, black for set modules and white for the rest, and loads that array into a new bitmap. Any
 * encoding or size error gives null.
 */
package com.fennolor.fastscreen.tv.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR codes as bitmaps, black on white, drawn with ZXing.
 */
public class QrCodeUtils {

    /**
     * The text as a QR code of width by height pixels, or null when there is nothing to encode or
     * it does not fit. Without hints the text is encoded as UTF-8 with a one-module margin.
     */
    public static Bitmap createQrBitmap(String content, int width, int height, Map<EncodeHintType, Object> hints) {
        if (content == null || content.isEmpty()) {
            return null;
        }
        // Hints that the caller passes are used as they are. They are not merged with these
        // defaults.
        if (hints == null) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Stores the pixels row by row at index y * width + x. A 200 by 200 code needs 40,000
            // ints.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
