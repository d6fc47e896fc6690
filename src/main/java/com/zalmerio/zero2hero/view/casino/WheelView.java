/*
 * Draws a wheel and animates a ball landing at the angle for a given number. rotateToNumber builds
 * a fresh ball area, which is a narrow column holding the ball image, and looks up the target
 * angle. It then either spins the wheel and throws the ball, or jumps the ball area straight to
 * the angle. The ball path is a chain of 700 ms half-turn RotateAnimations on the ball area: each
 * step's end listener calls throwBall again, and the fields areaAngle and ballSpinParts carry the
 * position and step count between steps. The delegate hears rotationDidEnd when the wheel spin or
 * the instant jump is done.
 */
package com.zalmerio.zero2hero.view.casino;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.media.AudioManager;
import com.zalmerio.zero2hero.util.EmptyAnimatorListener;

public class WheelView extends ConstraintLayout {

    //region Bindings
    @BindView(R.id.wheel)
    FrameLayout wheel;
    //endregion

    //region Static variables
    private static float kBallSpinPart = (float)Math.PI;
    //endregion

    //region Public members
    private WheelViewControllerDelegate delegate;
    //endregion

    //region Private members
    private float wheelAngle;
    /**
     * Rotation in radians that the ball area has reached so far; each half-turn step starts from
     * it and adds π, so after four steps it is 4π.
     */
    private float areaAngle;
    /**
     * Target angle in radians for the requested number; above π the ball makes one extra half-turn
     * before its last partial turn.
     */
    private float finalAngleRad;
    /**
     * Number of half-turn steps started; throwBall drops the ball at 0 and switches to the final
     * approach at 4.
     */
    private int ballSpinParts;

    /**
     * The ball image inside the current ball area; its own TranslateAnimations move it down while
     * the area rotates.
     */
    private View ballView;
    /**
     * Current ball area, replaced on every rotateToNumber call.
     */
    private View ballAreaView;
    //endregion

    public WheelView(Context context) {
        super(context);
        // Every constructor ends in init, so the layout is inflated and the wheel bound however
        // the view is created.
        init();
    }

    public WheelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    //region initialize methods
    private void init() {
        // Inflates into this view first, because ButterKnife.bind needs the wheel child to exist.
        inflate(getContext(), R.layout.wheel_view, this);
        ButterKnife.bind(this, this);
    }

    /**
     * Sizes come from the current width and height, so this must run after layout; before it every
     * size is zero. Example with a 740 × 740 view: ball size 20, column x = 370 - 10 = 360, column
     * height 370, ball placed 74 px from the column top.
     */
    private View createBallAreaView() {
        float ballSize = getWidth() / 37f;

        FrameLayout ballArea = new FrameLayout(getContext());
        ballArea.setX((int)(getWidth() / 2 - ballSize / 2f));
        ballArea.setY(0);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams((int)ballSize, getHeight() / 2);
        ballArea.setLayoutParams(layoutParams);

        ImageView ball = new ImageView(getContext());
        ball.setImageResource(R.drawable.ball);
        ball.setY(getHeight() / 10f);

        ballView = ball;
        ballArea.addView(ballView, (int)ballSize, (int)ballSize);

        return ballArea;
    }
    //endregion

    //region Public methods
    public void rotateToNumber(int number, boolean animated) {
        // Drops the previous ball area so repeated calls do not leave several balls on the wheel.
        wheel.removeView(ballAreaView);
        ballAreaView = createBallAreaView();
        wheel.addView(ballAreaView);

        // Radians, converted with Math.toDegrees wherever an animation needs degrees.
        finalAngleRad = Bet.Companion.wheelAngleForNumber(number);

        // Reset so throwBall starts with the drop animation.
        ballSpinParts = 0;

        if (animated) {
            // Both angles restart at zero so the spin and the half-turn chain begin from a known
            // position.
            wheelAngle = 0;
            areaAngle = 0;

            spinWheel();

            // The longer sound goes with the extra half-turn taken when the target is above π.
            if (finalAngleRad > Math.PI) {
                AudioManager.getInstance(getContext()).playRouletteFullSound();
            } else {
                AudioManager.getInstance(getContext()).playRouletteSound();
            }

            throwBall();
        } else {
            // Zero duration with fill-after leaves the ball area rotated to the target angle at
            // once, with no spin or sound.
            RotateAnimation animation = new RotateAnimation(0, (float)Math.toDegrees(finalAngleRad),
                    getWidth() / 2f, getHeight() / 2f);
            animation.setDuration(0);
            animation.setFillEnabled(true);
            animation.setFillAfter(true);
            ballAreaView.startAnimation(animation);

            // Told immediately here; in the animated case the delegate is told when the wheel spin
            // ends.
            if (delegate != null) {
                delegate.rotationDidEnd();
            }
        }
    }
    //endregion

