/*
 * Pages horizontally between two views, with a StatusBar first and a MessagesView second. setup
 * must run before the pages are built, because it stores the enable flag that is read as each
 * StatusBar is created and it installs a fresh adapter. Each instantiateItem creates a new page
 * and each destroyItem removes it, so a StatusBar's receivers live only while its page stays
 * attached.
 */
package com.zalmerio.zero2hero.view.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalmerio.zero2hero.media.AudioManager;

public class StatusBarPager extends ViewPager {

    private boolean statusButtonsEnabled;

    public StatusBarPager(Context context) {
        super(context);
    }

    public StatusBarPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Installing a new adapter means pages built afterwards use the new flag.
     */
    public void setup(boolean statButtonsEnabled) {
        this.statusButtonsEnabled = statButtonsEnabled;

        CustomPagerAdapter adapter = new CustomPagerAdapter();
        setAdapter(adapter);
    }

    /**
     * Plays the swipe sound, then moves to the status page with a smooth scroll.
     */
    public void openFirstPage() {
        AudioManager.getInstance(getContext()).playSwipeSound();
        setCurrentItem(0, true);
    }

    public void openSecondPage() {
        AudioManager.getInstance(getContext()).playSwipeSound();
        setCurrentItem(1, true);
    }


    /**
     * An inner class, so it can read the pager's context and enable flag; any position other than
     * 0 yields the messages view.
     */
    public class CustomPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = getContext();

            View view;

            if (position == 0) {
                view = createStatusBar(context);
            } else {
                view = createMessagesView(context);
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages act as their own keys, because instantiateItem returns the added view itself.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

    private View createStatusBar(Context context) {
        StatusBar statusBar = new StatusBar(context);
        statusBar.setProgressEnabled(statusButtonsEnabled);
        return statusBar;
    }

    private View createMessagesView(Context context) {
        MessagesView messagesView = new MessagesView(context);
        messagesView.setParentPager(this);
        return messagesView;
    }

    /**
     * The parent must supply MarginLayoutParams or the cast throws; the pager is pushed below the
     * cutout by its safe top inset.
     */
    public void adjustForInsets(DisplayCutout displayCutout) {
        ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
        layoutParams.topMargin = displayCutout.getSafeInsetTop();
        setLayoutParams(layoutParams);
    }
}
