/*
 * Shows the in-app purchase dialog: three horizontal product lists (money, double salary, life
 * elixir) plus restore and watch-ad buttons. The game engine is paused when the views are created,
 * and every exit path listed in the pause comment resumes it before dismissing. Each list gets a
 * PurchaseItemAdapter that calls back into onPurchaseClick. That method either warns that the
 * bonus is already active or hands the product to PurchaseManager with success and error
 * callbacks. Restore and ad clicks are forwarded to an optional listener set through
 * setPurchaseListener. onResume narrows the window on wide screens.
 */
package com.zalmerio.zero2hero.view.inapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.manager.inapp.Product;
import com.zalmerio.zero2hero.manager.inapp.PurchaseManager;
import com.zalmerio.zero2hero.media.AudioManager;
import com.zalmerio.zero2hero.util.ResourceHelper;
import com.zalmerio.zero2hero.util.Visuals;
import com.zalmerio.zero2hero.view.base.MaxHeightScrollView;
import com.zalmerio.zero2hero.view.base.activity.BaseActivityInterface;
import com.zalmerio.zero2hero.view.base.button.TextButton;
import com.zalmerio.zero2hero.view.base.dialog.BaseDialog;
import com.zalmerio.zero2hero.view.base.text.AttributedTextView;

public class PurchaseDialog extends BaseDialog implements PurchaseItemAdapter.OnPurchaseClickListener {

    @BindView(R.id.content_scroll)
    MaxHeightScrollView scrollView;

    @BindView(R.id.restore_button)
    TextButton restoreButton;

    @BindView(com.zalmerio.trickygoblins.R.id.adsButton)
    TextButton adsButton;

    @BindView(R.id.money_recycler)
    RecyclerView moneyRecyclerView;

    @BindView(R.id.salary_recycler)
    RecyclerView salaryRecyclerView;

    @BindView(R.id.elixir_recycler)
    RecyclerView elixirRecyclerView;

    @BindView(R.id.donate)
    AttributedTextView donate;

    @BindView(R.id.salary)
    AttributedTextView salary;

    @BindView(R.id.elixir)
    AttributedTextView elixir;

    @BindView(R.id.elixir_2)
    AttributedTextView elixir_2;

    /**
     * Optional and may stay null; both button handlers check it before use.
     */
    private OnPurchaseClickListener donateListener;

    public interface OnPurchaseClickListener {
        void onAdsClick();

        void onRestoreClick();
    }

    /**
     * PurchaseItemAdapter passes the ordinal to PurchaseManager.getProducts, so MONEY is 0,
     * X2_SALARY is 1 and LIFE_ELIXIR is 2. Reordering the constants changes which product list
     * each recycler shows.
     */
    public enum ProductsControllerType {
        MONEY, X2_SALARY, LIFE_ELIXIR
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_purchase_wrapper;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Activity activity = getActivity();
        // The game is paused while the dialog is open. Cancel, the back key, restore, both
        // purchase results and the in-use alert's OK resume it.
        LifeEngine.getSharedEngine(activity).pause();
        final float textSizeRatio = 1.1f;

        // Caps the scroll area at 65% of screen height, for example 1248 px on a 1920 px tall
        // screen, so the buttons below stay reachable.
        int maxScrollHeight = (int) (Visuals.getScreenHeight() * 0.65f);
        scrollView.setMaxHeight(maxScrollHeight);

        // Each header label is built from its own current text size scaled by textSizeRatio, so
        // all four labels grow by the same 10% relative to their layout sizes.
        SpannableStringBuilder donateString = ResourceHelper.formSpannableString(
                activity
                , getString(R.string.label_money_donate_format)
                , (int) donate.getTextSize()
                , textSizeRatio);
        donate.setAttributedText(donateString);

        SpannableStringBuilder salaryString = ResourceHelper.formSpannableString(
                activity
                , getString(R.string.label_salary_x2_format)
                , (int) salary.getTextSize()
                , textSizeRatio);
        salary.setAttributedText(salaryString);

        SpannableStringBuilder elixirString = ResourceHelper.formSpannableString(
                activity
                , getString(R.string.label_life_elixir)
                , (int) elixir.getTextSize()
                , textSizeRatio);
        elixir.setAttributedText(elixirString);

        SpannableStringBuilder elixirString_2 = ResourceHelper.formSpannableString(
                activity
                , getString(R.string.label_life_elixir_format)
                , (int) elixir_2.getTextSize()
                , textSizeRatio);
        elixir_2.setAttributedText(elixirString_2);

        prepareRecycler(activity, moneyRecyclerView, ProductsControllerType.MONEY);
        prepareRecycler(activity, salaryRecyclerView, ProductsControllerType.X2_SALARY);
        prepareRecycler(activity, elixirRecyclerView, ProductsControllerType.LIFE_ELIXIR);

        // Two lines are reserved so both button labels keep the same height.
        restoreButton.label.setLines(2);
        adsButton.label.setLines(2);

