package com.zalmerio.zero2hero.view.base.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Full-screen base of every screen: status and navigation bars stay hidden (sticky immersive) and
 * are hidden again whenever the window regains focus. name() is the screen's token for the
 * [screen] placeholder in expressions (ExpressionParser).
 */
public abstract class ImmersiveActivity extends AppCompatActivity {

    /**
     * The layout flags are kept in both states, so showing the bars does not move the content.
     */
    private static final int LAYOUT_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    private static final int IMMERSIVE_FLAGS = LAYOUT_FLAGS
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * The value that replaces [screen] in expressions, for example "main" or "settings".
     */
    public abstract String name();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content may reach into a display cutout; BaseActivityKt pads the root by the cutout's
        // safe insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A closed dialog or a pulled-down shade gives the focus back; the bars go away again.
        if (hasFocus) {
            hideSystemUi();
        }
    }

    /**
     * Hides the status and navigation bars. A swipe from an edge shows them for a moment.
     */
    @SuppressWarnings("deprecation")
    public void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
    }

    /**
     * Shows the bars, e.g. while the keyboard is up. They stay until hideSystemUi() or the next
     * focus gain.
     */
    @SuppressWarnings("deprecation")
    public void showSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(LAYOUT_FLAGS);
    }
}
