/*
 * Finds resources by name at run time and builds text in which tags become inline images. Each
 * lookup goes through getResId, which returns 0 when no resource matches. formSpannableString
 * first lets addCellView draw the caller's text view into a bitmap for the first <cell> tag. It
 * then replaces each remaining <name> tag, one at a time, with a four-character placeholder
 * carrying a VerticalImageSpan of the drawable with that name.
 */
package com.zalmerio.zero2hero.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.view.base.VerticalImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResourceHelper {

    private static int getResId(Context context, String resourceType, String resourceName) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when nothing matches; the callers below test for 0.
        int resourceId = resources.getIdentifier(resourceName, resourceType, "com.zalmerio.trickygoblins");
        return resourceId;
    }

    @NonNull
    public static String getLocalizedString(Context context, String key) {
        int id = getResId(context, "string", key);
        // A missing string throws; getLocalizedStringSafe returns "" instead.
        if (id == 0)
            throw new RuntimeException("CANT FIND STRIND WITH NAME:" + key);
        return context.getString(id);
    }

    public static int getStringId(Context context, String key) {
        return getResId(context, "string", key);
    }

    @NonNull
    public static String getLocalizedStringSafe(Context context, String key) {
        int id = getResId(context, "string", key);
        if (id == 0)
            return "";
        return context.getString(id);
    }

    public static int getRawResource(Context context, String key) {
        return getResId(context, "raw", key);
    }

    public static int getDrawableResource(Context context, String key) {
        return getResId(context, "drawable", key);
    }

    public static SpannableStringBuilder formSpannableString(final Context context, final String text) {
        // textSize -1 means the span_image_size dimension is used; 0.8 is the factor applied to an
        // explicit text size.
        return formSpannableString(context, text, null, -1, 0.8f);
    }

    public static SpannableStringBuilder formSpannableString(final Context context, final String text, final int textSize) {
        return formSpannableString(context, text, null, textSize, 0.8f);
    }

    public static SpannableStringBuilder formSpannableString(final Context context, final String text, final int textSize, final float coreficient) {
        return formSpannableString(context, text, null, textSize, coreficient);
    }

    public static SpannableStringBuilder formSpannableString(final Context context, final String text, final AppCompatTextView cellTextView, final int textSize, final float coreficient) {
        // Null or empty text gives an empty builder without any lookups.
        if (TextUtils.isEmpty(text))
            return new SpannableStringBuilder();
        SpannableStringBuilder imageString = new SpannableStringBuilder(text);

        // cellTextView must be non-null when the text holds <cell>, because addCellView measures
        // and draws it; the overloads without a view pass null.
        if (text.contains("<cell>")) {
            imageString = addCellView(context, imageString, imageString.toString(), cellTextView);
        }
        // Replace each <image_name> tag with an inline drawable span
        while (true) {
            // Matches any <...> tag. Each match is replaced by plain text "stub", so the loop ends
            // once no tags remain; every leftover tag, including a second <cell>, is read as a
            // drawable name.
            Pattern pattern = Pattern.compile("<[^>]+>");
            Matcher matcher = pattern.matcher(imageString.toString());
            boolean found = matcher.find();
            if (found) {
                String imageName = imageString.toString().substring(matcher.start() + 1, matcher.end() - 1);
                int imageResId = getDrawableResource(context, imageName);
                // e.g. textSize 40 with coreficient 0.8 gives a 32 px square; -1 uses the
                // dimension instead.
                int imageSize = (int) (textSize != -1 ? textSize * coreficient : context.getResources().getDimension(R.dimen.span_image_size));
                if (imageResId != 0) {
                    Drawable drawable = ContextCompat.getDrawable(context, imageResId).mutate();
                    drawable.setBounds(0, 0, imageSize, imageSize);
                    // Only these two names get a tint, green or red, painted over the drawable's
                    // pixels.
                    if (imageName.equals("ic_happiness")) {
                        drawable.setColorFilter(ContextCompat.getColor(context, R.color.green), PorterDuff.Mode.SRC_ATOP);
                    } else if (imageName.equals("ic_health")) {
                        drawable.setColorFilter(ContextCompat.getColor(context, R.color.red), PorterDuff.Mode.SRC_ATOP);
                    }
                    VerticalImageSpan span = new VerticalImageSpan(drawable);
                    // The tag starts at the same index after replace, so matcher.start() still
                    // marks the four placeholder characters that the span covers.
                    imageString.replace(matcher.start(), matcher.end(), "stub");
                    imageString.setSpan(span, matcher.start(), matcher.start() + 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    // An unknown name throws; a tag left in place would be matched again on every
                    // pass.
                    throw new RuntimeException("DRAWABLE FAILED for image name: " + imageName);
                }
            } else {
                break;
            }
        }
        return imageString;
    }

    /**
     * Replaces only the first <cell>; the caller's loop then reads any others as drawable names.
     */
    private static SpannableStringBuilder addCellView(final Context context, final SpannableStringBuilder imageString, final String text, final AppCompatTextView cellTextView) {
        Pattern pattern = Pattern.compile("<cell>");
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            // Sizes come from history_item_height, e.g. 100 px gives an 80 px tall, 160 px wide
            // image with 60 px text.
            int cellSize = (int) context.getResources().getDimension(R.dimen.history_item_height);
            int imageSize = (int) (cellSize * 0.8f);
            int textSize = (int) (cellSize * 0.6f);

            // Render the text view into a bitmap and use it as an inline span
            cellTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // An exact measure and layout at twice imageSize by imageSize lets the drawing cache
            // hold the rendered view; the bitmap is copied before the cache is turned off.
            cellTextView.setDrawingCacheEnabled(true);
            cellTextView.measure(View.MeasureSpec.makeMeasureSpec(imageSize * 2, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(imageSize, View.MeasureSpec.EXACTLY));
            cellTextView.layout(0, 0, imageSize * 2, imageSize);
            cellTextView.buildDrawingCache(true);
            Bitmap bitmap = Bitmap.createBitmap(cellTextView.getDrawingCache());
            cellTextView.setDrawingCacheEnabled(false);
            Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            // The top edge sits 7% of the cell height down, e.g. 7 px for a 100 px cell.
            drawable.setBounds(0, (int) (cellSize * 0.07f), imageSize * 2, imageSize);

            VerticalImageSpan span = new VerticalImageSpan(drawable);
            imageString.replace(matcher.start(), matcher.end(), "stub");
            imageString.setSpan(span, matcher.start(), matcher.start() + 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return imageString;
    }

}
