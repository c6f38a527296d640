/*
 * The source is downscaled by the integer sampling factor, then box-blurred in two passes. Each
 * pass averages along rows and writes transposed, so the second pass, with width and height
 * swapped, blurs the original columns and restores the layout. The result stays at the reduced
 * size, not outWidth by outHeight. equals, hashCode and the disk cache key all depend on radius
 * and sampling, so Glide caches each setting separately.
 */
package app.core.common.image.transform;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/** Scales an image down by sampling, then box-blurs it with the given radius. */
public class BlurTransformation extends BitmapTransformation {
    private static final String ID = "app.core.common.image.transform.BlurTransformation";
    private final int radius, sampling;

    public BlurTransformation(int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap source, int outWidth, int outHeight) {
        // Each side is at least one pixel; 101×50 with sampling 4 gives 25×12.
        int w = Math.max(1, source.getWidth() / sampling), h = Math.max(1, source.getHeight() / sampling);
        int[] pixels = new int[w * h], tmp = new int[w * h];
        Bitmap.createScaledBitmap(source, w, h, true).getPixels(pixels, 0, w, 0, 0, w, h);
        blurRows(pixels, tmp, w, h);
        // tmp holds the image transposed, h pixels wide; blurring its rows blurs the original
        // columns and writes pixels back in normal row order.
        blurRows(tmp, pixels, h, w);
        // Filled completely by setPixels below.
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    // Averages each pixel with its row neighbours within radius; writes the result transposed.
    private void blurRows(int[] in, int[] out, int w, int h) {
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                // The window is clipped at the edges and n counts only the pixels inside. With
                // radius 2 at x 0, it spans 0 to 2, so n is 3.
                int from = Math.max(0, x - radius), to = Math.min(w - 1, x + radius), n = to - from + 1;
                int[] sum = new int[4];
                // Channel c is the byte at bit 8c of the ARGB int: blue, green, red, then alpha,
                // each summed separately.
                for (int i = from; i <= to; i++)
                    for (int c = 0; c < 4; c++)
                        sum[c] += in[y * w + i] >>> (c * 8) & 0xff;
                int pixel = 0;
                // Integer division truncates each channel average before it is packed back.
                for (int c = 0; c < 4; c++)
                    pixel |= sum[c] / n << (c * 8);
                // Writing to x*h+y transposes: the output has h columns and w rows.
                out[x * h + y] = pixel;
            }
    }

    @Override public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius
                && ((BlurTransformation) o).sampling == sampling;
    }

    @Override public int hashCode() {
        // Consistent with equals: equal radius and sampling give equal hashes.
        return ID.hashCode() + radius * 1000 + sampling * 10;
    }

    @Override public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius + sampling).getBytes(CHARSET));
    }
}
