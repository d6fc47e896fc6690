/*
 * Same achievement cell inflated from an alternative layout; only the layout resource differs, and
 * all status logic comes from AchievementItem.
 */
package com.zalmerio.zero2hero.view.status;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.zalmerio.zero2hero.R;

public class AchievementItemInvert extends AchievementItem {
    public AchievementItemInvert(Context context) {
        super(context);
        init();
    }

    public AchievementItemInvert(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AchievementItemInvert(Context context,
                                 @Nullable AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Returns a constant, so it gives the right layout even when the superclass constructor calls
     * it before this class is constructed.
     */
    @Override
    public int getLayout() {
        return R.layout.achievement_cell_invert;
    }
}
