/*
 * Connects an AchievementItem to its inflated views. The constructor looks up the text, image and
 * upgrade views by id, stores them in the item's fields and routes upgrade clicks to
 * onUpgradeClick, and unbind reverses all of it. A required view that is missing or of the wrong
 * type makes the lookup throw during construction.
 */
package com.zalmerio.zero2hero.view.status;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;

public class AchievementItem_ViewBinding implements Unbinder {
    private AchievementItem target;

    private View upgradeClickView;

    @UiThread
    public AchievementItem_ViewBinding(AchievementItem target) {
        // The item itself is used as the view tree to search.
        this(target, target);
    }

    @UiThread
    public AchievementItem_ViewBinding(final AchievementItem target, View source) {
        this.target = target;

        View view;
        target.achievementText = Utils.findRequiredViewAsType(source, R.id.achievement_text, "field 'achievementText'", TextView.class);
        target.achievementImage = Utils.findRequiredViewAsType(source, R.id.achievement_image, "field 'achievementImage'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.upgrade_view, "field 'updateImage' and method 'onUpgradeClick'");
        target.updateImage = Utils.castView(view, R.id.upgrade_view, "field 'updateImage'", ImageView.class);
        upgradeClickView = view;
        // The debouncing listener drops rapid repeat taps before they reach onUpgradeClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onUpgradeClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AchievementItem target = this.target;
        // Unbinding twice throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.achievementText = null;
        target.achievementImage = null;
        target.updateImage = null;

        upgradeClickView.setOnClickListener(null);
        upgradeClickView = null;
    }
}
