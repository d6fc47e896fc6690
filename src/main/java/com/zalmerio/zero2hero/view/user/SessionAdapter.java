/*
 * RecyclerView adapter that lists saved game sessions, one item_session row each, and forwards
 * load and delete taps to a listener. The list comes in through setData and the listener through
 * setListener. Both must be set before use, since getItemCount and the click handlers dereference
 * them directly. onBindViewHolder fills a row from the session's character and stores the session
 * in the holder, which is what the click handlers pass on. remove drops one session and animates
 * its row out.
 */
package com.zalmerio.zero2hero.view.user;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.manager.FormatHelper;
import com.zalmerio.zero2hero.media.AudioManager;
import com.zalmerio.zero2hero.util.ResourceHelper;
import com.zalmerio.zero2hero.view.base.button.LoadButton;
import com.zalmerio.zero2hero.view.base.text.AttributedTextView;

import java.util.Date;
import java.util.List;

public class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.ViewHolder> {

    private Context context;

    /**
     * Implemented by the hosting screen; onDeleteClick also receives the row position so the
     * caller can later pass it to remove.
     */
    interface onItemClickListener {
        void onLoadClick(Session session);

        void onDeleteClick(Session session, int position);

    }

    @Override
    public int getItemCount() {
        // Throws a NullPointerException if called before setData has supplied a list.
        return sessionList.size();
    }

    private List<Session> sessionList;
    private onItemClickListener onClickListener;

    SessionAdapter(Context context) {
        this.context = context;
    }

    void setListener(onItemClickListener listener) {
        onClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater
                .from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.item_session, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Session session = sessionList.get(position);
        viewHolder.session = session;
        // creationTime is read as milliseconds since the epoch by the Date constructor.
        Date date = new Date(session.creationTime);
        String formattedDate = FormatHelper.fullDateFormatter().format(date);
        viewHolder.date.setText(formattedDate);
        String age = FormatHelper.age(context, Double.valueOf(session.getCharacter().age(context)));
        viewHolder.age.setText(age);
        String name = session.getCharacter().getName();
        viewHolder.name.setText(name);
        // The "<ic_coins>" token is handed to ResourceHelper.formSpannableString along with the
        // load button's text size, truncated to int.
        String moneyString = String.format("<ic_coins> %s", session.getCharacter().money(context));
        SpannableStringBuilder str = ResourceHelper.formSpannableString(context, moneyString, (int) viewHolder.loadButton.getTextSize(), 1.0f);
        viewHolder.money.setAttributedText(str);
        viewHolder.character.setImageResource(ResourceHelper.getDrawableResource(context, session.getCharacterImageName(context)));
        // Living characters get a load title and finished ones a view title; SessionsActivity
        // makes the same alive() split when the button is tapped.
        int textResource = session.alive() ? R.string.button_title_load_game : R.string.button_title_view_game;
        viewHolder.loadButton.setTitle(context.getString(textResource));
    }

    /**
     * The adapter keeps the caller's list object itself, and remove later mutates that same list.
     */
    public void setData(List<Session> sessionList) {
        this.sessionList = sessionList;
        notifyDataSetChanged();

    }

    /**
     * Removal is by object but notification is by index, so position must be the session's current
     * index, or the wrong row is animated out.
     */
    public void remove(Session session, int position) {
        sessionList.remove(session);
        notifyItemRemoved(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.character) ImageView character;
        @BindView(R.id.date) TextView date;
        @BindView(R.id.name) TextView name;
        @BindView(R.id.age) TextView age;
        @BindView(R.id.money) AttributedTextView money;
        @BindView(R.id.load_button) LoadButton loadButton;

        Session session;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.trashCan)
        void onTrashClicked() {
            AudioManager.getInstance(context).playClickSound();
            // getAdapterPosition() gives the row's current index, or RecyclerView.NO_POSITION
            // while the adapter has pending updates.
            onClickListener.onDeleteClick(session, getAdapterPosition());
        }

        @OnClick(R.id.load_button)
        void onLoadClicked() {
            onClickListener.onLoadClick(session);
        }
    }

}
