/*
 * Writes deterministic multi-frame GIFs with the gifencoder library. The random seed is built from
 * the frame count and width, so the same arguments always give the same pixels. Red follows x and
 * shifts with each frame, green follows y, and blue adds seeded noise, so every frame differs from
 * the one before. Returns the file it was given.
 */
package app.core;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/** Makes GIFs for the tests: every frame a different noisy picture. */
public final class TestGifs {

    private TestGifs() {
    }

    public static File make(File file, int frames, int width, int height) throws IOException {
        // Seed example: 3 frames, width 20 gives 3·31 + 20 = 113.
        Random random = new Random(frames * 31L + width);
        // Parent folders are created so that callers can pass nested paths such as Sub/c.gif.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            GifEncoder encoder = new GifEncoder(out, width, height, 0);
            for (int f = 0; f < frames; f++) {
                int[] pixels = new int[width * height];
                for (int i = 0; i < pixels.length; i++) {
                    int x = i % width;
                    int y = i / width;
                    // Red example: x=10, width=20, f=2 gives 127 + 80 = 207, masked to 0..255.
                    int r = (x * 255 / width + f * 40) & 0xff;
                    int g = (y * 255 / height) & 0xff;
                    // Blue is noise in 0..63 plus (f·25) masked to 0..127, so it stays at or below
                    // 190.
                    int b = random.nextInt(64) + (f * 25 & 0x7f);
                    // Packs the colour as ARGB with full alpha in the top byte.
                    pixels[i] = 0xff000000 | (r << 16) | (g << 8) | b;
                }
                encoder.addImage(pixels, width, new ImageOptions().setDelay(100, TimeUnit.MILLISECONDS));
            }
            encoder.finishEncoding();
        }
        return file;
    }
}
