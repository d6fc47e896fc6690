/*
 * Shows a sale screen for one booster pack. onViewCreated pauses the shared LifeEngine and fills
 * the background, character, prices and detail rows from BoosterPacksManager, and onDetach resumes
 * the engine. While the offer-time label is visible, a one-second loop built on postDelayed shows
 * the seconds left on the pack's trigger state. The loop stops when the dialog is no longer active
 * or the offer has ended or been hidden. Tapping either price starts a purchase through
 * PurchaseManager and dismisses the dialog at once; on success the pack's booster is applied, the
 * offer is hidden and a local BOUGHT_BOOSTER broadcast is sent.
 */
package com.zalmerio.zero2hero.view.game.pack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.modifier.Modifier;
import com.zalmerio.zero2hero.engine.session.SessionSettings;
import com.zalmerio.zero2hero.manager.BoosterPacksManager;
import com.zalmerio.zero2hero.manager.FormatHelper;
import com.zalmerio.zero2hero.manager.Pack;
import com.zalmerio.zero2hero.manager.PackDetails;
import com.zalmerio.zero2hero.manager.PackDetailsSection;
import com.zalmerio.zero2hero.manager.PackType;
import com.zalmerio.zero2hero.manager.inapp.Product;
import com.zalmerio.zero2hero.manager.inapp.PurchaseManager;
import com.zalmerio.zero2hero.media.AudioManager;
import com.zalmerio.zero2hero.util.Extensions;
import com.zalmerio.zero2hero.util.ResourceHelper;
import com.zalmerio.zero2hero.view.base.CheckBoxOptionView;
import com.zalmerio.zero2hero.view.base.UpgradePackSection;
import com.zalmerio.zero2hero.view.base.activity.BaseActivityInterface;
import com.zalmerio.zero2hero.view.base.button.TallSaleButton;
import com.zalmerio.zero2hero.view.base.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

public class UpgradePackDialog extends BaseDialog {

    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String TYPE = "type";
    private static final String IS_OFFER = "offer";


    /**
     * Restored in onCreate from the stored ordinal; the timer, the layout filling and the purchase
     * all look the pack up by this value.
     */
    private PackType packType;
    private boolean isOffer;

    @BindView(R.id.dialog_layout) ViewGroup dialogLayout;
    @BindView(R.id.pack_background) View packBackground;
    @BindView(R.id.character) ImageView character;
    @BindView(R.id.title_text) TextView titleText;
    @BindView(R.id.content_layout) LinearLayout contentLayout;
    @BindView(R.id.sale_button) TallSaleButton saleButton;
    @BindView(R.id.option_view) CheckBoxOptionView optionView;
    @BindView(R.id.offer_time) TextView offerTimeTextView;
    private Pack pack;
    /**
     * True from onResume until onPause or onDestroy; updateTimer reschedules itself only while
     * this is set, so the countdown loop ends once the dialog stops being resumed.
     */
    boolean active;

    /**
     * Overload that passes false for the offer flag.
     */
    public static UpgradePackDialog newInstance(PackType type) {
        return newInstance(type, false);
    }

    public static UpgradePackDialog newInstance(PackType type, boolean isOffer) {
        UpgradePackDialog dialog = new UpgradePackDialog();
        Bundle args = new Bundle();
        // The type is stored as its ordinal, so the values() index in onCreate depends on PackType
        // keeping the same declaration order between creating and restoring the dialog.
        args.putInt(TYPE, type.ordinal());
        args.putBoolean(IS_OFFER, isOffer);
        dialog.setArguments(args);
        return dialog;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packType = PackType.values()[getArguments().getInt(TYPE)];
        isOffer = getArguments().getBoolean(IS_OFFER, false);
        // Offer mode is always on, whatever the argument says.
        isOffer = true;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity context = getActivity();
        // This pause pairs with the resume in onDetach, so the game stays stopped for as long as
        // the dialog is attached.
        LifeEngine.getSharedEngine(context).pause();
        AudioManager.getInstance(context).playWindowSound();
        titleText.setText(R.string.booster_career_pack);


        fillData(context);

        saleButton.setRedBackground();

        optionView.setChecked(true);


        // In offer mode the countdown label starts out visible, but startTimer in onResume can
        // still hide it if there is no live trigger state.
        if (isOffer) {
            offerTimeTextView.setVisibility(View.VISIBLE);
            optionView.setVisibility(View.INVISIBLE);
        } else {
            offerTimeTextView.setVisibility(View.GONE);
            optionView.setVisibility(View.INVISIBLE);
        }
    }

