/*
 * Keeps decoded drawables and their glowing copies in one LRU cache that is bounded in bytes and
 * keyed by strings the caller chooses, so one key must always stand for one drawable. loadBitmap
 * and loadGlowBitmap both go through bitmap, which decodes only on a miss. The glow copy is built
 * from the plain image and stored beside it under the key plus "_glow", so both count toward the
 * same limit and are evicted separately. The shared instance is created on first use.
 */
package com.zalmerio.zero2hero.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Decoded modifier images, kept by key so the tables do not decode them again on every bind.
 * The glow variant has a soft light outline around the image, for modifiers to draw attention to.
 */
public class ModBitmapCacheManager {
    private static final String GLOW_SUFFIX = "_glow";
    private static final int GLOW_RADIUS = 12;
    private static ModBitmapCacheManager sharedManager;

    /**
     * The limit is a sixteenth of the maximum heap, counted in bytes through sizeOf; a 256 MB heap
     * allows 16 MB of bitmaps.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 16)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    public static synchronized ModBitmapCacheManager getSharedManager() {
        if (sharedManager == null) {
            sharedManager = new ModBitmapCacheManager();
        }
        return sharedManager;
    }

    public void loadBitmap(Context context, int drawableRes, String key, ImageView imageView) {
        imageView.setImageBitmap(bitmap(context, drawableRes, key));
    }

    public void loadGlowBitmap(Context context, int drawableRes, String key, ImageView imageView) {
        // A cached glow is served without touching the plain image or drawableRes.
        Bitmap glow = cache.get(key + GLOW_SUFFIX);
        if (glow == null) {
            Bitmap plain = bitmap(context, drawableRes, key);
            if (plain == null) {
                imageView.setImageBitmap(null);
                return;
            }
            // The canvas is widened by the glow radius on every side, so a 100x80 image gives a
            // 124x104 glow bitmap.
            glow = Bitmap.createBitmap(plain.getWidth() + 2 * GLOW_RADIUS, plain.getHeight() + 2 * GLOW_RADIUS,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(glow);
            Paint glowPaint = new Paint();
            glowPaint.setColor(Color.WHITE);
            glowPaint.setMaskFilter(new BlurMaskFilter(GLOW_RADIUS, BlurMaskFilter.Blur.OUTER));
            // extractAlpha yields a mask that takes the paint's white, and the OUTER blur draws it
            // only outside the shape; the original image is then drawn on top at the same offset.
            canvas.drawBitmap(plain.extractAlpha(), GLOW_RADIUS, GLOW_RADIUS, glowPaint);
            canvas.drawBitmap(plain, GLOW_RADIUS, GLOW_RADIUS, null);
            cache.put(key + GLOW_SUFFIX, glow);
        }
        imageView.setImageBitmap(glow);
    }

    private Bitmap bitmap(Context context, int drawableRes, String key) {
        Bitmap bitmap = cache.get(key);
        // A zero resource is never decoded, so it returns only what is already cached, or null. A
        // failed decode is not cached and is retried on the next call.
        if (bitmap == null && drawableRes != 0) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), drawableRes);
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
        }
        return bitmap;
    }
}
