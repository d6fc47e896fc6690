package com.zalmerio.zero2hero.view.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

/**
 * Small counter badge: a background image with a number centred on it. The number's text size
 * follows the badge's size, so the badge can be any size the layout gives it.
 */
public class BadgeButton extends FrameLayout {

    private AppCompatImageView badgeBackground;
    private AppCompatTextView badgeText;

    public BadgeButton(Context context) {
        super(context);
        init(context);
    }

    public BadgeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BadgeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        badgeBackground = new AppCompatImageView(context);
        badgeBackground.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(badgeBackground, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        badgeText = new AppCompatTextView(context);
        badgeText.setGravity(Gravity.CENTER);
        badgeText.setTextColor(Color.WHITE);
        badgeText.setTypeface(Typeface.DEFAULT_BOLD);
        badgeText.setMaxLines(1);
        badgeText.setIncludeFontPadding(false);
        // The number shrinks to fit the badge, e.g. "12" in a 40 px badge ends up about 20 px
        // high after the padding set in onSizeChanged.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(badgeText, 4, 48, 1, TypedValue.COMPLEX_UNIT_SP);
        addView(badgeText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the number inside the round part of the badge image: a fifth of each side.
        int horizontal = w / 5;
        int vertical = h / 5;
        badgeText.setPadding(horizontal, vertical, horizontal, vertical);
    }

    public void setBadgeNum(String num) {
        badgeText.setText(num);
    }

    public void setBadgeBackgroundResource(@DrawableRes int resId) {
        badgeBackground.setImageResource(resId);
    }
}
