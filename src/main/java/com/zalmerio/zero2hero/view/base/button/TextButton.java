/*
 * Constraint layout that wraps one label and acts as a pressable button. It styles the label from
 * XML attributes (color, font, size, text) and scales itself down on press and back up on release
 * or cancel. A click plays a sound, and changing the enabled state recolors the label. Each
 * measure pass derives a drop shadow from the current text size.
 */
package com.zalmerio.zero2hero.view.base.button;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.media.AudioManager;

public class TextButton extends ConstraintLayout {

    /**
     * Public because an enclosing ShadowedTextButton sets this label's text and size directly.
     */
    @BindView(R.id.label)
    public AppCompatTextView label;

    /**
     * These colors are filled in by the bind call in init.
     */
    @BindColor(R.color.white)
    int enabledColor;

    @BindColor(R.color.text_disabled)
    int disabledColor;

    @BindColor(R.color.text_shadow)
    int shadowColor;

    private Animator scaleDownAnimator;
    private Animator scaleUpAnimator;

    public TextButton(Context context) {
        super(context);
        init(context, null);
    }

    public TextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(getContext(), R.layout.button_text, this);
        ButterKnife.bind(this, this);

        // Indexes used: 2 text color (white when unset), 0 font resource, 3 text size, 1 text.
        // Font, size and text are applied only when the attribute is present, so the layout's own
        // values otherwise remain.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.TextButton);

        try {
            int color = array.getColor(2, getResources().getColor(R.color.white));
            label.setTextColor(color);

            if (array.hasValue(0)) {
                // The -1 fallback is never used, because hasValue(0) was already checked.
                Typeface typeface = ResourcesCompat.getFont(context, array.getResourceId(0, -1));
                label.setTypeface(typeface);
            }

            if (array.hasValue(3)) {
                // getDimension returns pixels, which is why the size is applied in
                // COMPLEX_UNIT_PX.
                float textSize = array.getDimension(3, -1);
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            if (array.hasValue(1)) {
                String text = array.getString(1);
                label.setText(text);
            }

        } finally {
            array.recycle();
        }

        scaleDownAnimator = AnimatorInflater.loadAnimator(context, R.animator.button_scale_down);
        scaleDownAnimator.setTarget(this);

        scaleUpAnimator = AnimatorInflater.loadAnimator(context, R.animator.button_scale_up);
        scaleUpAnimator.setTarget(this);

        // The listener returns false so clicks still reach normal handling. Cancel restores the
        // scale just as a release does.
        setOnTouchListener((v, event) -> {

            if (TextButton.this.isEnabled()) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        scaleDownAnimator.start();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        scaleUpAnimator.start();
                        break;
                }
            } else {
                return false;
            }

            return false;
        });
    }

    @Override
    public boolean performClick() {
        AudioManager.getInstance(getContext()).playClickSound();
        return super.performClick();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // After this call the color from attribute 2 is replaced: enabling sets the bound white,
        // not the attribute color.
        label.setTextColor(enabled ? enabledColor : disabledColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The shadow radius is a tenth of the text size, dx is 1 px and dy a twelfth; 36 px text
        // gives radius 3.6 and dy 3. Recomputing on each measure keeps the shadow in step with
        // sizes set later, for example by ShadowedTextButton.
        float textSize = label.getTextSize();
        label.setShadowLayer(textSize/10, 1, textSize/12, shadowColor);
    }
}
