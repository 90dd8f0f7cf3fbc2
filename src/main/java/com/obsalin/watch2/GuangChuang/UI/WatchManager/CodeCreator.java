package com.obsalin.watch2.GuangChuang.UI.WatchManager;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 生成二维码图片
 */
public class CodeCreator {

    /**
     * Encodes content as a QR code drawn black on white; the bitmap takes the matrix size, which is
     * at least width x height.
     */
    public static Bitmap createQRCode(String content, int width, int height) throws WriterException {
        // QRCodeWriter may return a larger matrix than asked for, so the bitmap takes the matrix
        // size, not width and height. A WriterException for content that cannot be encoded passes
        // to the caller.
        BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
        int w = bitMatrix.getWidth();
        int h = bitMatrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major with stride w: with w 300, module (5, 2) lands at index 605.
                pixels[y * w + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
