/*
 * Feeds a ViewPager one page per message held by MessagesView, asking it to build each page and
 * reading the count from its dataSource list.
 */
package com.zalmerio.zero2hero.view.game;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

public class MessagesPagerAdapter extends PagerAdapter {

    private MessagesView messagesView;

    MessagesPagerAdapter(MessagesView messagesView) {
        this.messagesView = messagesView;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Context context = messagesView.getContext();
        // Built fresh each time; the page view itself is returned as the key, which
        // isViewFromObject compares by identity.
        View page = messagesView.createView(context, position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Zero while the list has not been created.
        return messagesView.dataSource == null ? 0 : messagesView.dataSource.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Pages carry empty titles.
        return "";
    }
}
