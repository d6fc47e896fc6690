/*
 * Shows a starter-pack purchase dialog. On view creation it pauses the shared LifeEngine, fills
 * fixed reward labels with spannable text, and loads the starter pack's prices. In offer mode it
 * shows a countdown instead of the opt-out checkbox. onResume starts a once-per-second countdown
 * tied to the session's booster trigger end time, and the active flag stops the rescheduling after
 * onPause. Tapping either price starts a purchase through PurchaseManager and dismisses the dialog
 * without waiting for the result. onDetach resumes the engine paused in onViewCreated.
 */
package com.zalmerio.zero2hero.view.game.pack;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.session.SessionSettings;
import com.zalmerio.zero2hero.manager.BoosterPacksManager;
import com.zalmerio.zero2hero.manager.FormatHelper;
import com.zalmerio.zero2hero.manager.Pack;
import com.zalmerio.zero2hero.manager.PackType;
import com.zalmerio.zero2hero.manager.inapp.Product;
import com.zalmerio.zero2hero.manager.inapp.PurchaseManager;
import com.zalmerio.zero2hero.manager.inapp.PurchaseManagerWrapper;
import com.zalmerio.zero2hero.media.AudioManager;
import com.zalmerio.zero2hero.util.Extensions;
import com.zalmerio.zero2hero.util.ResourceHelper;
import com.zalmerio.zero2hero.util.SharedPrefsHelper;
import com.zalmerio.zero2hero.view.base.CheckBoxOptionView;
import com.zalmerio.zero2hero.view.base.activity.BaseActivityInterface;
import com.zalmerio.zero2hero.view.base.button.TallSaleButton;
import com.zalmerio.zero2hero.view.base.dialog.BaseDialog;
import com.zalmerio.zero2hero.view.base.text.AdaptiveSizeTextView;

import java.util.List;

public class StarterPackDialog extends BaseDialog {

    /**
     * Bundle key for the offer flag written by newInstance and read back in onCreate.
     */
    private static final String IS_OFFER = "offer";

    @BindView(R.id.title_text)
    TextView titleText;
    @BindView(R.id.get_title_text)
    TextView getTitleText;
    @BindView(R.id.salary_title_text)
    TextView salaryTitleText;
    @BindView(R.id.elixir_title_text)
    TextView elixirTitleText;
    @BindView(R.id.dialog_layout)
    ViewGroup dialogLayout;
    @BindView(R.id.sale_button)
    TallSaleButton saleButton;
    @BindView(R.id.option_view)
    CheckBoxOptionView optionView;
    @BindView(R.id.get_text)
    AdaptiveSizeTextView moneyAmountText;
    @BindView(R.id.salary_text_left)
    AdaptiveSizeTextView salaryText;
    @BindView(R.id.salary_text_right)
    AdaptiveSizeTextView salaryTime;
    @BindView(R.id.elixir_text_left)
    AdaptiveSizeTextView elixirText;
    @BindView(R.id.elixir_text_right)
    AdaptiveSizeTextView elixirTime;
    @BindView(R.id.offer_time)
    TextView offerTimeTextView;

    /**
     * Set in onViewCreated and read by the purchase success callback to consume the pack's related
     * products.
     */
    private Pack pack;
    /**
     * True between onResume and onPause; updateTimer posts its next tick only while this is set.
     */
    private boolean active;
    private boolean isOffer;

