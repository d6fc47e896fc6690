/*
 * Binds the pager and tab layout fields of MessagesView and wires both back controls to
 * onBackButton, then undoes all of this on unbind. The click listeners are ButterKnife debouncing
 * listeners, which ignore a second click arriving before the main thread has processed the first.
 */
package com.zalmerio.zero2hero.view.game;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.zalmerio.zero2hero.R;

public class MessagesView_ViewBinding implements Unbinder {
    private MessagesView target;

    private View statusBackButton;
    private View statusBackTapArea;

    @UiThread
    public MessagesView_ViewBinding(MessagesView target) {
        this(target, target);
    }

    @UiThread
    public MessagesView_ViewBinding(MessagesView target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has the wrong type.
        target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.status_back_button, "method 'onBackButton'");
        // Views are kept so unbind can remove their listeners.
        statusBackButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.status_back_tap_area, "method 'onBackButton'");
        statusBackTapArea = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackButton();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MessagesView target = this.target;
        // Unbinding twice throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pager = null;
        target.tabLayout = null;

        // Clearing listeners stops clicks from reaching the view after unbind.
        statusBackButton.setOnClickListener(null);
        statusBackButton = null;
        statusBackTapArea.setOnClickListener(null);
        statusBackTapArea = null;
    }
}
