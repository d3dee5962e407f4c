/*
 * Prepares bitmaps for NV21 input to the face engine: alignBitmapForNv21 trims to even sides, then
 * bitmapToNv21 converts using those sides. bitmapToNv21 returns null for odd sizes, so the trim
 * has to come first.
 */
package selmelia.classbrand.android.arcface.util;

import android.graphics.Bitmap;

/**
 * 人脸注册用的图像转换。
 */
public class ImageUtil {

    /**
     * NV21 needs an even width and height: an odd edge loses its last column or row.
     */
    public static Bitmap alignBitmapForNv21(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() < 2 || bitmap.getHeight() < 2) {
            return bitmap;
        }
        // & ~1 clears the lowest bit, rounding down to even: a 641x481 bitmap becomes 640x480.
        int width = bitmap.getWidth() & ~1;
        int height = bitmap.getHeight() & ~1;
        if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
            return bitmap;
        }
        // A new bitmap cropped from the top-left corner; an already even bitmap was returned
        // unchanged above.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height);
    }

    /**
     * ARGB to NV21 (BT.601): the Y plane, then V and U interleaved for each 2x2 block.
     */
    public static byte[] bitmapToNv21(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width < 2 || height < 2 || width % 2 != 0 || height % 2 != 0) {
            return null;
        }
        int[] argb = new int[width * height];
        // width and height must not exceed the bitmap's own size, or getPixels throws.
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        // Y takes width*height bytes and the interleaved V/U half as many again: 640x480 gives
        // 307200 + 153600 = 460800.
        byte[] nv21 = new byte[width * height * 3 / 2];
        int uvIndex = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int r = (argb[j * width + i] >> 16) & 0xff;
                int g = (argb[j * width + i] >> 8) & 0xff;
                int b = argb[j * width + i] & 0xff;
                // Coefficients are scaled by 256 and adding 128 before >> 8 rounds; white
                // (255,255,255) gives (56100+128)>>8 = 219, plus 16 = 235.
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                nv21[j * width + i] = (byte) clamp(y);
                // Chroma takes only the top-left pixel of each 2x2 block rather than averaging the
                // four; V is written before U, as NV21 orders them.
                if (j % 2 == 0 && i % 2 == 0) {
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    nv21[uvIndex++] = (byte) clamp(v);
                    nv21[uvIndex++] = (byte) clamp(u);
                }
            }
        }
        return nv21;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
