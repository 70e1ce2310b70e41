/*
 * Converts a Bitmap into a 1-bit raster. The output starts with a 4-byte header giving the row
 * width in bytes and the height, each little-endian. Rows follow, packed 8 pixels per byte with
 * the leftmost pixel in the high bit and 1 meaning a printed dot. Optional dithering first reduces
 * pixels to gray and thresholds them at 128 with error diffusion. Either way, the final bit comes
 * from a luma below 200.
 */
package com.sunmi.externalprinterlibrary2.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 打印图片转换工具类
 */
public class BitmapUtil {

    public static byte[] getBytesFromBitmap(Bitmap bitmap, boolean isDither) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Bytes per row, rounded up. Example: width 10 gives (9 / 8) + 1 = 2.
        int arrayWidth = (width - 1) / 8 + 1;

        // Only the low 16 bits of the width and height fit into the header.
        byte[] data = new byte[4 + arrayWidth * height];
        data[0] = (byte) arrayWidth;
        data[1] = (byte) (arrayWidth >> 8);
        data[2] = (byte) height;
        data[3] = (byte) (height >> 8);

        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        if (isDither) {
            int r, g, b, gray, err, ix, iy, i11, i12, i21, i22;

            ix = width - 1;
            iy = height - 1;
            int[] rgb = new int[pixels.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    r = pixels[width * y + x];
                    // Fully transparent pixels become white so they print blank.
                    if (Color.alpha(r) == 0) {
                        r = 0xffffffff;
                    }
                    // g, b and r hold red, green and blue in that order. The weights 19595, 38469
                    // and 7472 sum to 65536, so the shift by 16 yields a gray value from 0 to 255.
                    g = Color.red(r);
                    b = Color.green(r);
                    r = Color.blue(r);
                    gray = (g * 19595 + b * 38469 + r * 7472) >> 16;
                    rgb[y * width + x] = gray;
                }
            }
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    r = rgb[y * width + x];
                    // Example: gray 100 becomes black and carries error 100 forward. Gray 200
                    // becomes white and carries error -55.
                    if (r >= 128) {
                        gray = 255;
                        err = r - 255;
                    } else {
                        gray = 0;
                        err = r;
                    }
                    pixels[y * width + x] = 0xff000000 | gray << 16 | gray << 8 | gray;
                    // Error is spread 3/8 to the right, 3/8 down and 1/4 down-right. The last
                    // column only pushes 3/8 down, the last row only pushes 1/4 right, and the
                    // bottom-right pixel pushes nothing.
                    if (x < ix && y < iy) {
                        i11 = rgb[y * width + x + 1];
                        rgb[y * width + x + 1] = i11 + err * 3 / 8;
                        i12 = rgb[(y + 1) * width + x];
                        rgb[(y + 1) * width + x] = i12 + err * 3 / 8;
                        i21 = rgb[(y + 1) * width + x + 1];
                        rgb[(y + 1) * width + x + 1] = i21 + (err / 4);
                    } else if (x == ix && y < iy) {
                        i22 = rgb[(y + 1) * width + x];
                        rgb[(y + 1) * width + x] = i22 + err * 3 / 8;
                    } else if (x < ix && y == iy) {
                        i22 = rgb[y * width + x + 1];
                        rgb[y * width + x + 1] = i22 + err / 4;
                    }
                }
            }
        }

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int red = (pixels[width * y + x] & 0xff0000) >> 16;
                int green = (pixels[width * y + x] & 0xff00) >> 8;
                int blue = (pixels[width * y + x] & 0xff);
                // Dithered pixels are already pure black or white, so this threshold keeps them as
                // they are. Without dithering, this is the only threshold applied.
                byte bt = RGB2Gray(red, green, blue);
                int p = arrayWidth * y + 4 + x / 8;
                // Example: x = 9 lands in byte 9 / 8 = 1 of its row, at bit 7 - 1 = 6.
                data[p] |= bt << (7 - x % 8);
            }
        }
        return data;
    }

    private static byte RGB2Gray(int r, int g, int b) {
        // Weighted luma below 200 prints a dot (1); anything lighter stays blank (0).
        return (int) (0.29900 * r + 0.58700 * g + 0.11400 * b) < 200 ? (byte) 0x01 : (byte) 0x00;
    }

}
