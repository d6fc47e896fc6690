/*
 * A text view that shows a list of messages one per line, or a grey centered placeholder when
 * there is nothing to show. Callers set the placeholder string id and the status mode, then call
 * configure. After that, replaceNotes turns Message objects into styled spans. setNotes joins
 * those spans and picks between text and placeholder.
 */
package com.zalmerio.zero2hero.view.game;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.model.Message;
import com.zalmerio.zero2hero.manager.inapp.PurchaseManager;
import com.zalmerio.zero2hero.util.Visuals;
import com.zalmerio.zero2hero.view.base.text.AdaptiveSizeTextView;

import java.util.ArrayList;
import java.util.List;

public class SessionInfoView extends AdaptiveSizeTextView {

    /**
     * String resource id shown by showPlaceholder; it must be set before configure.
     */
    private int placeholder;
    /**
     * When true, setNotes also checks for active purchased bonuses before choosing the
     * placeholder.
     */
    private boolean showingStatus;

    private int pxSize;

    public SessionInfoView(Context context) {
        super(context);
        init();
    }

    public SessionInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SessionInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // SessionInfoLayout removes this again for the instance it contains.
        setMovementMethod(new ScrollingMovementMethod());

        pxSize = (int)Visuals.getFontSize(1);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, pxSize);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/akrobat_regular.otf");
        setTypeface(typeface);
    }

    public void setPlaceholder(int pholderMsgId) {
        placeholder = pholderMsgId;
    }

    public void setShowingStatus(boolean showingStatus) {
        this.showingStatus = showingStatus;
    }

    /**
     * Starts with no notes, so the placeholder appears.
     */
    public void configure() {
        setNotes(new ArrayList<SpannableStringBuilder>());
        showPlaceholder(true);
    }

    /**
     * Changes colour, line spacing and gravity together with the text; false clears the text so
     * that setNotes can fill it.
     */
    public void showPlaceholder(boolean ph) {
        if (ph) {
            setText(placeholder);
            setTextColor(getContext().getResources().getColor(R.color.lighter_gray));
            setLineSpacing(0.f, 1.f);
            setGravity(Gravity.CENTER);
        } else {
            setText(null);
            setTextColor(getContext().getResources().getColor(R.color.white_90));
            setLineSpacing(0.f, 1.3f);
            setGravity(Gravity.LEFT);
        }
    }

    public void replaceNotes(List<Message> array) {
        List<SpannableStringBuilder> newArray = new ArrayList<SpannableStringBuilder>();
        for (int i = 0, count = array.size(); i < count; ++i) {
            Message msg = array.get(i);
            // Each message styles itself from the pixel font size and a 1.2 factor that is passed
            // through unchanged.
            SpannableStringBuilder stringBuilder = msg.attributedString(getContext(), pxSize, 1.2f);
            newArray.add(stringBuilder);
        }
        setNotes(newArray);
    }

    public void removeNotes() {
        setNotes(new ArrayList<SpannableStringBuilder>());
    }

    public void setNotes(List<SpannableStringBuilder> array) {

        SpannableStringBuilder result = new SpannableStringBuilder("");
        // Every message, including the last, is followed by a newline.
        for (SpannableStringBuilder message : array) {
            result.append(message);
            result.append("\n");
        }

        // The status view keeps its content while any purchased bonus is active
        boolean pholder = showingStatus ? (array.size() == 0 && PurchaseManager.getSharedManager(getContext()).getStatModifiersWithBonus().size() == 0) : array.size() == 0;
        // The style switch runs first, then the joined text replaces the cleared text. Example: in
        // status mode with no messages and one active bonus, pholder is false, so the view shows
        // empty white text instead of the placeholder.
        showPlaceholder(pholder);
        if (!pholder) {
            setText(result);
        }
    }
}
