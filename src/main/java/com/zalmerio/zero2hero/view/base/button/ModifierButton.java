/*
 * Horizontal layout that inflates an icon-and-label button. It reads the label, icon, a stat
 * identifier and a fallback localization key from XML attributes, and sizes its icon from its own
 * measured height. setTitle falls back to the stored key when it is given empty text. setEnabled
 * switches the label between the white and the dimmer white color.
 */
package com.zalmerio.zero2hero.view.base.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.media.AudioManager;
import com.zalmerio.zero2hero.util.ResourceHelper;
import com.zalmerio.zero2hero.util.Visuals;
import com.zalmerio.zero2hero.view.base.text.AdaptiveSizeTextView;

public class ModifierButton extends LinearLayout{

    /**
     * This field and the other bound fields are filled by ButterKnife.bind in init and stay null
     * until that call.
     */
    @BindView(R.id.image_layout)
    ViewGroup iconLayout;

    @BindView(R.id.icon)
    ImageView iconView;
    
    @BindView(io.presage.R.id.text)
    AdaptiveSizeTextView textView;

    @BindColor(R.color.white)
    int white;

    @BindColor(R.color.white_20)
    int white20;

    /**
     * Read from attribute index 1 and used by setTitle as the lookup key when the title passed in
     * is empty.
     */
    private String initialLocalizedKey;

    /**
     * Read from attribute index 2 and only handed out through getStatIdentifier.
     */
    private String statIdentifier;

    /**
     * No attribute set is passed here, so the styled-attribute lookup in init can only yield theme
     * defaults, if there are any.
     */
    public ModifierButton(Context context) {
        super(context);
        init(null);
    }

    public ModifierButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ModifierButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public ModifierButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Inflation must come before binding, because bind finds the child views by id inside this
        // layout.
        inflate(getContext(), R.layout.button_modifier, this);
        ButterKnife.bind(this, this);

        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ModifierButton);

        // Attribute indexes used: 0 icon drawable, 1 localization key, 2 stat identifier, 3 label
        // text. An attribute that is not set yields null.
        try {
            String text = array.getString(3);
            textView.setText(text);

            Drawable icon = array.getDrawable(0);
            iconView.setImageDrawable(icon);

            statIdentifier = array.getString(2);
            initialLocalizedKey = array.getString(1);

        } finally {
            // Recycling in finally returns the array even if one of the setters throws.
            array.recycle();
        }

        // The size comes in pixels from the shared Visuals scale at level 2 and replaces any text
        // size set by the layout.
        float fontSize = Visuals.getFontSize(2);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    @Override
    public boolean performClick() {
        AudioManager.getInstance(getContext()).playClickSound();
        return super.performClick();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling the parent does not reach its children, so the text view is enabled explicitly
        // before it is recolored.
        super.setEnabled(enabled);
        textView.setEnabled(enabled);
        textView.setTextColor(enabled ? white : white20);
    }

    public void setTitle(Context context, String title)  {
        // Both null and "" trigger the fallback to the localized string for the key read at
        // construction.
        if (TextUtils.isEmpty(title)) {
            title = ResourceHelper.getLocalizedString(context, initialLocalizedKey);
        }

        textView.setText(title);
    }

    public String getStatIdentifier() {
        return statIdentifier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The icon container is 110% of the button's height and the icon is a square at 80%. For
        // example, a measured height of 100 px gives a 110 px container and an 80x80 px icon.
        // These params are written after this pass has already measured the children.
        iconLayout.getLayoutParams().width = (int) (getMeasuredHeight() * 1.1f);
        iconView.getLayoutParams().width = (int) (getMeasuredHeight() * 0.8f);
        iconView.getLayoutParams().height = (int) (getMeasuredHeight() * 0.8f);

    }
}
