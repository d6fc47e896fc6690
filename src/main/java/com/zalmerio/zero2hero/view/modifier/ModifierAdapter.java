/*
 * Shows the modifiers of one stat as a RecyclerView list whose rows offer purchase, apply or
 * continue buttons. setData supplies the modifiers together with per-position image-availability
 * flags and statuses. The view type picks a donate row for unpurchased donate modifiers, otherwise
 * a compact row for happiness and health stats or a large row. Binding resets reused views and
 * loads the row image, with a glow for new entries in large rows. setupForStatus then derives the
 * button text, background and enabled state from the status and purchase prices, and button clicks
 * report the holder's stored position to the listener.
 */
package com.zalmerio.zero2hero.view.modifier;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.model.Message;
import com.zalmerio.zero2hero.engine.model.Stat;
import com.zalmerio.zero2hero.engine.model.modifier.Modifier;
import com.zalmerio.zero2hero.engine.model.modifier.ModifierExperience;
import com.zalmerio.zero2hero.manager.FormatHelper;
import com.zalmerio.zero2hero.manager.ModBitmapCacheManager;
import com.zalmerio.zero2hero.manager.inapp.PurchaseManager;
import com.zalmerio.zero2hero.util.ResourceHelper;
import com.zalmerio.zero2hero.view.base.activity.LifeActivity;
import com.zalmerio.zero2hero.view.base.button.TextButton;
import com.zalmerio.zero2hero.view.base.text.AttributedTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ModifierAdapter extends RecyclerView.Adapter<ModifierAdapter.ModifierViewHolder> {

    /**
     * Autosize range for each row's button label, in sp, stepping one sp from 1 to 14.
     */
    private static final int MIN_FONT_SIZE = 1;
    private static final int MAX_FONT_SIZE = 14;
    private static final int FONT_GRANULARITY = 1;

    private final static int TYPE_DONATE = 100;
    private final static int TYPE_MODIFIER = 101;
    private final static int TYPE_MODIFIER_COMPACT = 102;

    /**
     * Owned list: setData copies the caller's items into it rather than keeping the caller's list.
     */
    private List<Modifier> dataSource;
    /**
     * Indexed by adapter position; a false entry marks a new modifier whose image is shown with a
     * glow.
     */
    private List<Boolean> imageAvailability;
    /**
     * Indexed by adapter position with no bounds check, so it needs an entry for every modifier.
     */
    private List<ModifierStatus> statuses;
    private OnModifierClickListener onClickListener;

    private boolean tinyFormat;
    private final LifeActivity activity;
    /**
     * When non-empty, appended to each modifier identifier before the drawable lookup.
     */
    private String clothesSuffix;
    private Stat stat;

    ModifierAdapter(LifeActivity activity, OnModifierClickListener onClickListener, String statIdentifier) {
        this.onClickListener = onClickListener;
        this.activity = activity;
        this.dataSource = new ArrayList<>();
        // statIdentifier must be non-null, because equals is called on it.
        this.tinyFormat = isTinyFormat(statIdentifier);
    }

    private boolean isTinyFormat(String statIdentifier) {
        return statIdentifier.equals("happiness_stat") || statIdentifier.equals("health_stat");
    }


    @NonNull
    @Override
    public ModifierViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_DONATE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mod_donate, parent, false);
            return new DonateViewHolder(view);
        } else {
            int id = viewType == TYPE_MODIFIER ? R.layout.item_mod_large : R.layout.item_mod_tiny;
            View view = LayoutInflater.from(parent.getContext()).inflate(id, parent, false);
            if (viewType == TYPE_MODIFIER_COMPACT) {
                // Inflating against the parent gives the root RecyclerView layout params, which
                // extend MarginLayoutParams, so this cast holds.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                // Compact rows are one fifth of the list's measured width tall; a list 1080 px
                // wide gives rows 216 px tall.
                params.height = (int) (parent.getMeasuredWidth() * .2f);
                view.setLayoutParams(params);
            }
            return new ModifierViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Modifier modifier = dataSource.get(position);
        // Purchase state is read on every call, so a donate modifier bought since the last bind
        // falls back to a normal row type.
        if (modifier.getDonate() && !PurchaseManager.getSharedManager(activity).isPurchasedNonConsumableWithTimingIdentifier(modifier.getIdentifier())) {

            return TYPE_DONATE;
        }
        return tinyFormat ? TYPE_MODIFIER_COMPACT : TYPE_MODIFIER;
    }

    @Override
    public void onBindViewHolder(@NonNull ModifierViewHolder holder, int position) {
        Modifier modifier = dataSource.get(position);
        // A null entry leaves the holder showing whatever it was last bound to.
        if (modifier == null) {
            return;
        }
        // Reused holders still hold the previous row's image and end-time label, so both are
        // cleared before the new content is loaded.
        holder.imageView.setImageDrawable(null);
        if (holder.endTimeLabel != null) {
            holder.endTimeLabel.setVisibility(View.GONE);
            holder.endTimeLabel.setText(null);
        }
        // This is the same test that chose the donate layout, so the holder here is a
        // DonateViewHolder.
        if (getItemViewType(position) == TYPE_DONATE) {
            fillDonateDetails((DonateViewHolder) holder, modifier);
        }

        holder.title.setText(modifier.getTitle(activity));
        // With an identifier of jacket and a suffix of _b, the drawable is looked up as jacket_b.
        String identifier = !TextUtils.isEmpty(clothesSuffix) ?
                String.format("%s%s", modifier.getIdentifier(), clothesSuffix) : modifier.getIdentifier();
        int resource = ResourceHelper.getDrawableResource(activity, identifier);
        // Positions beyond the flag list count as not new; with three flags, position 5 loads
        // normally.
        boolean isNewModifier = position < imageAvailability.size() && !imageAvailability.get(position);
        // Glow images appear only in large rows.
        if (isNewModifier && !tinyFormat) {
            ModBitmapCacheManager.getSharedManager().loadGlowBitmap(activity, resource, identifier, holder.imageView);
        } else {
            ModBitmapCacheManager.getSharedManager().loadBitmap(activity, resource, identifier, holder.imageView);
        }
        holder.position = position;
        // Hidden again before setupForStatus, since only a current education row shows it.
        if (holder.endTimeLabel != null) {
            holder.endTimeLabel.setVisibility(View.GONE);
        }
        // Reset because setupForStatus may disable or hide the button for this status.
        holder.acceptButton.setEnabled(true);
        holder.acceptButton.setVisibility(View.VISIBLE);
        // statuses must have a non-null entry at this position, because switching on a null enum
        // throws NullPointerException.
        setupForStatus(holder, modifier, statuses.get(position));
    }


    /**
     * Builds two localized lines from the keys <identifier>_detail_1 and <identifier>_detail_2
     * joined by a newline, or only the first line for education modifiers. Both are sized to the
     * detail view's current text size.
     */
    private void fillDonateDetails(DonateViewHolder holder, Modifier modifier) {
        String messageFormat = String.format("%s_detail_1", modifier.getIdentifier());
        Message message = new Message(activity, ResourceHelper.getLocalizedString(activity, messageFormat), Message.MessageType.POSITIVE);

        SpannableStringBuilder text;
        if (modifier.getStatIdentifier().equals("education_stat")) {
            text = message.attributedString(activity, (int) holder.detailText.getTextSize(), 1.2f);
        } else {
            messageFormat = String.format("%s_detail_2", modifier.getIdentifier());
            Message message2 = new Message(activity, ResourceHelper.getLocalizedString(activity, messageFormat), Message.MessageType.POSITIVE);

            text = message.attributedString(activity, (int) holder.detailText.getTextSize(), 1.2f)
                    .append("\n")
                    .append(message2.attributedString(activity, (int) holder.detailText.getTextSize(), 1.2f));
        }
        holder.detailText.setAttributedText(text);
    }

    /**
     * A donate modifier that is neither current nor bought gets a tag: its store price when the
     * purchase manager knows one, otherwise the disabled button title. For enabled and disabled
     * statuses the tag replaces the apply text.
     */
    private void setupForStatus(ModifierViewHolder holder, Modifier modifier, ModifierStatus status) {
        boolean isDonate = false;
        boolean isDisabled = false;
        String tag = null;
        // Current rows skip the purchase checks and keep the button enabled as set in
        // onBindViewHolder.
        if (modifier.getDonate() && status != ModifierStatus.CURRENT) {
            PurchaseManager manager = PurchaseManager.getSharedManager(activity);
            boolean isBought = manager.isPurchasedNonConsumableWithTimingIdentifier(modifier.getIdentifier());
            if (!isBought) {
                Map<String, String> donateManagerPrices = manager.getModifierProductsPrices();
                boolean priceIsAvailableForModifier =
                        donateManagerPrices != null && donateManagerPrices.keySet().contains(modifier.getIdentifier());
                if (priceIsAvailableForModifier) {
                    tag = manager.getModifierProductsPrices().get(modifier.getIdentifier());
                    isDonate = true;
                } else {
                    tag = activity.getString(R.string.button_title_disabled);
                    isDisabled = true;
                }
            }
            // Enabled when bought or when modifier products are enabled; the enabled and disabled
            // status cases later replace this.
            holder.acceptButton.setEnabled(isBought || manager.isModifierProductsEnabled());
        }
        String descriptionFormat = "<ic_coins> %s";
        // Rows with no tag show the money description with cost, and tagged rows use the variant
        // without cost.
        String value = !isDonate && tag == null ?
                FormatHelper.moneyDescriptionWithoutTag(activity, modifier) : FormatHelper.moneyDescriptionWithoutTagAndCost(activity, modifier);
        String description = String.format(descriptionFormat, value);
        CharSequence priceText = ResourceHelper.formSpannableString(activity, description, (int) holder.price.getTextSize(), 1.f);
        holder.price.setText(priceText);

        String applyText = activity.getString(R.string.button_title_apply);
        int applyDrawable = R.drawable.button_red_mid_down_selector;

        switch (status) {
            // The button is hidden, though its label and background are still set after the
            // switch.
            case ALREADY_COMPLETED: {
                holder.acceptButton.setVisibility(View.GONE);
                break;
            }
            case ALREADY_BEEN_ENABLED:
            case ALREADY_BEEN_DISABLED: {
                applyText = activity.getString(R.string.button_title_continue);
                // Continue is red for a previously enabled modifier and blue for a previously
                // disabled one.
                applyDrawable = status == ModifierStatus.ALREADY_BEEN_ENABLED ? R.drawable.button_red_mid_down_selector : R.drawable.button_blue_mid_up_selector;
                break;
            }
            case DISABLED:
            case ENABLED: {
                if (!TextUtils.isEmpty(tag)) {
                    applyText = tag;
                }

                applyDrawable = R.drawable.button_red_small_up_selector;

                // For example, an enabled row with no tag stays red small, while a disabled row
                // with no tag turns blue, small in compact format and mid otherwise.
                if (isDonate) {
                    applyDrawable = tinyFormat ?
                            R.drawable.button_red_small_down_selector :
                            R.drawable.button_red_small_up_selector;
                } else {
                    if (isDisabled) {
                        applyDrawable = tinyFormat ?
                                R.drawable.button_blue_small_up_selector :
                                R.drawable.button_blue_mid_up_selector;
                    } else {
                        if (status != ModifierStatus.ENABLED) {
                            applyDrawable = tinyFormat ?
                                    R.drawable.button_blue_small_up_selector :
                                    R.drawable.button_blue_mid_up_selector;
                        }
                    }
                }
                // Replaces the purchase-based enabled state set earlier, so in these two statuses
                // only a missing price disables the button.
                holder.acceptButton.setEnabled(!(isDisabled && tag != null));
                break;
            }
            // Current education rows offer speed-up and show the remaining cycles; other current
            // rows hide the button but keep its space.
            case CURRENT: {
                if (modifier.getStatIdentifier().equals("education_stat")) {
                    applyText = activity.getString(R.string.button_title_speed_up);
                    applyDrawable = R.drawable.button_red_mid_up_selector;
                    fillEducationData(holder, modifier);
                } else {
                    holder.acceptButton.setVisibility(View.INVISIBLE);
                }
                break;
            }
        }

        // Text and background are applied for every status, even when the button is hidden.
        holder.acceptButton.label.setText(applyText);
        holder.acceptButton.setBackgroundResource(applyDrawable);
    }

    /**
     * Uses the stat's main experience cycle when it belongs to this modifier, else the extra
     * experience cycle, else 0. With a cycle count of 10 at cycle 7 the label shows 3; at cycle 10
     * or more it is hidden.
     */
    private void fillEducationData(ModifierViewHolder holder, Modifier modifier) {
        ModifierExperience modifierExperience = stat.getExperience();
        int currentCycle = 0;

        if (modifierExperience != null && modifier.getIdentifier().equals(modifierExperience.getIdentifier())) {
            currentCycle = modifierExperience.getCurrentCycle();
        } else if (stat.getExtraExperience() != null) {
            currentCycle = stat.getExtraExperience().getCurrentCycle();
        }

        if (holder.endTimeLabel != null) {
            int remainingCycles = modifier.getCycleCount() - currentCycle;
            if (remainingCycles > 0) {
                holder.endTimeLabel.setVisibility(View.VISIBLE);
                String messageFormat = String.format(activity.getString(R.string.label_format_education_end), remainingCycles);
                SpannableStringBuilder messageText = ResourceHelper.formSpannableString(activity, messageFormat, (int) holder.endTimeLabel.getTextSize(), 1.2f);
                holder.endTimeLabel.setAttributedText(messageText);
            } else {
                holder.endTimeLabel.setVisibility(View.GONE);
            }
        }
        if (activity == null) {
            return;
        }
        // Speed-up is enabled only while a rewarded ad is available, which replaces the enabled
        // state set earlier.
        boolean isRewardedAdAvailable = activity.getEngine().getAdsManager(activity).isRewardedAdAvailable();
        holder.acceptButton.setEnabled(isRewardedAdAvailable);
    }


    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    /**
     * All the lists must line up by position with items; notifyDataSetChanged rebinds every row.
     */
    void setData(List<Modifier> items, String clothesSuffix, List<Boolean> imageAvailability, List<ModifierStatus> statuses, Stat stat) {
        this.clothesSuffix = clothesSuffix;
        this.imageAvailability = imageAvailability;
        this.statuses = statuses;
        this.stat = stat;
        dataSource.clear();
        dataSource.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onViewRecycled(@NonNull ModifierViewHolder holder) {
        // Drops the bitmap reference when the row is recycled.
        holder.imageView.setImageBitmap(null);
        super.onViewRecycled(holder);
    }


    class ModifierViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set on each bind and read when the button is clicked, so clicks report the latest bound
         * position.
         */
        int position;

        @BindView(R.id.modifier_image)
        ImageView imageView;

        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.price)
        TextView price;

        /**
         * Null when the row layout has no end-time label.
         */
        @Nullable @BindView(R.id.end_time_label)
        AttributedTextView endTimeLabel;

        @BindView(R.id.button)
        TextButton acceptButton;

        ModifierViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            acceptButton.setOnClickListener(v ->
                    onClickListener.onModifierClick(position, false));

            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(acceptButton.label,
                    MIN_FONT_SIZE, MAX_FONT_SIZE, FONT_GRANULARITY, TypedValue.COMPLEX_UNIT_SP);
        }
    }

    /**
     * Row for donate modifiers not yet bought; it adds the detail text that fillDonateDetails
     * fills.
     */
    class DonateViewHolder extends ModifierViewHolder {

        @BindView(R.id.detail_text)
        AttributedTextView detailText;

        DonateViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            acceptButton.setOnClickListener(v ->
                    onClickListener.onModifierClick(position, false));
        }
    }

    /**
     * Every call from this adapter passes false for fromDialog.
     */
    interface OnModifierClickListener {
        void onModifierClick(int position, boolean fromDialog);
    }
}
