/*
 * Wraps a static placeholder text and a SessionInfoView, both inflated from session_info_layout
 * together with a ScrollView. Callers fill the info view through getStatusView and call
 * hidePlaceHolder once there is content. That call hides the placeholder and shows the scroll
 * view.
 */
package com.zalmerio.zero2hero.view.game;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerio.zero2hero.R;

public class SessionInfoLayout extends FrameLayout {
    @BindView(R.id.staticview)
    SessionInfoViewStatic viewStatic;

    @BindView(R.id.scroll)
    ScrollView scrollView;

    @BindView(R.id.info_view)
    SessionInfoView sessionInfoView;

    public SessionInfoLayout(Context context) {
        super(context);
        init();
    }

    public SessionInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SessionInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SessionInfoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.session_info_layout, this);

        // Binding must come after inflate, because the fields are looked up among the children
        // that inflate just added.
        ButterKnife.bind(this, this);

        // Removes the ScrollingMovementMethod that SessionInfoView installs in its own init, so
        // this text view no longer scrolls its content itself.
        sessionInfoView.setMovementMethod(null);
    }

    public SessionInfoView getStatusView() {
        return sessionInfoView;
    }

    /**
     * Nothing in this class makes the placeholder visible again after this call.
     */
    public void hidePlaceHolder() {
        viewStatic.setVisibility(GONE);
        scrollView.setVisibility(VISIBLE);
    }
}
