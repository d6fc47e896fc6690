/*
 * A LinearLayout that fills itself from lack_money_casino_view. Whichever constructor runs, it
 * calls the same init, which inflates the layout and then binds the ButterKnife-annotated members
 * to the inflated children.
 */
package com.zalmerio.zero2hero.view.casino;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.zalmerio.zero2hero.R;

public class CasinoLackMoneyView extends LinearLayout {

    public CasinoLackMoneyView(Context context) {
        super(context);
        init();
    }

    public CasinoLackMoneyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CasinoLackMoneyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The four-argument LinearLayout constructor exists only from API 21.
     */
    public CasinoLackMoneyView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.lack_money_casino_view, this);
        // Must follow inflate, since binding looks up children that exist only after the layout is
        // attached to this view.
        ButterKnife.bind(this, this);
    }
}
