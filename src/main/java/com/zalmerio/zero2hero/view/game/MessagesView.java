/*
 * Shows the session's event log as ViewPager pages, newest first, and pages automatically toward
 * messages not yet seen. The log enters through processNewLog on creation and whenever a local
 * broadcast with the update action arrives; it fills dataSource, which MessagesPagerAdapter reads
 * to build MessagePageView pages. The last seen message is stored in the session settings as a
 * timestamp string. Page selection moves it forward and the back button sets it to the newest
 * message. A Handler runnable advances to the next unseen message every 10 seconds until none is
 * left, and touching the pager cancels it.
 */
package com.zalmerio.zero2hero.view.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.Message;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.manager.tutorial.TutorialManager;
import com.zalmerio.zero2hero.media.AudioManager;
import com.zalmerio.zero2hero.util.Visuals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessagesView extends RelativeLayout implements ViewPager.OnPageChangeListener {

    @BindView(R.id.pager)
    ViewPager pager;

    @BindView(R.id.tabs)
    TabLayout tabLayout;

    /**
     * True when hosted by GameActivityKt; there, new-message behavior depends on the tutorial
     * state.
     */
    boolean isGameScreen;

    /**
     * The pending auto-advance runnable, kept so it can be removed from the Handler.
     */
    private Runnable scrollToken = null;
    private MessagesPagerAdapter adapter;

    private LifeEngine engine;
    private StatusBarPager parentPager;

    /**
     * Copy of the log sorted newest first; the adapter reads it directly.
     */
    List<Message> dataSource;

    private BroadcastReceiver updateEventLogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored while no session is open.
            if (engine.getSession() == null) return;
            processNewLog(engine.getSession().getEventLog());
        }
    };

    public MessagesView(Context context) {
        super(context);
        init();
    }

    public MessagesView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessagesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MessagesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    //region init
    private void init() {
        inflate(getContext(), R.layout.messages_view, this);
        ButterKnife.bind(this, this);
        isGameScreen = getContext() instanceof GameActivityKt;

        engine = LifeEngine.getSharedEngine(getContext());
        // Without a session the view stays empty: no adapter, no list and no broadcast receiver
        // are set up.
        if (engine.getSession() == null) return;

        adapter = new MessagesPagerAdapter(this);

        pager.setAdapter(adapter);
        // Any touch stops auto-advancing; returning false leaves the event to the pager, so
        // swiping still works.
        pager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                cancelAutoScroll();
                return false;
            }
        });

        // Created empty before processNewLog, so its check for earlier messages fails on first
        // load and no page switch or sound happens.
        dataSource = new ArrayList<>();
        pager.addOnPageChangeListener(this);
        processNewLog(engine.getSession().getEventLog());

        // Unregistered in onDetachedFromWindow.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(updateEventLogReceiver,
                new IntentFilter("com.zalmerio.zero2hero.ACTION_UPDATE_EVENTS_LOG"));
    }

    /**
     * Leaves scrollToken set; enableAutoScroll replaces it.
     */
    private void cancelAutoScroll() {
        if (scrollToken != null) {
            getHandler().removeCallbacks(scrollToken);
        }
    }

    private void enableAutoScroll() {
        // getHandler returns null while the view is not attached, so no auto-advance is scheduled
        // then.
        if (getHandler() == null) return;

        if (scrollToken != null) {
            try {
                getHandler().removeCallbacks(scrollToken);
            } catch (Exception exp) {
            }
            scrollToken = null;
        }

        // Re-arms itself only while selectNext finds a message, so the chain stops once everything
        // is seen.
        scrollToken = new Runnable() {
            @Override
            public void run() {
                if (selectNext()) {
                    enableAutoScroll();
                }
            }
        };
        getHandler().postDelayed(scrollToken, 10000);
    }

    private void processNewLog(List<Message> log) {
        if (dataSource == null) dataSource = new ArrayList<>();

        // An empty log clears the pages and schedules no auto-advance.
        if (log == null || log.size() == 0) {
            // empty case
            dataSource.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        // Force open game log page when the log changes, unless the tutorial is running on the game screen
        if (!isGameScreen || TutorialManager.getSharedManager(getContext()).isFreeGame()) {
            // Only when messages were already shown, so the first fill neither plays a sound nor
            // switches pages; parentPager must be set by then.
            if (dataSource != null && !dataSource.isEmpty()) {
                AudioManager.getInstance(getContext()).playLogMessageSound();
                parentPager.openSecondPage();
            }
        }

        dataSource.clear();
        dataSource.addAll(log);

        // Descending by timestamp: 5, 9, 7 becomes 9, 7, 5.
        Collections.sort(dataSource, (message, t1) -> t1.getTimestamp()
                .compareTo(message.getTimestamp()));
        adapter.notifyDataSetChanged();
        // Setting the adapter again makes the pager rebuild every page.
        pager.setAdapter(adapter);
        selectNext();
        // On the game screen auto-advance starts only when TutorialManager reports a free game and
        // the list is not empty; elsewhere it always starts.
        if (isGameScreen) {
            if (!TutorialManager.getSharedManager(getContext()).isFreeGame()) return;
            if (dataSource == null || dataSource.isEmpty()) return;
        }
        enableAutoScroll();
    }

    /**
     * Picks the oldest message newer than the last seen one and scrolls to it. The scan runs from
     * the end of the newest-first list, so with timestamps 9, 7, 5 and last seen 5 it skips index
     * 2 and picks index 1 (timestamp 7). With nothing stored it picks the oldest; with nothing
     * newer it calls onBackButton and returns false.
     */
    boolean selectNext() {
        if (dataSource == null || dataSource.size() == 0)
            return false;

        Session session = engine.getSession();
        if (session == null) return false;

        String lastEventMessageId = session.getSettings().getLastEventMessageId();
        int index = -1;
        if (lastEventMessageId != null) {
            // The setting holds a decimal timestamp; parseLong throws on anything else.
            long lastTimestamp = Long.parseLong(lastEventMessageId);
            for (int i = dataSource.size() - 1; i >= 0; i--) {
                if (dataSource.get(i).getTimestamp() > lastTimestamp) {
                    index = i;
                    break;
                }
            }
        } else {
            index = dataSource.size() - 1;
        }

        if (index != -1) {
            // Marks the target seen before scrolling; onPageSelected repeats this without effect,
            // since updates only move forward.
            updateCurrentMessageId(dataSource.get(index));

            pager.setCurrentItem(index, true);

            return true;
        } else {
            onBackButton();
        }

        return false;
    }
    //endregion

    //region Binding

    @SuppressWarnings("unused")
    @OnClick({R.id.status_back_button, R.id.status_back_tap_area})
    public void onBackButton() {
        // Also reached from selectNext when nothing is unseen, so the click sound plays then too.
        AudioManager.getInstance(getContext()).playClickSound();

        if (dataSource.size() > 0) {
            // Index 0 is the newest after sorting, so everything counts as seen until a newer
            // message arrives.
            Message lastMessage = dataSource.get(0);
            Session session = engine.getSession();
            if (session != null) {
                session.getSettings().setLastEventMessageId(lastMessage.getTimestamp().toString());
            }
        }

        if (parentPager != null) {
            parentPager.openFirstPage();
        }
    }
    //endregion

    //region Public methods
    public void setParentPager(StatusBarPager parentPager) {
        this.parentPager = parentPager;
    }
    //endregion

    //region Private methods
    View createView(Context context, int position) {
        // Page height follows this view's current height.
        MessagePageView messagePageView = new MessagePageView(context);
        messagePageView.setHeight(getHeight());
        messagePageView.setPlaceholder(R.string.label_no_events);
        // Placeholder first; setNotes replaces it unless the message text is empty.
        messagePageView.configure();
        //noinspection WrongConstant
        int messageFontSize = (int)Visuals.getFontSize(1);
        SpannableStringBuilder s = dataSource.get(position).attributedString(context, messageFontSize);
        messagePageView.setNotes(s);

        return messagePageView;
    }
    //endregion

    //region LifeCycle
    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending runnable before the view leaves the window.
        cancelAutoScroll();
        Context context = getContext();
        if (context != null && updateEventLogReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(updateEventLogReceiver);
            // Nulled so a second detach does not unregister again.
            updateEventLogReceiver = null;
        }
        super.onDetachedFromWindow();
    }
    //endregion

    //region ViewPager callbacks
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Only moves the stored id forward: with 7 stored, a message at 5 leaves it unchanged and one
     * at 9 replaces it.
     */
    public void updateCurrentMessageId(Message message){
        Session session = engine.getSession();
        if (session == null) return;

        String lastEventMessageId = session.getSettings().getLastEventMessageId();
        if (lastEventMessageId == null || Long.parseLong(lastEventMessageId) < message
                .getTimestamp()) {
            session.getSettings().setLastEventMessageId(message.getTimestamp().toString());
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Skips a selected index past the end of the list.
        if (dataSource.size() > position) {
            updateCurrentMessageId(dataSource.get(position));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    //endregion
}
