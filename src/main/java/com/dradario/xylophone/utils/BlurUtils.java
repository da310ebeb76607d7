/*
 * Blurs images with repeated box blurs: Pixmaps and RGBA byte buffers are unpacked to one int per
 * pixel, blurred by pairs of one-dimensional passes, and packed back. Each pass writes its result
 * transposed, so the second pass of a pair runs along the original columns and restores the
 * layout. blurPixmapRegion first copies any non-RGBA8888 or partial source into a new RGBA8888
 * pixmap, which it disposes itself.
 */
package com.dradario.xylophone.utils;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BlurUtils {
    // One horizontal box blur pass; the output is written transposed so that a second pass blurs vertically.
    public static void boxBlurPass (int[] in, int[] out, int w, int h, int radius) {
        int widthMinus1 = w - 1;
        int tableSize = 2 * radius + 1;
        // divide[s] is s / tableSize, the window average for a channel sum s; a window holds
        // tableSize values of at most 255, so every sum stays below 256 * tableSize. With radius
        // 2, tableSize is 5 and a sum of 1000 averages to 200.
        int[] divide = new int[256 * tableSize];

        for (int i = 0; i < 256 * tableSize; i++) {
            divide[i] = i / tableSize;
        }

        int inIndex = 0;
        int sumCount = radius + 1;
        // Offsets of the pixels right of the first one in the starting window, clamped to the last
        // column when the radius reaches past the row: w 3 and radius 4 give 0, 1, 2, 2, 2.
        int[] sumLookupTable = new int[sumCount];

        if (radius < w) {
            for (int i = 0; i < sumLookupTable.length; i++) {
                sumLookupTable[i] = i;
            }
        } else {
            for (int i = 0; i < w; i++) {
                sumLookupTable[i] = i;
            }

            for (int i = w; i < sumLookupTable.length; i++) {
                sumLookupTable[i] = w - 1;
            }
        }
        for (int y = 0; y < h; y++) {
            int r = 0;
            int g = 0;
            int b = 0;
            int a = 0;
            int outIndex = y;
            {
                // The first pixel counts radius + 1 times, standing in for itself and for the
                // radius pixels left of the row, which clamp to the edge.
                int rgb = in[inIndex];
                a += ((rgb >> 24) & 0xff) * sumCount;
                r += ((rgb >> 16) & 0xff) * sumCount;
                g += ((rgb >> 8) & 0xff) * sumCount;
                b += (rgb & 0xff) * sumCount;
            }
            for (int i = 1; i <= radius; i++) {
                int rgb = in[inIndex + sumLookupTable[i]];
                a += ((rgb >> 24) & 0xff);
                r += ((rgb >> 16) & 0xff);
                g += ((rgb >> 8) & 0xff);
                b += (rgb & 0xff);
            }

            for (int x = 0; x < w; x++) {
                // The output stride is h, so pixel x of input row y lands at out[x * h + y].
                out[outIndex] = divide[a] << 24 | divide[r] << 16 | divide[g] << 8 | divide[b];
                outIndex += h;

                // Slides the window one pixel right by adding the pixel entering at x + radius + 1
                // and dropping the one leaving at x - radius, both clamped to the row, so each
                // step costs the same whatever the radius.
                int nextPixelIndex = x + radius + 1;
                if (nextPixelIndex >= w) {
                    nextPixelIndex = widthMinus1;
                }
                int previousPixelIndex = x - radius;
                if (previousPixelIndex < 0) {
                    previousPixelIndex = 0;
                }
                int nextPixelColor = in[inIndex + nextPixelIndex];
                int previousPixelColor = in[inIndex + previousPixelIndex];
                a += (((nextPixelColor >> 24) & 0xff) - ((previousPixelColor >> 24) & 0xff));
                r += (((nextPixelColor >> 16) & 0xff) - ((previousPixelColor >> 16) & 0xff));
                g += (((nextPixelColor >> 8) & 0xff) - ((previousPixelColor >> 8) & 0xff));
                b += ((nextPixelColor & 0xff) - (previousPixelColor & 0xff));
            }
            inIndex += w;
        }
    }

    public static int[] boxBlur (int[] in, int w, int h, int blurRadius, int blurPasses) {
        int len = w * h;
        int[] out = new int[len];
        int[] input = new int[len];

        System.arraycopy(in, 0, input, 0, len);

        for (int i = 0; i < blurPasses; i++) {
            boxBlurPass(input, out, w, h, blurRadius);
            // Width and height swap for the second pass because out holds the transposed image;
            // writing back into input restores the original layout for the next pass.
            boxBlurPass(out, input, h, w, blurRadius);
        }

        return input;
    }

    // Blurs an RGBA buffer, returning a direct ByteBuffer.
    // Input and output buffers should be in RGBA format, with one byte per channel.
    public static ByteBuffer blurRgba (ByteBuffer inputRGBA, int w, int h, int radius, int iterations) {
        if (inputRGBA.limit() != w * h * 4) {
            throw new IllegalArgumentException("inputRGBA must be in RGBA format");
        }
        int[] pixels = boxBlur(toArgbArray(inputRGBA), w, h, radius, iterations);
        return toByteBuffer(pixels);
    }

    // reads RGBA bytes
    public static int[] toArgbArray (ByteBuffer buf) {
        // Reads with absolute gets from the start, so the buffer's position is left as it was.
        int[] pixels = new int[buf.limit() / 4];
        for (int i = 0; i < pixels.length; i++) {
            // The blur treats each 8-bit lane alike, so the byte read first goes to the top bits
            // here, and toByteBuffer writes the top bits first, keeping the byte order.
            pixels[i] = (buf.get(i * 4) & 0xff) << 24
                    | (buf.get(i * 4 + 1) & 0xff) << 16
                    | (buf.get(i * 4 + 2) & 0xff) << 8
                    | (buf.get(i * 4 + 3) & 0xff);
        }
        return pixels;
    }

    public static ByteBuffer toByteBuffer (int[] argbPixels) {
        ByteBuffer buf = BufferUtils.newByteBuffer(argbPixels.length * 4);
        for (int i = 0; i < argbPixels.length; i++) {
            int pix = argbPixels[i];
            // Relative puts advance the position; the flip below resets it to 0 and sets the limit
            // to the bytes written.
            buf.put((byte)((pix & 0xFF000000) >>> 24))
                    .put((byte)((pix & 0x00FF0000) >>> 16))
                    .put((byte)((pix & 0x0000FF00) >>> 8))
                    .put((byte)(pix & 0x000000FF));
        }
        ((Buffer) buf).flip();
        return buf;
    }

    public static Pixmap blurPixmap (Pixmap source, int radius, int iterations, boolean disposeSource) {
        return blurPixmapRegion(source, 0, 0, source.getWidth(), source.getHeight(), 0, 0, source.getWidth(), source.getHeight(), radius, iterations, disposeSource);
    }

    public static Pixmap blurPixmapRegion (Pixmap source, int srcX, int srcY, int srcW, int srcH, int dstX, int dstY, int dstWidth, int dstHeight, int radius, int iterations, boolean disposeSource) {
        boolean bFullSource = (srcX == 0 && srcY == 0 && srcW == source.getWidth() && srcH == source.getHeight());
        boolean bFullDest = (dstX == 0 && dstY == 0 && dstWidth == source.getWidth() && dstHeight == source.getHeight());
        // Marks whether the pixmap being blurred is disposed at the end: the caller's choice for
        // the original, always true for the temporary copy made below.
        boolean bDestroySource = disposeSource;

        if (source.getFormat() != Pixmap.Format.RGBA8888 || !bFullSource || !bFullDest) {
            // For this algorithm, we work with an RGBA all-full input buffer, making
            // our output size exactly match the destination bounds
            Pixmap rgba8888Sized = new Pixmap(dstWidth, dstHeight, Pixmap.Format.RGBA8888);
            rgba8888Sized.drawPixmap(source, srcX, srcY, srcW, srcH, dstX, dstY, dstWidth, dstHeight);

            if (disposeSource) {
                source.dispose();
            }

            source = rgba8888Sized;
            bDestroySource = true;
        }

        ByteBuffer blurredBuffer = blurRgba(source.getPixels(), dstWidth, dstHeight, radius, iterations);
        final Pixmap blurred = new Pixmap(dstWidth, dstHeight, Pixmap.Format.RGBA8888);
        ByteBuffer pixels = blurred.getPixels();
        ((Buffer) pixels).clear();
        // The target buffer is cleared first so the copy starts at position 0, then flipped back
        // to span the copied bytes.
        pixels.put(blurredBuffer);
        ((Buffer) pixels).flip();

        if (bDestroySource) {
            source.dispose();
        }
        return blurred;
    }
}
