/*
 * Turns a bitmap into opaque black and white pixels by Floyd-Steinberg error diffusion.
 */
package evbenor.com.mkslaser.Utils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Picture filters for engraving.
 */
public class BeautyUtil {

    /**
     * Floyd-Steinberg dithering of the picture's grey levels into opaque black and white pixels.
     */
    public static int[] getDitherData(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Floats let the diffused error push values below 0 or above 255 without clipping.
        float[] grey = new float[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            float alpha = Color.alpha(c) / 255f;
            // Transparent parts count as white paper.
            grey[i] = (Color.red(c) * 0.30f + Color.green(c) * 0.59f + Color.blue(c) * 0.11f) * alpha + 255 * (1 - alpha);
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                // Threshold at 128. Example: grey 100 becomes black with error 100, and the right
                // neighbour gains 100*7/16 = 43.75.
                float value = grey[i] < 128 ? 0 : 255;
                float error = grey[i] - value;
                pixels[i] = value == 0 ? Color.BLACK : Color.WHITE;
                // The error goes to the four neighbours not yet visited, in shares of 7, 3, 5 and
                // 1 sixteenths. At an edge, the share of a missing neighbour is dropped.
                if (x + 1 < width) grey[i + 1] += error * 7 / 16;
                if (y + 1 < height) {
                    if (x > 0) grey[i + width - 1] += error * 3 / 16;
                    grey[i + width] += error * 5 / 16;
                    if (x + 1 < width) grey[i + width + 1] += error / 16;
                }
            }
        }
        return pixels;
    }
}
