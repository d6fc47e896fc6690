/*
 * Derives screen-size-dependent values from the system display metrics. The width-to-height ratio
 * classifies the screen as tablet (above 0.7) or narrow (below 0.55). Font sizes are a fraction of
 * screen width chosen by a type code, shrunk to 70% on tablets. For example, 1080x1920 gives a
 * ratio of 0.5625, which is neither tablet nor narrow.
 */
package com.zalmerio.zero2hero.util;

import android.content.res.Resources;

public class Visuals {

    /**
     * Symmetric fractions: 0.88 leaves the same 0.12 margin on the right as on the left.
     */
    public static final float TABLET_LEFT_GUIDELINE = 0.12f;
    public static final float TABLET_RIGHT_GUIDELINE = 0.88f;

    /**
     * Applied only by getFontSize, so tablet text grows more slowly than screen width.
     */
    private static float deviceWidthMultiplier() {
        return isTablet() ? 0.7f : 1.0f;
    }

    public static boolean isTablet() {
        float ratio = getScreenWidth() / getScreenHeight();
        return ratio > 0.7f;
    }

    public static boolean isNarrow()
    {
        return getScreenWidth() / getScreenHeight() < 0.55f;
    }

    /**
     * Returned as float so the ratio divisions above are not truncated to integers.
     */
    public static float getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels ;
    }

    public static float getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels ;
    }

    /**
     * Type 1 and any unlisted code fall to the 0.0362 default. Example: type 3 at width 1080 on a
     * non-tablet gives 1080 * 0.05 * 1.0 = 54; at width 2560 on a tablet it gives 2560 * 0.05 *
     * 0.7 = 89.6.
     */
    public static float getFontSize(int type) {
        float multiplier;

        switch(type) {
            case 0:
                multiplier = 0.033f;
                break;
            case 2:
                multiplier = 0.04f;
                break;
            case 3:
                multiplier = 0.05f;
                break;
            case 4:
                multiplier = 0.045f;
                break;
            case 5:
                multiplier = 0.055f;
                break;
            case 6:
                multiplier = 0.06f;
                break;
            case 7:
                multiplier = 0.0425f;
                break;
            case 8:
                multiplier = 0.09f;
                break;
            case 9:
                multiplier = 0.07f;
                break;
            default:
                multiplier = 0.0362f;
        }

        return getScreenWidth() * multiplier * deviceWidthMultiplier();
    }
}