    /**
     * The flag travels in the arguments bundle rather than a field, so onCreate can read it back
     * when the fragment is rebuilt.
     */
    public static StarterPackDialog newInstance(boolean isOffer) {
        StarterPackDialog starterPackDialog = new StarterPackDialog();

        Bundle args = new Bundle();
        args.putBoolean(IS_OFFER, isOffer);
        starterPackDialog.setArguments(args);
        return starterPackDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so the dialog has to be created through
        // newInstance; a bundle without the key yields false.
        isOffer = getArguments().getBoolean(IS_OFFER, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Activity activity = getActivity();

        // Paired with the resume in onDetach; the engine stays paused for as long as the dialog is
        // attached.
        LifeEngine.getSharedEngine(activity).pause();
        AudioManager.getInstance(activity).playWindowSound();

        titleText.setText(R.string.booster_starter_pack);
        getTitleText.setText(R.string.booster_starter_get);
        salaryTitleText.setText(R.string.booster_starter_salary);
        elixirTitleText.setText(R.string.booster_starter_life_elixir);

        // Each reward label is built by passing icon-tagged text, the target view's own text size
        // and a scale factor to ResourceHelper.formSpannableString.
        String moneyAmount = FormatHelper.money(35_000.0);
        SpannableStringBuilder moneyText = ResourceHelper.formSpannableString(getActivity(),
                String.format("<ic_coins>  %s", moneyAmount),
                (int) moneyAmountText.getTextSize(),
                1.2f);
        moneyAmountText.setText(moneyText);

        SpannableStringBuilder salaryMultiplierText = ResourceHelper.formSpannableString(getActivity(),
                "<ic_coins> X2",
                (int) salaryText.getTextSize(), 1.2f);
        salaryText.setText(salaryMultiplierText);

        // One minutes label is shared by the salary and elixir durations, both fixed at "30".
        String minutesText = getResources().getString(R.string.booster_starter_duration);
        SpannableStringBuilder salaryDurationText = ResourceHelper.formSpannableString(getActivity(),
                String.format("<ic_sandglass> %s %s", "30", minutesText),
                (int) salaryTime.getTextSize(), 1.0f);
        salaryTime.setText(salaryDurationText);

        SpannableStringBuilder elixirCountText = ResourceHelper.formSpannableString(getActivity(), "<ic_elixir>",
                (int) elixirText.getTextSize(), 1.3f);
        elixirText.setText(elixirCountText);

        SpannableStringBuilder elixirDurationText = ResourceHelper.formSpannableString(getActivity(),
                String.format("<ic_sandglass> %s %s", "30", minutesText),
                (int) elixirTime.getTextSize(), 1.0f);
        elixirTime.setText(elixirDurationText);

        saleButton.setRedBackground();
        // The checkbox starts checked, so cancelling without unticking it stores
        // starter_pack_shown in onCancelClicked.
        optionView.setChecked(true);

        // With no starter pack, prices are never set and the visibility branch below is skipped,
        // leaving the layout's own visibility for the timer label that onResume checks.
        pack = BoosterPacksManager.getSharedManager(activity).packByType(PackType.STARTER_PACK);
        if (pack == null)
            return;

        String fakeFormattedPrice = pack.getProduct().getFakeFormattedPrice();
        String formattedPrice = pack.getProduct().getFormattedPrice();

        saleButton.setPrices(fakeFormattedPrice, formattedPrice);

        // Offer mode uses INVISIBLE for the checkbox so it keeps its space; otherwise the
        // countdown is GONE and no timer starts.
        if (isOffer) {
            offerTimeTextView.setVisibility(View.VISIBLE);
            optionView.setVisibility(View.INVISIBLE);
        } else {
            offerTimeTextView.setVisibility(View.GONE);
            optionView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        active = true;
        // Only a visible countdown label, as set for offer mode, starts the timer on each resume.
        if (offerTimeTextView.getVisibility() == View.VISIBLE) {
            startTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        active = false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        active = false;
    }

    /**
     * After the checks, the first tick is posted one second later, so until then the label keeps
     * whatever text it already had.
     */
    private void startTimer() {
        LifeEngine engine = LifeEngine.getSharedEngine(getActivity());
        SessionSettings.BoosterTriggerState triggerState = engine.getSession().getSettings().getTriggeredBoosterState(PackType.STARTER_PACK);
        // No tick is scheduled when the offer is hidden or already expired, and the label hides.
        if (triggerState == null || triggerState.hide || triggerState.endTime <= System.currentTimeMillis()) {
            offerTimeTextView.setVisibility(View.GONE);
            return;
        }
        offerTimeTextView.postDelayed(this::updateTimer, 1000);
    }

    /**
     * Re-reads the trigger state on every tick, so hide being set after a purchase removes the
     * label on the next tick. Example: endTime 90,500 ms ahead gives remainingMillis 90500, and
     * integer division passes 90 seconds to formatTime.
     */
    private void updateTimer() {
        LifeEngine engine = LifeEngine.getSharedEngine(getActivity());
        SessionSettings.BoosterTriggerState triggerState = engine.getSession().getSettings().getTriggeredBoosterState(PackType.STARTER_PACK);
        // offerTimeTextView can be null here because unbinding clears the bound fields while a
        // posted tick may still be pending.
        if (triggerState == null || offerTimeTextView == null || triggerState.hide) {
            if (offerTimeTextView != null) {
                offerTimeTextView.setVisibility(View.GONE);
            }
            return;
        }
        long currentTime = System.currentTimeMillis();
        long remainingMillis = triggerState.endTime - currentTime;
        if (remainingMillis <= 0) {
            offerTimeTextView.setVisibility(View.GONE);
            return;
        }
        offerTimeTextView.setText(Extensions.Long.formatTime(remainingMillis / 1000));
        // The text is refreshed once more even when inactive, but the chain then stops until
        // onResume calls startTimer again.
        if (!active) return;
        offerTimeTextView.postDelayed(this::updateTimer, 1000);
    }

    /**
     * The empty handler still makes the layout clickable, so taps on the dialog body are consumed
     * by it.
     */
    @OnClick(R.id.dialog_layout)
    public void onBackClick() {
    }

    /**
     * Dismisses without writing starter_pack_shown, unlike onCancelClicked.
     */
    @Override
    public void onBackViewClicked() {
        getDialog().dismiss();
    }

    @Override
    public void onCancelClicked() {
        // The preference is written only when the checkbox is ticked; unticking it lets the pack
        // be offered again.
        if (optionView.isChecked()) {
            SharedPrefsHelper.setBoolean(getActivity(), "starter_pack_shown", true);
        }
        super.onCancelClicked();
    }

    @Override
    public void onDetach() {
        // Undoes the pause from onViewCreated.
        LifeEngine.getSharedEngine(getActivity()).resume(getActivity());
        super.onDetach();
    }

    @OnClick({R.id.new_price_text, R.id.old_price_text})
    public void onPriceClick() {
        // The cast requires the host activity to implement BaseActivityInterface.
        BaseActivityInterface baseActivityInterface = (BaseActivityInterface) getActivity();
        AppCompatActivity activity = baseActivityInterface.get();

        StarterPackDialog self = this;

        // If the pack is missing, nothing is purchased and the dialog stays open.
        Pack starterPack = BoosterPacksManager.getSharedManager(activity).packByType(PackType.STARTER_PACK);
        if (starterPack == null) return;
        Product product = starterPack.getProduct();

        PurchaseManager.getSharedManager(activity)
                .purchaseProduct(baseActivityInterface, product, () -> {
                    // The success path reads the pack field set in onViewCreated, not the
                    // starterPack looked up in this method.
                    Pack pack = self.pack;
                    List<Product> relatedProducts = pack.getRelatedProducts();
                    // Each related product is used silently with a null callback; a null list
                    // skips this step.
                    if (relatedProducts != null) {
                        for (Product relatedProduct : relatedProducts) {
                            PurchaseManagerWrapper.useProductSilent(activity, relatedProduct, null);
                        }
                    }
                    if (activity == null) return;
                    LifeEngine engine = LifeEngine.getSharedEngine(activity);
                    SessionSettings.BoosterTriggerState triggerState = engine.getSession().getSettings().getTriggeredBoosterState(PackType.STARTER_PACK);
                    if (triggerState != null) {
                        // Setting hide makes later timer checks hide the countdown.
                        triggerState.hide = true;
                    }
                    baseActivityInterface.showAlertWithText(R.string.alert_message_purchase_buy_success, true);
                    AudioManager.getInstance(activity).playPurchaseSound();
                }, () -> {
                    if (activity == null) return;
                    // Only the failure path resumes the engine here; both paths show an alert
                    // through the host interface.
                    LifeEngine.getSharedEngine(activity).resume(activity);
                    baseActivityInterface.showAlertWithText(R.string.alert_message_purchase_buy_error, false);
                });
        // Runs as soon as the purchase is started; the callbacks act on the captured activity and
        // interface after the dialog is gone.
        getDialog().dismiss();
    }

    @Override
    protected int getLayoutId() {
        // Supplies the layout resource id that the base dialog uses for its content.
        return R.layout.dialog_starter_pack_wrapper;
    }
}
