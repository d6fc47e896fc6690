/*
 * Shows a shareable snapshot of the character: the character image named by the session, a fixed
 * card image, and the session's total capital formatted as money. init inflates, binds and then
 * calls updateStatus at once, so the shared engine must already hold a session when the view is
 * constructed.
 */
package com.zalmerio.zero2hero.view.status;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.manager.FormatHelper;
import com.zalmerio.zero2hero.util.ResourceHelper;

public class ShareStatusView extends ConstraintLayout {
    /**
     * The id for this field is taken from com.zalmerio.trickygoblins.R, unlike the other two, and
     * the binding class looks it up the same way.
     */
    @BindView(com.zalmerio.trickygoblins.R.id.characterImageView) ImageView characterImageView;
    @BindView(R.id.card_image) ImageView cardImageView;
    @BindView(R.id.offer_text) TextView cardText;

    public ShareStatusView(Context context) {
        super(context);
        init();
    }

    public ShareStatusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShareStatusView(Context context,
                           @Nullable AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.status_composition, this);
        ButterKnife.bind(this, this);

        updateStatus();
    }

    public void updateStatus() {
        Context context = getContext();

        // The session supplies only a name, and ResourceHelper turns it into the drawable id.
        String imageName = LifeEngine
                .getSharedEngine(context)
                .getSession()
                .getCharacterImageName(context);

        characterImageView.setImageResource(
                ResourceHelper.getDrawableResource(context, imageName)
        );

        Double money = LifeEngine.getSharedEngine(context).getSession().totalCapital(context);

        cardImageView.setImageResource(R.drawable.ic_card_1);
        cardText.setText(FormatHelper.money(money));
    }
}
