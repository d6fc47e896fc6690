/*
 * A TabLayout with five fixed titled tabs whose custom views show a separator and white text when
 * selected, and white_40 text when not. A user selection plays a click sound and reports the tab
 * position to the delegate. selectTab changes the selection without notifying the delegate: it
 * tags the tab, and the selection listener clears the tag instead of calling the delegate.
 */
package com.zalmerio.zero2hero.view.status;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

public class TitlesTabView extends TabLayout {

    Integer index;

    public interface TitlesTabDelegate {
        void tabDidSetWithIndex(Integer index);
    }

    TitlesTabDelegate delegate;

    public TitlesTabView(Context context) {
        super(context);
        init(context);
    }

    public TitlesTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TitlesTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        // List order fixes the positions reported to the delegate: portrait 0, goals 1,
        // achievements 2, budget 3, events 4.
        List<Integer> titles = new ArrayList<Integer>() {{
            add(R.string.label_portrait);
            add(R.string.label_goals);
            add(R.string.label_achievements);
            add(R.string.label_budget);
            add(R.string.label_events);
        }};

        index = 0;
        for (Integer title: titles) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent; the tab attaches the view through setCustomView.
            View v = vi.inflate(R.layout.tab_selected, null, false);

            TextView textView = v.findViewById(R.id.text);
            textView.setText(title);

            Tab tab = newTab();
            tab.setCustomView(v);
            addTab(tab);
        }

        // TabLayout selects the first added tab before this listener exists, so the selected look
        // of tab 0 is applied by hand at the end of init.
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                // The click sound also plays for silent selections made through selectTab.
                AudioManager.getInstance(getContext()).playClickSound();
                tab.getCustomView().findViewById(R.id.separator).setVisibility(VISIBLE);
                ((TextView) tab.getCustomView().findViewById(R.id.text)).setTextColor(context.getResources().getColor(R.color.white));
                // A tag marks a programmatic selection from selectTab, which must not notify the delegate
                if (tab.getTag() != null) {
                    tab.setTag(null);
                } else if (delegate != null) {
                    delegate.tabDidSetWithIndex(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(Tab tab) {
                tab.getCustomView().findViewById(R.id.separator).setVisibility(INVISIBLE);
                ((TextView) tab.getCustomView().findViewById(R.id.text)).setTextColor(context.getResources().getColor(R.color.white_40));
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        });

        // Mirrors onTabSelected styling for the initially selected tab without notifying the
        // delegate.
        Tab selectedTab = getTabAt(0);
        selectedTab.getCustomView().findViewById(R.id.separator).setVisibility(VISIBLE);
        ((TextView) selectedTab.getCustomView().findViewById(R.id.text)).setTextColor(context.getResources().getColor(R.color.white));
    }

    public void setDelegate(TitlesTabDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The index must be between 0 and 4, since getTabAt returns no tab outside that range. A tab
     * that is already selected is skipped, because select() on it would go to onTabReselected and
     * leave the tag set.
     */
    public void selectTab(int index) {
        Tab tab = getTabAt(index);

        if (!tab.isSelected()) {
            tab.setTag("silent");
            tab.select();
        }
    }
}
