/*
 * Feeds a sectioned RecyclerView with job modifiers grouped into lists, one list per section, and
 * gives each section a header with a title and a collapse arrow. setData replaces the groups and a
 * flat list of statuses. Items are addressed by a flat position across all sections, which the
 * bind methods map back to a section and an index inside it by summing section sizes. fillData
 * then picks one row's image, price text and button look from its status and purchase state.
 * Tapping a header toggles its section, and tapping a row's button reports its section and index
 * to the listener.
 */
package com.zalmerio.zero2hero.view.modifier;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.GameData;
import com.zalmerio.zero2hero.engine.model.modifier.Modifier;
import com.zalmerio.zero2hero.manager.FormatHelper;
import com.zalmerio.zero2hero.manager.ModBitmapCacheManager;
import com.zalmerio.zero2hero.manager.inapp.PurchaseManager;
import com.zalmerio.zero2hero.media.AudioManager;
import com.zalmerio.zero2hero.util.ResourceHelper;
import com.zalmerio.zero2hero.view.base.button.TextButton;
import com.zhukic.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

class JobModifierAdapter
        extends SectionedRecyclerViewAdapter<JobModifierAdapter.SectionViewHolder, JobModifierAdapter.ModifierViewHolder> {

    /**
     * Bounds and step, in sp, for auto-sizing the accept button's label.
     */
    private final static int MIN_FONT_SIZE = 1,
            MAX_FONT_SIZE = 14,
            FONT_GRANULARITY = 1;

    private final Context context;
    /**
     * Each inner list is one section in display order; a null entry is drawn as a subtitle row
     * instead of a modifier.
     */
    private List<List<Modifier>> dataSource;
    private List<String> sectionTitles;
    /**
     * Read by flat item position in fillData, so it needs one entry per modifier across all
     * sections, in the same order as dataSource.
     */
    private List<ModifierStatus> modifiersStatuses;
    private OnJobModifierClickListener onClickListener;

    JobModifierAdapter(Context context, OnJobModifierClickListener onClickListener) {
        this.context = context;
        this.onClickListener = onClickListener;
        this.dataSource = new ArrayList<>();
        // Read by section index, so it needs at least as many titles as there are sections.
        sectionTitles = GameData.getJobModifierTitles(context);
    }

    /**
     * Copies the outer list into dataSource but keeps the statuses list by reference;
     * notifyDataChanged then rebuilds the sectioned layout.
     */
    void setData(List<List<Modifier>> list, List<ModifierStatus> statuses) {
        this.dataSource.clear();
        this.dataSource.addAll(list);
        this.modifiersStatuses = statuses;
        this.notifyDataChanged();
    }

    @Override
    public boolean onPlaceSubheaderBetweenItems(int position) {
        int sectionManagerIndex = 0;
        for (int i = 0; i < dataSource.size(); i++) {
            List<Modifier> section = dataSource.get(i);
            if (position >= sectionManagerIndex && position < sectionManagerIndex + section.size()) {
                return (position - sectionManagerIndex) == section.size() - 1;
            }
            sectionManagerIndex += section.size();
        }
        return false;
    }

    @Override
    public ModifierViewHolder onCreateItemViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mod_job, parent, false);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Row height is 23% of the parent's measured width, e.g. 230 px rows in a 1000 px wide
        // list.
        marginLayoutParams.height = (int) (parent.getMeasuredWidth() * 0.23f);
        view.setLayoutParams(marginLayoutParams);
        return new ModifierViewHolder(view);
    }

    @Override
    public SectionViewHolder onCreateSubheaderViewHolder(ViewGroup parent, int i) {
        return new SectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mod_job_section, parent, false));
    }

    @Override
    public void onBindItemViewHolder(ModifierViewHolder holder, int position) {
        // Sums section sizes to find the section holding position and the index inside it; with
        // sizes 3 and 2, position 4 gives section 1, index 1. A position past the end leaves both
        // at 0.
        int sectionIndex = 0;
        int modIndex = 0;
        int offset = 0;
        for (int i = 0; i < dataSource.size(); i++) {
            List<Modifier> section = dataSource.get(i);
            if (position >= offset && position < offset + section.size()) {
                sectionIndex = i;
                modIndex = position - offset;
                break;
            }
            offset += section.size();
        }
        List<Modifier> section = dataSource.get(sectionIndex);
        Modifier modifier = section.get(modIndex);
        // A null entry becomes a placeholder row that shows only the subtitle text.
        if (modifier == null) {
            holder.imageView.setVisibility(View.GONE);
            holder.title.setVisibility(View.GONE);
            holder.price.setVisibility(View.GONE);
            holder.tick.setVisibility(View.GONE);
            holder.acceptButton.setVisibility(View.GONE);
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(R.string.job_stat_modifier_subtitle);
        } else {
            holder.subtitleView.setVisibility(View.GONE);
            holder.title.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.price.setVisibility(View.VISIBLE);
            holder.tick.setVisibility(View.VISIBLE);
            holder.acceptButton.setVisibility(View.VISIBLE);
            // Clears the title and image so a recycled row does not keep the previous modifier's
            // content.
            holder.title.setText("");
            holder.imageView.setImageDrawable(null);
            fillData(holder, modifier, position, sectionIndex, modIndex);
        }

    }

    @Override
    public void onBindSubheaderViewHolder(SectionViewHolder holder, int position) {
        // Uses the same size walk as item binding; the result is kept on the holder for its click
        // handler.
        int sectionIndex = 0;
        int offset = 0;
        for (int i = 0; i < dataSource.size(); i++) {
            List<Modifier> section = dataSource.get(i);
            if (position >= offset && position < offset + section.size()) {
                sectionIndex = i;
                break;
            }
            offset += section.size();
        }

        holder.sectionIndex = sectionIndex;
        holder.title.setText(sectionTitles.get(sectionIndex));
        // 0 degrees means expanded and 180 means collapsed, matching the targets the header click
        // animates to.
        holder.arrow.setRotation(isSectionExpanded(sectionIndex) ? 0 : 180);
    }

    @Override
    public int getItemSize() {
        int size = 0;
        for (List<Modifier> modifiers : dataSource) {
            size += modifiers.size();
        }
        return size;
    }

    private void fillData(RecyclerView.ViewHolder genericHolder, Modifier modifier, int position, int section, int sectionModifier) {
        String modifierId = modifier.getIdentifier();
        final ModifierViewHolder holder = (ModifierViewHolder) genericHolder;
        holder.section = section;
        // Stores the index inside the section, not the flat position; this is the value the click
        // listener receives.
        holder.position = sectionModifier;
        holder.title.setText(modifier.getTitle(context));
        holder.acceptButton.setEnabled(true);
        holder.acceptButton.setVisibility(View.VISIBLE);

        ModifierStatus status = modifiersStatuses.get(position);
        boolean toDisable = false;
        // A missing status counts as not disabled, so the row gets the glowing image.
        if (status != null) {
            toDisable = status == ModifierStatus.CURRENT ||
                    status == ModifierStatus.ALREADY_COMPLETED;
        }
        if (!toDisable) {
            ModBitmapCacheManager.getSharedManager().loadGlowBitmap(context, ResourceHelper.getDrawableResource(context, modifierId), modifierId, holder.imageView);
        } else {
            ModBitmapCacheManager.getSharedManager().loadBitmap(context, ResourceHelper.getDrawableResource(context, modifierId), modifierId, holder.imageView);
        }
        String externalTitle = null;
        boolean hasPrice = false;
        boolean receiptEmpty = false;
        // A donate modifier that is not current and not yet purchased shows its store price as the
        // button label if one is known. If no price is known, it shows the disabled title and
        // marks the receipt as empty.
        if (modifier.getDonate() && status != ModifierStatus.CURRENT) {

            boolean isAlreadyPurchased = PurchaseManager.getSharedManager(context).isPurchasedNonConsumableWithTimingIdentifier(modifier.getIdentifier());
            if (!isAlreadyPurchased) {
                if (!PurchaseManager.getSharedManager(context).getModifierProductsPrices().keySet().contains(modifier.getIdentifier())) {
                    externalTitle = context.getString(R.string.button_title_disabled);
                    receiptEmpty = true;
                } else {
                    externalTitle = PurchaseManager.getSharedManager(context).getModifierProductsPrices().get(modifier.getIdentifier());
                    hasPrice = true;
                }
            }
            // Enabled if already purchased or if modifier products are enabled; the ENABLED and
            // DISABLED cases below replace this.
            holder.acceptButton.setEnabled(isAlreadyPurchased || PurchaseManager.getSharedManager(context).isModifierProductsEnabled());
        }
        String description;
        // When a purchase label is set, the description leaves out the cost.
        if (hasPrice || externalTitle != null) {
            description = FormatHelper.moneyDescriptionWithoutTagAndCost(context, modifier);
        } else {
            description = FormatHelper.moneyDescriptionWithoutTag(context, modifier);
        }
        // The coin tag is passed, with the price text size, to ResourceHelper.formSpannableString
        // to build the styled text.
        description = String.format("<ic_coins> %s", description);
        SpannableStringBuilder descriptionBuilder = ResourceHelper.formSpannableString(context, description, (int) holder.price.getTextSize(), 1f);
        holder.price.setText(descriptionBuilder);
        // status must be non-null here, since a switch on a null enum throws NullPointerException.
        switch (status) {
            case ENABLED:
            case DISABLED:
                // A known price always gives the red background and an empty receipt gives blue,
                // whatever the status.
                int buttonBackground = status == ModifierStatus.ENABLED ? R.drawable.button_red_small_up : R.drawable.button_blue_small_up;
                if (hasPrice) {
                    buttonBackground = R.drawable.button_red_small_up;
                } else if (receiptEmpty) {
                    buttonBackground = R.drawable.button_blue_small_up;
                }
                holder.acceptButton.setBackgroundResource(buttonBackground);
                // Only a donate row with no known price stays disabled; every other row in these
                // two states is enabled.
                if (receiptEmpty && externalTitle != null) {
                    holder.acceptButton.setEnabled(false);
                } else {
                    holder.acceptButton.setEnabled(true);
                }
                if (externalTitle != null) {
                    holder.acceptButton.label.setText(externalTitle);
                }
                break;
            case CURRENT:
                holder.acceptButton.setVisibility(View.INVISIBLE);
                break;
            case ALREADY_COMPLETED:
                holder.acceptButton.setVisibility(View.INVISIBLE);
                // A completed row also hides its tick, while a current row keeps it.
                holder.tick.setVisibility(View.INVISIBLE);
                break;
            case ALREADY_BEEN_ENABLED:
            case ALREADY_BEEN_DISABLED:
                // Rows chosen before show a continue label: red pressed for enabled, blue for
                // disabled.
                String title = context.getString(R.string.button_title_continue);
                int buttonBackgroundSelected = status == ModifierStatus.ALREADY_BEEN_ENABLED ? R.drawable.button_red_mid_down : R.drawable.button_blue_mid_up;
                holder.acceptButton.setBackgroundResource(buttonBackgroundSelected);
                holder.acceptButton.label.setText(title);
                break;
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Drops the modifier image when a row is recycled; header holders are passed straight to
        // the base class.
        if (holder instanceof ModifierViewHolder) {
            ModifierViewHolder vh = (ModifierViewHolder) holder;
            vh.imageView.setImageBitmap(null);
        }
        super.onViewRecycled(holder);
    }

    /**
     * Receives the section index and the index inside that section; the call in this file always
     * passes false for removeAd.
     */
    interface OnJobModifierClickListener {
        void onModifierClick(int section, int sectionPositon, boolean removeAd);
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title_view)
        TextView title;
        @BindView(R.id.arrow)
        ImageView arrow;

        /**
         * Set on every bind and read when the header is tapped.
         */
        int sectionIndex;

        SectionViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Reads the expanded state before toggling, animates the arrow toward the new angle
            // and sets it again when the animation ends, then collapses or expands the section.
            itemView.setOnClickListener(v1 -> {
                AudioManager.getInstance(context).playClickSound();
                boolean isExpanded = isSectionExpanded(sectionIndex);
                arrow.animate().rotation(isExpanded ? 180f : 0f)
                        .withEndAction(() -> arrow.setRotation(isExpanded ? 180f : 0f)).start();
                if (isExpanded) {
                    collapseSection(sectionIndex);
                } else {
                    expandSection(sectionIndex);
                }
            });
        }
    }

    class ModifierViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.modifier_image)
        ImageView imageView;

        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.price)
        TextView price;

        @BindView(R.id.button)
        TextButton acceptButton;

        @BindView(R.id.tick)
        View tick;

        @BindView(R.id.subtitle_view)
        TextView subtitleView;

        /**
         * Filled by fillData and read by the button's click handler; placeholder rows leave them
         * unchanged but hide the button.
         */
        int section;
        int position;

        ModifierViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            acceptButton.setOnClickListener((v) -> onClickListener.onModifierClick(section, position, false));

            // Shrinks the label uniformly between 1 and 14 sp, in 1 sp steps, so long price or
            // title text fits the button.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(acceptButton.label, MIN_FONT_SIZE, MAX_FONT_SIZE, FONT_GRANULARITY,
                    TypedValue.COMPLEX_UNIT_SP);

        }
    }
}
