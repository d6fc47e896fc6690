/*
 * A two-page pager that shows a session's status messages on page 0 and its event log on page 1.
 * setup stores the Session and takes two indicator views for the left and right pages. It also
 * adds a page-change listener that plays a swipe sound and moves the selected state, then installs
 * CustomPagerAdapter. The adapter's instantiateItem builds each page and registers local broadcast
 * receivers. Those receivers refresh the status page through statusUpdate or the log page through
 * processNewLog, and onResume reruns both silently.
 */
package com.zalmerio.zero2hero.view.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.model.Message;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.media.AudioManager;
import com.zalmerio.zero2hero.util.Visuals;

import java.util.ArrayList;
import java.util.List;

public class SessionInfoPager extends ViewPager {

    /**
     * Source of the status messages and the event log; setup assigns it before the adapter exists.
     */
    private Session session;

    private SessionInfoLayout sessionInfoLayout;
    private SessionInfoView sessionStatusView;
    private SessionInfoView sessionLogView;

    /**
     * Right indicator; processNewLog enables it when log entries arrive while page 0 is shown, and
     * disables it when the log is empty.
     */
    private View pagerRight;

    /**
     * Becomes true only once createLogView has run, so onResume does nothing until the log page
     * exists.
     */
    private boolean setup = false;
    /**
     * Lets the swipe sound play once per settle; it is reset when scrolling goes idle.
     */
    private boolean soundPlayed;

    public SessionInfoPager(Context context) {
        super(context);
    }