    @Override public void onResume() {
        super.onResume();
        active = true;
        // Label visibility acts as the offer flag here: once startTimer or updateTimer sets it to
        // GONE, later resumes don't restart the loop.
        if (offerTimeTextView.getVisibility() == View.VISIBLE) {
            startTimer();
        }
    }

    @Override public void onPause() {
        super.onPause();
        active = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        active = false;
    }

    /**
     * Checks the pack's trigger state before scheduling the first tick one second later; a
     * missing, hidden or expired state hides the label instead.
     */
    private void startTimer() {
        SessionSettings.BoosterTriggerState boosterState = LifeEngine.getSharedEngine(getActivity()).getSession().getSettings().getTriggeredBoosterState(packType);
        if (boosterState != null && !boosterState.hide && boosterState.endTime > System.currentTimeMillis()) {
            offerTimeTextView.postDelayed(() -> updateTimer(), 1000);
        } else {
            offerTimeTextView.setVisibility(View.GONE);
        }
    }

    private void updateTimer() {
        SessionSettings.BoosterTriggerState boosterState = LifeEngine.getSharedEngine(getActivity()).getSession().getSettings().getTriggeredBoosterState(packType);
        if (boosterState != null && offerTimeTextView != null && !boosterState.hide) {
            long now = System.currentTimeMillis();
            if (boosterState.endTime > now) {
                // Remaining whole seconds, truncated: an endTime 90,500 ms after now gives 90.
                long time = (boosterState.endTime - now) / 1000;
                offerTimeTextView.setText(Extensions.Long.formatTime(time));
                // After onPause this tick still updates the text but posts no further one, and the
                // next onResume starts a new loop through startTimer.
                if (active) {
                    offerTimeTextView.postDelayed(() -> updateTimer(), 1000);
                }
                return;
            }
        }
        // Reached when the state is missing, hidden or expired, or when the label reference is
        // gone.
        if (offerTimeTextView != null) {
            offerTimeTextView.setVisibility(View.GONE);
        }
    }

    /**
     * BOOSTER_PACK_1 and BOOSTER_PACK_2 match no case, which leaves the image the layout already
     * set.
     */
    private void updateCharacter(PackType packType) {
        switch (packType) {
            case BOOSTER_PACK_5:
            case BOOSTER_PACK_6:
                character.setImageResource(R.drawable.pack_char_7);
                break;
            case BOOSTER_PACK_3:
            case BOOSTER_PACK_4:
                character.setImageResource(R.drawable.pack_char_6);
                break;
        }
    }

    /**
     * Any type not listed here falls back to background_beams.
     */
    private int backgroundRes(PackType packType) {
        switch (packType) {
            case BOOSTER_PACK_1:
                return R.drawable.background_pack;
            case BOOSTER_PACK_2:
            case BOOSTER_PACK_3:
                return R.drawable.background_pack_3;
            case BOOSTER_PACK_4:
                return R.drawable.background_pack_4;
            case BOOSTER_PACK_5:
                return R.drawable.background_pack_5;
            case BOOSTER_PACK_6:
                return R.drawable.background_pack_6;
        }
        return R.drawable.background_beams;
    }

    private void fillData(Context context) {
        int res = backgroundRes(packType);
        packBackground.setBackgroundResource(res);

        updateCharacter(packType);

        // With no pack, the background and character are already set, but the prices and detail
        // rows stay empty.
        pack = BoosterPacksManager.getSharedManager(context).packByType(packType);
        if (pack == null) {
            return;
        }
        String fakePrice = pack.getProduct().getFakeFormattedPrice();
        String price = pack.getProduct().getFormattedPrice();
        saleButton.setPrices(fakePrice, price);

        if (pack.getPackDetails() != null) {
            fillWithPackDetails(pack.getPackDetails(), context);
        }
    }

