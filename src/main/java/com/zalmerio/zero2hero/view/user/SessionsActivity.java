/*
 * Screen that lists the sessions from engine.allSessions() for the player to continue, view or
 * delete. onCreate binds the views, widens the side margins on tablets, and fills a vertical
 * RecyclerView through a SessionAdapter that calls back into this activity. A load tap selects the
 * session in the shared LifeEngine. It then resumes play or shows the status screen, depending on
 * whether the character is alive. A delete goes through a confirmation alert and removes the
 * session from the engine and the list; the screen closes once the list is empty.
 */
package com.zalmerio.zero2hero.view.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerio.trickygoblins.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.util.Visuals;
import com.zalmerio.zero2hero.view.base.activity.BaseActivity;
import com.zalmerio.zero2hero.view.game.StatusActivity;

import java.util.List;

public class SessionsActivity extends BaseActivity implements SessionAdapter.onItemClickListener {

    @BindView(com.zalmerio.zero2hero.R.id.session_recycler) RecyclerView sessionRecycler;
    @BindView(com.zalmerio.zero2hero.R.id.toolbar) View toolbar;
    @BindView(R.id.guideline_v_left) Guideline leftGuideline;
    @BindView(R.id.guideline_v_right) Guideline rightGuideline;

    private SessionAdapter sessionAdapter;
    private LifeEngine engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.zalmerio.zero2hero.R.layout.activity_sessions);
        ButterKnife.bind(this);
        if (Visuals.isTablet()){
            tuneForTablets();
        }

        titleText.setText(com.zalmerio.zero2hero.R.string.navigation_title_continue_game);
        engine = LifeEngine.getSharedEngine(this);
        List<Session> sessionList = engine.allSessions();
        sessionRecycler.setNestedScrollingEnabled(false);
        // setHasFixedSize(true) tells RecyclerView that adapter changes do not alter the
        // recycler's own size.
        sessionRecycler.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        sessionRecycler.setLayoutManager(linearLayoutManager);
        sessionAdapter = new SessionAdapter(this);
        // Data is set before the adapter is attached, because getItemCount reads the list
        // directly.
        sessionAdapter.setData(sessionList);
        sessionAdapter.setListener(this);
        sessionRecycler.setAdapter(sessionAdapter);
    }

    @Override
    public String name() {
        return "sessions";
    }

    private void tuneForTablets() {
        // Guidelines at 12% and 88% of the width leave a centred band of 76%.
        leftGuideline.setGuidelinePercent(0.12f);
        rightGuideline.setGuidelinePercent(0.88f);
    }

    private void openCharacterStatus() {
        Intent intent = new Intent(this, StatusActivity.class);
        startActivity(intent);
    }

    @Override
    public void onLoadClick(Session session) {
        // A true result from touchGuard() drops the tap.
        if (touchGuard()) return;

        // The session is loaded in both branches below.
        engine.loadSessionWithIdentifier(this, session.getIdentifier());
        if (!session.alive()) {
            // A finished session opens the status screen without finishing this activity.
            openCharacterStatus();
        } else {
            engine.setResumed(false);
            engine.resume(this);
            openGame(false);
            finish();
        }
    }

    @Override
    public void onDeleteClick(Session session, int position) {
        // The character's name fills the format placeholder in the delete message.
        String message = String.format(getString(com.zalmerio.zero2hero.R.string.alert_message_delete_session),
                session.getCharacter().getName());
        showAlert(getString(com.zalmerio.zero2hero.R.string.alert_title_delete_session), message,
                getString(com.zalmerio.zero2hero.R.string.button_title_delete), () -> {
                    engine.deleteSessionWithIdentifier(session.getIdentifier());
                    sessionAdapter.remove(session, position);
                    // Finishing at zero leaves no empty list on screen.
                    if (sessionAdapter.getItemCount() == 0) {
                        finish();
                    }
                }, true);
    }

    @Override
    protected void adjustForInsets(DisplayCutout cutout) {
        // Only the toolbar's top margin changes, and the horizontal safe insets become root
        // padding; for example, a 90px left inset pads the content 90px from the left edge.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        layoutParams.topMargin = cutout.getSafeInsetTop();
        toolbar.setLayoutParams(layoutParams);
        rootView.setPadding(cutout.getSafeInsetLeft(), 0, cutout.getSafeInsetRight(), 0);
    }
}