    public SessionInfoPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The adapter's pages read session, so this must run before the pages are built. Both
     * indicators start disabled, with the left one selected.
     */
    public void setup(Session session, View left, View right) {

        this.session = session;

        pagerRight = right;

        left.setEnabled(false);
        left.setSelected(true);
        right.setEnabled(false);
        right.setSelected(false);

        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // The flag stops the sound from repeating until the pager reaches IDLE again.
                if (state == SCROLL_STATE_SETTLING && !soundPlayed) {
                    soundPlayed = true;
                    AudioManager.getInstance(getContext()).playSwipeSound();
                }

                if (state == SCROLL_STATE_IDLE) {

                    soundPlayed = false;

                    // When idle, the visible page's indicator is disabled and selected and the
                    // other is deselected; the other one's enabled state is not touched.
                    boolean leftPage = getCurrentItem() == 0;
                    if (leftPage) {
                        left.setEnabled(false);
                        left.setSelected(true);
                        right.setSelected(false);
                    } else {
                        right.setEnabled(false);
                        left.setSelected(false);
                        right.setSelected(true);
                    }
                }
            }
        });

        // The adapter is set last, so the session and listener are in place before any page is
        // built.
        setAdapter(new CustomPagerAdapter());
    }

    /**
     * Drops messages flagged as notification-bar only. If none remain, the log is cleared, its
     * placeholder is shown and the right indicator is disabled. Otherwise the log sound plays
     * unless silent, and the log is replaced. Example: three entries, two of them notification-bar
     * only, give a one-line log.
     */
    private void processNewLog(final List newEntries, final boolean silent) {
        final List<Message> filteredMessages = new ArrayList<>();
        // The raw list is cast without a check; every element must be a Message, or the loop
        // throws ClassCastException.
        for (Message m : (List<Message>)newEntries) {
            if (!m.isNotificationBarOnly()) {
                filteredMessages.add(m);
            }
        }

        if (filteredMessages.isEmpty()) {
            sessionLogView.removeNotes();
            sessionLogView.showPlaceholder(true);
            pagerRight.setEnabled(false);
            return;
        }

        if (!silent) {
            AudioManager.getInstance(getContext()).playLogMessageSound();
        }

        sessionLogView.replaceNotes(filteredMessages);

        // The right indicator is enabled only while page 0 is current.
        if (getCurrentItem() == 0) {
            pagerRight.setEnabled(true);
        }
    }

    /**
     * Reloads both the status page and the event log, passing silent so that no log sound plays.
     */
    public void onResume() {

        if (!setup) {
            return;
        }

        statusUpdate(getContext());

        processNewLog(session.getEventLog(), true);
    }

    private BroadcastReceiver timingManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            statusUpdate(context);
        }
    };

    private BroadcastReceiver jobChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (session == null) {
                return;
            }

            statusUpdate(context);
        }
    };

    private BroadcastReceiver updateStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (session == null) {
                return;
            }

            statusUpdate(context);
        }
    };

    /**
     * Asks the session for GAME-type status messages and replaces the status page text with them.
     * The layout's placeholder is hidden only for a non-empty list.
     */
    private void statusUpdate(Context context) {
        List newMessages = session.statusMessagesWithType(
                context,
                Session.StatusMessagesType.GAME
        );

        sessionStatusView.replaceNotes(newMessages);

        if (newMessages == null || newMessages.isEmpty()) {
            return;
        }

        sessionInfoLayout.hidePlaceHolder();
    }

    private BroadcastReceiver updateEventLogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (session == null) {
                return;
            }

            processNewLog(session.getEventLog(), false);
        }
    };

    /**
     * Order matters: the placeholder and showingStatus must be set before configure, because
     * configure calls setNotes, which reads both.
     */
    private View createStatusView(final Context context) {
        sessionInfoLayout = new SessionInfoLayout(context);
        sessionStatusView = sessionInfoLayout.getStatusView();
        sessionStatusView.setPlaceholder(R.string.label_no_multipliers);
        sessionStatusView.setShowingStatus(true);
        sessionStatusView.configure();

        // Fills the page at once, then listens for job changes, status updates and purchase-timer
        // ticks; each of these calls statusUpdate.
        statusUpdate(context);

        LocalBroadcastManager.getInstance(context).registerReceiver(jobChangeReceiver, new IntentFilter("com.zalmerio.zero2hero.ACTION_CHANGE_JOB"));
        LocalBroadcastManager.getInstance(context).registerReceiver(updateStatusReceiver, new IntentFilter("com.zalmerio.zero2hero.ACTION_UPDATE_STATUS"));
        LocalBroadcastManager.getInstance(context).registerReceiver(timingManagerReceiver, new IntentFilter("com.zalmerio.zero2hero.ACTION_PURCHASE_TIMER_UPDATE"));

        return sessionInfoLayout;
    }

    /**
     * Copies the event log into a new list, treating a null log as empty. replaceNotes shows every
     * entry, then processNewLog replaces that with the filtered list or the placeholder.
     */
    private View createLogView(final Context context) {
        sessionLogView = new SessionInfoView(context);
        sessionLogView.setPlaceholder(R.string.label_no_events);
        sessionLogView.configure();

        List eventLog = session.getEventLog();

        List newMessages = new ArrayList<Message>();
        if (eventLog != null && !eventLog.isEmpty()) {
            newMessages.addAll(eventLog);
        }

        sessionLogView.replaceNotes(newMessages);
        processNewLog(newMessages, true);

        LocalBroadcastManager.getInstance(context).registerReceiver(updateEventLogReceiver, new IntentFilter("com.zalmerio.zero2hero.ACTION_UPDATE_EVENTS_LOG"));
        // Marks the pager as ready for onResume.
        setup = true;

        return sessionLogView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Side padding is 12% of the measured width on tablets and 5% otherwise, e.g. a 1000 px
        // width gives 120 px or 50 px on each side.
        int padding = (int)((Visuals.isTablet() ? 0.12f : 0.05f) * getMeasuredWidth());
        setPadding(padding, 0, padding, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Each receiver is unregistered once and then nulled, so a repeated detach skips it.
        Context ctx = getContext();
        if (ctx != null) {
            if (jobChangeReceiver != null) {
                LocalBroadcastManager.getInstance(ctx).unregisterReceiver(jobChangeReceiver);
                jobChangeReceiver = null;
            }

            if (updateStatusReceiver != null) {
                LocalBroadcastManager.getInstance(ctx).unregisterReceiver(updateStatusReceiver);
                updateStatusReceiver = null;
            }

            if (updateEventLogReceiver != null) {
                LocalBroadcastManager.getInstance(ctx).unregisterReceiver(updateEventLogReceiver);
                updateEventLogReceiver = null;
            }

            if (timingManagerReceiver != null) {
                LocalBroadcastManager.getInstance(ctx).unregisterReceiver(timingManagerReceiver);
                timingManagerReceiver = null;
            }
        }

        super.onDetachedFromWindow();
    }

    /**
     * ViewPager calls instantiateItem for each position, and the page view itself is returned as
     * the key, which is why isViewFromObject compares identity.
     */
    public class CustomPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup parent, int position) {

            final Context mContext = getContext();

            View itemView;
            if (position == 0) {
                itemView = createStatusView(mContext);
            } else {
                itemView = createLogView(mContext);
            }

            parent.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes only the view; the fields and receivers set up when it was built stay in
            // place.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Pages have no titles.
            return "";
        }
    }
}