    /**
     * Adds one UpgradePackSection to contentLayout for each details section, in section order.
     */
    private void fillWithPackDetails(PackDetails details, Context context) {
        String incomeText;
        for (PackDetailsSection section : details.getSections()) {
            UpgradePackSection view = new UpgradePackSection(getActivity());
            view.setIcon(section.getSectionIcon());

            ArrayList<Integer> stringIds = section.getLabels();
            String reference = section.getSalaryReference();
            // A section with a salary reference gets one composed label; any other section gets
            // its plain label ids.
            if (reference != null) {
                List<Modifier> increments = LifeEngine.getSharedEngine(context).statModifiersWithIdentifier("job_stat");
                incomeText = "";
                if (increments != null) {
                    // The first modifier whose identifier matches the reference, ignoring case,
                    // supplies the income; with no match, incomeText stays empty.
                    for (Modifier increment : increments) {
                        if (increment.getIdentifier().equalsIgnoreCase(reference)) {
                            incomeText = FormatHelper.money(increment.getIncome());
                            break;
                        }
                    }
                }
                // Only the first label id is used here, followed on a new line by the
                // starter-salary string.
                String label = String.format("%s\n%s ", getString(stringIds.get(0)), getString(R.string.booster_starter_salary));
                SpannableStringBuilder spannableLabel = ResourceHelper.formSpannableString(getActivity(), String.format("%s <ic_coins> %s", label, incomeText), view.getTextSize(), 1.2f);
                int color = getResources().getColor(R.color.light_green);
                // indexOf finds the first place the income text appears in the built string, and
                // the span from that point over its length is colored light green.
                int incomeStart = spannableLabel.toString().indexOf(incomeText);
                if (incomeStart >= 0) {
                    spannableLabel.setSpan(new ForegroundColorSpan(color), incomeStart, incomeStart + incomeText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                view.setLabel(spannableLabel);
            } else {
                view.setLabels(stringIds);
            }
            contentLayout.addView(view);
        }
    }

    // Taps on the dialog background are consumed without closing the dialog.
    @OnClick(R.id.dialog_layout) public void onBackClick() {
    }

    @Override public void onBackViewClicked() {
        getDialog().dismiss();
    }

    /**
     * Resumes the engine paused in onViewCreated while getActivity still returns the host.
     */
    @Override public void onDetach() {
        LifeEngine.getSharedEngine(getActivity()).resume(getActivity());
        super.onDetach();
    }

    @Override protected int getLayoutId() {
        return R.layout.dialog_update_pack_wrapper;
    }

    @OnClick({R.id.old_price_text, R.id.new_price_text}) public void onPriceClick() {

        // The hosting activity must implement BaseActivityInterface, or this cast throws.
        BaseActivityInterface activityInterface = ((BaseActivityInterface) getActivity());
        AppCompatActivity activity = activityInterface.get();
        BoosterPacksManager manager = BoosterPacksManager.getSharedManager(activity);
        Product product = manager.packByType(packType).getProduct();
        PurchaseManager.getSharedManager(activity).purchaseProduct(activityInterface, product,
                () -> {
                    // The booster takes the activity and may return a Runnable; either step can
                    // yield null, and then nothing is applied.
                    Function1<Context, Runnable> booster = pack.getBooster();
                    if (booster != null) {
                        Runnable runnable = booster.invoke(activity);
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                    if (activity == null) {
                        return;
                    }
                    activityInterface.showAlertWithText(R.string.alert_message_purchase_buy_success, true);
                    AudioManager.getInstance(activityInterface.get()).playPurchaseSound();
                    SessionSettings.BoosterTriggerState boosterState = LifeEngine.getSharedEngine(activity).getSession().getSettings().getTriggeredBoosterState(packType);
                    if (boosterState != null) {
                        // Marking the trigger state hidden stops a running countdown, and
                        // startTimer then won't show the timer for this pack again.
                        boosterState.hide = true;
                    }
                    Intent intent = new Intent("com.zalmerio.zero2hero.BOUGHT_BOOSTER");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                },
                () -> {
                    if (activity == null) return;
                    // Failure path: the engine is resumed here as well before the error alert is
                    // shown.
                    LifeEngine.getSharedEngine(activity).resume(activity);
                    activityInterface.showAlertWithText(R.string.alert_message_purchase_buy_error, false);
                });
        // The dialog is dismissed right after the purchase starts, without waiting for either
        // callback; the callbacks use the captured activity and activityInterface, not this
        // dialog.
        getDialog().dismiss();
    }
}
