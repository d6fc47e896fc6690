package com.zalmerio.zero2hero.view.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.manager.FormatHelper;

/**
 * A bank card: the card image with an amount across its middle and, on the status screen, the
 * holder's name along the bottom. Text sizes follow the card's height.
 */
public class CreditCardView extends FrameLayout {

    /**
     * Text sizes as parts of the card height, e.g. a 200 px card gets 36 px amount text and 22 px
     * name text.
     */
    private static final float AMOUNT_TEXT_PART = 0.18f;
    private static final float NAME_TEXT_PART = 0.11f;

    private AppCompatImageView cardImage;
    private AppCompatTextView amountText;
    private AppCompatTextView nameText;

    public CreditCardView(Context context) {
        super(context);
        init(context);
    }

    public CreditCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CreditCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        cardImage = new AppCompatImageView(context);
        cardImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(cardImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        amountText = createText(context);
        addView(amountText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        nameText = createText(context);
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        nameText.setVisibility(View.GONE);
        addView(nameText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private AppCompatTextView createText(Context context) {
        AppCompatTextView text = new AppCompatTextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.WHITE);
        text.setTypeface(Typeface.DEFAULT_BOLD);
        text.setMaxLines(1);
        text.setIncludeFontPadding(false);
        text.setShadowLayer(2f, 1f, 1f, Color.argb(0x80, 0, 0, 0));
        return text;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (height > 0) {
            // Sizes are only changed when they differ, so this settles after one pass.
            setTextSizePx(amountText, height * AMOUNT_TEXT_PART);
            setTextSizePx(nameText, height * NAME_TEXT_PART);

            int side = width / 10;
            int bottom = height / 8;
            if (nameText.getPaddingLeft() != side || nameText.getPaddingBottom() != bottom) {
                nameText.setPadding(side, 0, side, bottom);
                amountText.setPadding(side, 0, side, 0);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static void setTextSizePx(AppCompatTextView text, float size) {
        if (size > 0 && Math.abs(text.getTextSize() - size) >= 0.5f) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * Shop item: a card image with the amount the product gives. The holder's name is hidden.
     *
     * @param imageRes drawable of the card, e.g. the product image
     * @param amount   formatted amount, shown as given
     */
    public void setData(@DrawableRes int imageRes, String amount) {
        cardImage.setImageResource(imageRes);
        amountText.setText(amount);
        nameText.setVisibility(View.GONE);
    }

    /**
     * Status screen: the current session's total capital and the character's name on the first
     * card. Without a session the card keeps what it shows.
     */
    public void refresh(Context context) {
        Session session = LifeEngine.getSharedEngine(context).getSession();
        if (session == null) {
            return;
        }

        cardImage.setImageResource(R.drawable.ic_card_1);
        amountText.setText(FormatHelper.money(session.totalCapital(context)));

        String name = session.getCharacter() != null ? session.getCharacter().getName() : null;
        if (TextUtils.isEmpty(name)) {
            nameText.setVisibility(View.GONE);
        } else {
            nameText.setText(name);
            nameText.setVisibility(View.VISIBLE);
        }
    }
}
