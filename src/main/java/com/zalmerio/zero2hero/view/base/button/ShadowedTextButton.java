/*
 * Relative layout that places a TextButton and a separate shadow image. Four animators shrink both
 * on press and grow both on release or cancel. XML attributes supply the label text, the inner
 * button's background and the shadow image. Each measure pass sets the scaling pivots and sizes
 * the label to 45% of the inner button's height.
 */
package com.zalmerio.zero2hero.view.base.button;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.media.AudioManager;

public class ShadowedTextButton extends RelativeLayout {

    /**
     * Public so callers can reach the inner TextButton and its label directly.
     */
    @BindView(io.presage.R.id.text)
    public TextButton textView;

    @BindView(R.id.shadow)
    ImageView shadowView;

    private Animator scaleDownAnimator;
    private Animator scaleUpAnimator;
    private Animator shadowScaleDownAnimator;
    private Animator shadowScaleUpAnimator;

    public ShadowedTextButton(Context context) {
        super(context);
        init(null);
    }

    public ShadowedTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ShadowedTextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public ShadowedTextButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.button_shadowed, this);
        ButterKnife.bind(this, this);
        Context context = getContext();

        // Indexes used: 3 label text, 0 background for the inner button, 2 shadow drawable. Index
        // 1 is not read here.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ShadowedTextButton);

        try {
            String text = array.getString(3);
            textView.label.setText(text);

            Drawable background = array.getDrawable(0);
            textView.setBackground(background);

            Drawable shadowDrawable = array.getDrawable(2);
            shadowView.setImageDrawable(shadowDrawable);
        } finally {
            array.recycle();
        }

        // An Animator has a single target, so the same two animator resources are loaded twice:
        // once for the button and once for the shadow.
        scaleDownAnimator = AnimatorInflater.loadAnimator(context, R.animator.button_scale_down);
        scaleDownAnimator.setTarget(textView);

        scaleUpAnimator = AnimatorInflater.loadAnimator(context, R.animator.button_scale_up);
        scaleUpAnimator.setTarget(textView);

        shadowScaleDownAnimator = AnimatorInflater.loadAnimator(context, R.animator.button_scale_down);
        shadowScaleDownAnimator.setTarget(shadowView);

        shadowScaleUpAnimator = AnimatorInflater.loadAnimator(context, R.animator.button_scale_up);
        shadowScaleUpAnimator.setTarget(shadowView);

        // The listener returns false so the event carries on to normal handling and clicks still
        // fire. Handling cancel as well as release means an aborted press does not leave the views
        // shrunk.
        setOnTouchListener((v, event) -> {

            if (ShadowedTextButton.this.isEnabled()) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        scaleDownAnimator.start();
                        shadowScaleDownAnimator.start();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        scaleUpAnimator.start();
                        shadowScaleUpAnimator.start();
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
        // The sound plays before super.performClick runs any click listener.
        AudioManager.getInstance(getContext()).playClickSound();
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Pivots are recomputed on each measure so they follow size changes. The button scales
        // about its bottom center and the shadow about its top center.
        textView.setPivotY(textView.getMeasuredHeight());
        textView.setPivotX(textView.getMeasuredWidth()/2);
        shadowView.setPivotY(0);
        shadowView.setPivotX(shadowView.getMeasuredWidth()/2);
        // The label size is 45% of the inner button's measured height in pixels, so an 80 px tall
        // button gets 36 px text.
        textView.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getMeasuredHeight() * 0.45f);

    }

    @Override
    public void setEnabled(boolean enabled) {
        // Passing the state to the inner TextButton lets its own setEnabled switch the label to
        // the disabled color.
        super.setEnabled(enabled);
        textView.setEnabled(enabled);
    }
}
