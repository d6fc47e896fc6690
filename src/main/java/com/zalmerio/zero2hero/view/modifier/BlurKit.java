package com.zalmerio.zero2hero.view.modifier;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs bitmaps on the CPU: three box-blur passes in each direction, which together come close to
 * a Gaussian blur. The radius means what it means for RenderScript's blur (1 to 25), so a radius
 * of 15 gives a Gaussian of sigma 6.6.
 */
public class BlurKit {

    public static final int MIN_RADIUS = 1;
    public static final int MAX_RADIUS = 25;

    private static final int PASSES = 3;

    private static BlurKit instance;

    private BlurKit() {
    }

    /**
     * Creates the shared instance once at start-up. The blur runs in plain code, so nothing of
     * the context is kept.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new BlurKit();
        }
    }

    /**
     * Nothing depends on the context, so an instance is created even if init has not run yet.
     */
    public static synchronized BlurKit getInstance() {
        if (instance == null) {
            instance = new BlurKit();
        }
        return instance;
    }

    /**
     * Blurs the bitmap. A mutable ARGB_8888 bitmap is blurred in place and returned; any other
     * bitmap is left alone and a blurred mutable copy is returned.
     *
     * @param radius blur radius, clamped to 1..25
     */
    public Bitmap blur(Bitmap src, int radius) {
        if (src == null || src.isRecycled()) {
            return src;
        }

        Bitmap bitmap = src;
        if (!src.isMutable() || src.getConfig() != Bitmap.Config.ARGB_8888) {
            bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == 0 || height == 0) {
            return bitmap;
        }

        int clamped = Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, radius));
        // The sigma RenderScript's intrinsic blur uses for a radius.
        double sigma = clamped * 0.4 + 0.6;

        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int boxRadius : boxRadiiForGauss(sigma, PASSES)) {
            if (boxRadius <= 0) {
                continue;
            }
            blurHorizontal(pixels, buffer, width, height, boxRadius);
            blurVertical(buffer, pixels, width, height, boxRadius);
        }

        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Box radii whose passes add up to the given Gaussian, e.g. sigma 6.6 over 3 passes gives
     * 6, 6, 6 (boxes 13 wide).
     */
    static int[] boxRadiiForGauss(double sigma, int passes) {
        double idealWidth = Math.sqrt((12 * sigma * sigma / passes) + 1);
        int lowerWidth = (int) Math.floor(idealWidth);
        if (lowerWidth % 2 == 0) {
            lowerWidth--;
        }
        int upperWidth = lowerWidth + 2;

        // How many passes use the lower width, so the variances add up to sigma squared.
        double idealLower = (12 * sigma * sigma - passes * lowerWidth * lowerWidth - 4 * passes * lowerWidth - 3 * passes)
                / (-4.0 * lowerWidth - 4);
        long lowerCount = Math.round(idealLower);

        int[] radii = new int[passes];
        for (int i = 0; i < passes; i++) {
            int boxWidth = i < lowerCount ? lowerWidth : upperWidth;
            radii[i] = Math.max(0, (boxWidth - 1) / 2);
        }
        return radii;
    }

    /**
     * Averages each pixel with radius neighbours on each side of its row; past the edges the edge
     * pixel repeats. A running sum per channel keeps it linear in the radius.
     */
    private static void blurHorizontal(int[] in, int[] out, int width, int height, int radius) {
        int window = radius * 2 + 1;
        int half = window / 2;

        for (int y = 0; y < height; y++) {
            int row = y * width;
            int sumA = 0, sumR = 0, sumG = 0, sumB = 0;

            for (int i = -radius; i <= radius; i++) {
                int p = in[row + clamp(i, width - 1)];
                sumA += p >>> 24;
                sumR += (p >> 16) & 0xFF;
                sumG += (p >> 8) & 0xFF;
                sumB += p & 0xFF;
            }

            for (int x = 0; x < width; x++) {
                out[row + x] = pack(sumA, sumR, sumG, sumB, window, half);

                int leaving = in[row + clamp(x - radius, width - 1)];
                int entering = in[row + clamp(x + radius + 1, width - 1)];
                sumA += (entering >>> 24) - (leaving >>> 24);
                sumR += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                sumG += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                sumB += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }

    /**
     * The same as blurHorizontal, down each column.
     */
    private static void blurVertical(int[] in, int[] out, int width, int height, int radius) {
        int window = radius * 2 + 1;
        int half = window / 2;

        for (int x = 0; x < width; x++) {
            int sumA = 0, sumR = 0, sumG = 0, sumB = 0;

            for (int i = -radius; i <= radius; i++) {
                int p = in[clamp(i, height - 1) * width + x];
                sumA += p >>> 24;
                sumR += (p >> 16) & 0xFF;
                sumG += (p >> 8) & 0xFF;
                sumB += p & 0xFF;
            }

            for (int y = 0; y < height; y++) {
                out[y * width + x] = pack(sumA, sumR, sumG, sumB, window, half);

                int leaving = in[clamp(y - radius, height - 1) * width + x];
                int entering = in[clamp(y + radius + 1, height - 1) * width + x];
                sumA += (entering >>> 24) - (leaving >>> 24);
                sumR += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                sumG += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                sumB += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }

    private static int clamp(int index, int max) {
        return index < 0 ? 0 : (index > max ? max : index);
    }

    /**
     * Channel sums back to one pixel, rounded to nearest so repeated passes do not darken.
     */
    private static int pack(int sumA, int sumR, int sumG, int sumB, int window, int half) {
        int a = (sumA + half) / window;
        int r = (sumR + half) / window;
        int g = (sumG + half) / window;
        int b = (sumB + half) / window;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
