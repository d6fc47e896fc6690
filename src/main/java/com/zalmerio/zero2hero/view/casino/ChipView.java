/*
 * Draws a chip as a standalone view: every constructor inflates the chip layout into itself and
 * binds the image and denomination views, which the setters then fill.
 */
package com.zalmerio.zero2hero.view.casino;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerio.zero2hero.R;

public class ChipView extends ConstraintLayout {

    @BindView(R.id.chip)
    ImageView chipImage;

    @BindView(R.id.denom)
    TextView denomText;

    public ChipView(Context context) {
        super(context);
        init();
    }

    public ChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.chip, this);
        ButterKnife.bind(this, this);
    }

    public void setImageResource(int resId) {
        chipImage.setImageResource(resId);
    }

    public void setDenomination(int value) {
        denomText.setText(String.valueOf(value));
    }

    public void setCenter(final Point point) {
        if (point == null) return;
        // Places the view so that its centre sits on the point, using integer halves: an
        // 81-pixel-wide chip at x 200 gets a left edge of 160. Before layout the size is 0, so the
        // top-left corner lands on the point instead.
        setX(point.x - getWidth() / 2);
        setY(point.y - getHeight() / 2);
    }

}
