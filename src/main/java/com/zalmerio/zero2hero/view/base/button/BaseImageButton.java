/*
 * Image view that acts as a pressable button: a press plays a shrink animation on the view itself,
 * a release plays a grow animation, and each click plays a sound through the shared audio manager
 * before normal click handling runs. All three constructors call the same setup routine, so every
 * instance has both animators and the touch listener.
 */
package com.zalmerio.zero2hero.view.base.button;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.media.AudioManager;

public class BaseImageButton extends AppCompatImageView {

    /**
     * Each animator is loaded once per instance and aimed at this view; the touch listener only
     * restarts it.
     */
    private Animator scaleDownAnimator;
    private Animator scaleUpAnimator;

    public BaseImageButton(Context context) {
        super(context);
        init(context);
    }

    public BaseImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        scaleDownAnimator = AnimatorInflater.loadAnimator(context, R.animator.button_scale_down);
        scaleDownAnimator.setTarget(this);

        scaleUpAnimator = AnimatorInflater.loadAnimator(context, R.animator.button_scale_up);
        scaleUpAnimator.setTarget(this);

        // The listener returns false in every branch, so the event still reaches the view's own
        // touch handling and clicks keep firing. Only an enabled view animates.
        setOnTouchListener((v, event) -> {

            if (BaseImageButton.this.isEnabled()) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        scaleDownAnimator.start();
                        break;
                    case MotionEvent.ACTION_UP:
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
        // The sound plays before super.performClick, which runs any attached click listener.
        AudioManager.getInstance(getContext()).playClickSound();
        return super.performClick();
    }
}
