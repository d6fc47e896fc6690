package com.zalmerio.zero2hero.view.base;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.zalmerio.zero2hero.util.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a booster pack's contents: the stat's icon on the left and the pack's labels for that
 * stat to its right, one label per line. Built in code; the dialog appends one per section.
 */
public class UpgradePackSection extends LinearLayout {

    private static final float TEXT_SIZE_SP = 15f;

    /**
     * Icon side as a multiple of the text size, e.g. 45 px text gives a 99 px icon.
     */
    private static final float ICON_TEXT_RATIO = 2.2f;

    private AppCompatImageView iconView;
    private AppCompatTextView labelView;

    public UpgradePackSection(Context context) {
        super(context);
        init(context);
    }

    public UpgradePackSection(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UpgradePackSection(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        labelView = new AppCompatTextView(context);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        labelView.setTextColor(Color.WHITE);
        labelView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);

        int textSize = getTextSize();
        int iconSize = Math.round(textSize * ICON_TEXT_RATIO);
        int gap = textSize / 2;
        setPadding(0, gap / 2, 0, gap / 2);

        iconView = new AppCompatImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
        iconParams.setMargins(0, 0, gap, 0);
        addView(iconView, iconParams);

        addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setIcon(@DrawableRes int resId) {
        iconView.setImageResource(resId);
    }

    /**
     * Shows the strings with these ids, one per line, in list order. Icon tags such as
     * "<ic_coins>" in them become images of the label's text size.
     */
    public void setLabels(ArrayList<Integer> labels) {
        List<String> lines = new ArrayList<>();
        if (labels != null) {
            for (Integer id : labels) {
                if (id != null && id != 0) {
                    lines.add(getContext().getString(id));
                }
            }
        }
        String text = TextUtils.join("\n", lines);
        labelView.setText(ResourceHelper.formSpannableString(getContext(), text, getTextSize(), 1.2f));
    }

    public void setLabel(CharSequence label) {
        labelView.setText(label);
    }

    /**
     * The label's text size in pixels, for sizing images put into the label.
     */
    public int getTextSize() {
        return Math.round(labelView.getTextSize());
    }
}