    //region Private methods
    private void spinWheel() {
        // Resets rotation so every spin covers the same distance.
        wheel.setRotation(0);

        // With wheelAngle 0, as rotateToNumber sets it, the target is toDegrees(-π/2) × 6 = -540°,
        // one and a half turns counterclockwise over 6 s.
        ObjectAnimator animator = ObjectAnimator.ofFloat(wheel, "rotation", (float)Math
                .toDegrees(wheelAngle - (float)Math.PI / 2f) * 6f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(6000);
        animator.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Fires after 6000 ms; with a target angle up to 2π the ball chain ends by 2800 +
                // 700 + 1050 = 4550 ms, before this.
                if (delegate != null) {
                    delegate.rotationDidEnd();
                }
            }
        });
        animator.start();
    }


    private void throwBall() {
        final boolean angleIsGreaterThanPi = finalAngleRad > Math.PI;
        float adjustedAngle = finalAngleRad;
        // Above π, one half-turn is taken off the final partial turn and run as an extra 700 ms
        // half-turn instead; 3π/2 becomes π/2.
        if (angleIsGreaterThanPi) {
            adjustedAngle -= Math.PI;
        }
        final float angle = adjustedAngle;

        // Keeps the final turn at half-turn speed: π/2 radians gives 700/π × π/2 = 350 ms.
        final long finalDuration = (long)((700 / kBallSpinPart) * angle);

        final float yDelta = getHeight() / 10f;

        // Only the first call drops the ball: down height/10 over 3500 ms, then on to height/6
        // over 200 ms, running under the area rotation.
        if (ballSpinParts == 0) {
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, yDelta);
            animation.setDuration(3500);
            animation.setInterpolator(new LinearInterpolator());
            animation.setFillEnabled(true);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Starts at yDelta so the second step continues from where fill-after left the
                    // first.
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, yDelta, getHeight() / 6f);
                    translateAnimation.setDuration(200);
                    translateAnimation.setInterpolator(new LinearInterpolator());
                    translateAnimation.setFillEnabled(true);
                    translateAnimation.setFillAfter(true);

                    ballView.startAnimation(translateAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            ballView.startAnimation(animation);
        }

        // Four half-turns (2π, 2800 ms) are done; what follows is the last approach, after which
        // the chain stops.
        if (ballSpinParts == 4) {
            if (angleIsGreaterThanPi) {
                RotateAnimation animation = new RotateAnimation((int)Math.toDegrees(areaAngle),
                        (int)Math.toDegrees(areaAngle + kBallSpinPart), getWidth() / 2, getHeight() / 2);
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(700);
                animation.setFillEnabled(true);
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Updated at start so finalAnimation begins from the angle this half-turn
                        // ends at.
                        areaAngle += kBallSpinPart;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        finalAnimation(angleIsGreaterThanPi, finalDuration, angle);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                ballAreaView.startAnimation(animation);
            } else {
                finalAnimation(angleIsGreaterThanPi, finalDuration, angle);
            }

            return;
        }

        // Regular half-turn step from the angle reached so far.
        RotateAnimation animation = new RotateAnimation((float)Math.toDegrees(areaAngle),
                (float)Math.toDegrees(areaAngle + kBallSpinPart), getWidth() / 2f, getHeight() / 2f);
        animation.setDuration(700);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Advanced at start, before the next throwBall reads them in onAnimationEnd; the
                // running animation has already captured its own angles.
                areaAngle += kBallSpinPart;
                ballSpinParts++;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Calling back through the listener keeps the steps strictly one after another.
                throwBall();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        ballAreaView.startAnimation(animation);
    }

    /**
     * Last partial turn from areaAngle by angle; after the extra half-turn the duration is
     * stretched 1.5 times, so 350 ms becomes 525 ms. The end position is 4π + angle, or 5π + angle
     * for targets above π, and both equal the target modulo 2π (3π/2 ends at 5.5π).
     */
    private void finalAnimation(boolean angleIsGreaterThanPi, long finalDuration, final float angle) {
        long duration = finalDuration;
        if (angleIsGreaterThanPi) {
            duration *= 1.5;
        }

        RotateAnimation animation = new RotateAnimation((float)Math.toDegrees(areaAngle),
                (float)Math.toDegrees(areaAngle + angle), getWidth() / 2, getHeight() / 2);
        animation.setDuration(duration);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());

        ballAreaView.startAnimation(animation);
    }

    /**
     * May be null; every call site checks before notifying.
     */
    public void setDelegate(WheelViewControllerDelegate delegate) {
        this.delegate = delegate;
    }
    //endregion

    public interface WheelViewControllerDelegate {
        void rotationDidEnd();
    }
}
