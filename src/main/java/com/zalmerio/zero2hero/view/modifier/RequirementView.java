/*
 * One requirement row: a line of text and a check or cross mark, inflated from a layout into this
 * LinearLayout. Every constructor runs init, which binds the child views and scales the mark and
 * the padding to the screen width. Callers then set the mark with setSatisfied and the text with
 * setText.
 */
package com.zalmerio.zero2hero.view.modifier;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.util.ResourceHelper;
import com.zalmerio.zero2hero.util.Visuals;

public class RequirementView extends LinearLayout {

    @BindView(R.id.requirement_text)
    TextView textView;

    @BindView(R.id.requirement_mark)
    ImageView imageView;

    public RequirementView(Context context) {
        super(context);

        init();
    }

    public RequirementView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public RequirementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public RequirementView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    /**
     * On a 1080 px wide screen the mark is 27 px tall and 54 px wide, and the text gets 27 px of
     * padding above and below.
     */
    private void init() {
        inflate(getContext(), R.layout.requirement, this);
        ButterKnife.bind(this, this);

        // The cast requires the mark's parent to be a LinearLayout.
        LinearLayout.LayoutParams imageParams = (LayoutParams) imageView.getLayoutParams();
        imageParams.height = (int) (Visuals.getScreenWidth() * 0.025f);
        imageParams.width = imageParams.height * 2;
        imageView.setLayoutParams(imageParams);

        int padding = (int) (Visuals.getScreenWidth() * 0.025f);
        textView.setPadding(0, padding, 0, padding);
    }

    public void setSatisfied(boolean satisfied) {
        imageView.setImageResource(satisfied ? R.drawable.ic_requirements_check : R.drawable.ic_requirements_cross);
    }

    public void setText(String text) {
        // Uses the view's current text size, truncated to int, so the text size should be set
        // before this is called.
        SpannableStringBuilder sb = ResourceHelper.formSpannableString(getContext(), text, (int) textView.getTextSize(), 1.6f);
        textView.setText(sb);
    }
}