        // This overload takes no ratio, unlike the headers, so the ad label keeps its plain label
        // text size.
        SpannableStringBuilder button_title = ResourceHelper.formSpannableString(
                getActivity(),
                getString(R.string.button_title_show_ad),
                (int) adsButton.label.getTextSize());
        adsButton.label.setText(button_title);
    }

    /**
     * Fixes the list height to 35% of screen width, for example 378 px on a 1080 px wide screen.
     * The adapter then sizes each card at 0.64 of the parent's measured height, about 241 px here.
     * The dialog itself is passed as the click listener.
     */
    private void prepareRecycler(Context context, RecyclerView recyclerView, ProductsControllerType type) {
        ViewGroup.MarginLayoutParams upperRecyclerViewLayoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        upperRecyclerViewLayoutParams.height = (int) (Visuals.getScreenWidth() * 0.35f);
        recyclerView.setLayoutParams(upperRecyclerViewLayoutParams);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        PurchaseItemAdapter adapter = new PurchaseItemAdapter(context, type, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCancelClicked() {
        Activity activity = getActivity();
        LifeEngine.getSharedEngine(activity).resume(activity);
        getDialog().dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Activity activity = getActivity();
        LifeEngine.getSharedEngine(activity).resume(activity);
        super.onCancel(dialog);
    }

    @OnClick(R.id.restore_button)
    public void onRestoreButtonClicked() {
        AudioManager.getInstance(getActivity()).playClickSound();

        if (donateListener != null) {
            donateListener.onRestoreClick();
        }

        LifeEngine.getSharedEngine(getActivity()).resume(getActivity());
        getDialog().dismiss();
    }

    @OnClick(com.zalmerio.trickygoblins.R.id.adsButton)
    public void onAdButtonClicked() {
        AudioManager.getInstance(getActivity()).playClickSound();

        if (donateListener != null) {
            donateListener.onAdsClick();
        }

        getDialog().dismiss();
    }

    public void setPurchaseListener(OnPurchaseClickListener donateListener) {
        this.donateListener = donateListener;
    }

    @Override
    public void onPurchaseClick(Product product) {
        final Activity activity = getActivity();
        AudioManager.getInstance(activity).playClickSound();

        if (PurchaseManager.getSharedManager(activity).getStatModifiersWithBonus().contains(product.getTimingIdentifier())) {
            // From API 21 the alert uses the Material alert theme; older versions use the default
            // builder theme.
            AlertDialog.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert)
                    : new AlertDialog.Builder(activity);

            // With no live activity the method returns without showing the alert.
            if (activity == null || activity.isFinishing()) return;
            builder.setTitle(R.string.title_donate_in_use)
                    .setMessage(R.string.label_donate_in_use)
                    .setPositiveButton("OK", (dialog, which) -> {
                        if (activity == null) return;
                        LifeEngine.getSharedEngine(activity).resume(activity);
                        // The dialog may already be gone by the time OK is pressed, so dismiss is
                        // skipped then.
                        if (getDialog() == null) return;
                        getDialog().dismiss();
                    })
                    .show();
        } else {
            BaseActivityInterface baseActivity = (BaseActivityInterface) getActivity();
            final AppCompatActivity appCompatActivity = baseActivity.get();

            PurchaseManager.getSharedManager(activity).purchaseProduct(
                    baseActivity
                    , product
                    , () -> {
                        // Success path: plays the purchase sound, shows a positive alert, then
                        // resumes through the activity looked up at callback time.
                        if (appCompatActivity == null) return;
                        AudioManager.getInstance(activity).playPurchaseSound();
                        baseActivity.showAlertWithText(R.string.alert_message_purchase_buy_success, true);
                        Activity currentActivity = getActivity();
                        LifeEngine.getSharedEngine(currentActivity).resume(currentActivity);
                        getDialog().dismiss();
                    }
                    , () -> {
                        // Error path: shows a negative alert and resumes through the
                        // AppCompatActivity captured before the purchase started.
                        if (appCompatActivity == null) return;
                        baseActivity.showAlertWithText(R.string.alert_message_purchase_buy_error, false);
                        LifeEngine.getSharedEngine(appCompatActivity).resume(appCompatActivity);
                        getDialog().dismiss();
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On wide screens the dialog is narrowed to a fraction of the screen width
        float windowWidth = Visuals.getScreenWidth();
        // Example: 1200 x 1600 gives 0.75, above 0.7, so the window becomes 840 px wide. 1080 x
        // 1920 gives 0.5625, so the layout is left as is.
        float widthHeightRatio = windowWidth / Visuals.getScreenHeight();
        final float borderRatio = 0.7f;
        boolean isBigScreen = widthHeightRatio > borderRatio;
        float widthPercent = isBigScreen ? 0.7f : 0.85f;

        if (isBigScreen)
            getDialog().getWindow().setLayout((int) (windowWidth * widthPercent), ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
