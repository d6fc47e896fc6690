/*
 * Keeps the list of recent roulette bet and exchange trade results, newest first. The roulette and
 * exchange simulators report results through the two delegate interfaces it implements. Each
 * result becomes a spannable line with icon tags, colored green when it is not a loss, inserted at
 * the top and announced to the delegate. End-of-bet and spin-animation events are passed straight
 * on to the delegate.
 */
package com.zalmerio.zero2hero.view.casino;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.manager.FormatHelper;
import com.zalmerio.zero2hero.media.AudioManager;
import com.zalmerio.zero2hero.util.ResourceHelper;
import com.zalmerio.zero2hero.view.base.text.AttributedTextView;
import com.zalmerio.zero2hero.view.stock.ExchangeSimulator;

import java.util.ArrayList;
import java.util.List;

public class LastWinController extends RecyclerView.Adapter<LastWinController.LastWinViewHolder> implements RouletteSimulator.RouletteSimulatorDelegate, ExchangeSimulator.ExchangeSimulatorDelegate {

    private Context context;
    private LastWinViewControllerDelegate delegate;
    /**
     * Rows in display order; new items go in at index 0.
     */
    private List<SpannableStringBuilder> results;
    /**
     * Non-loss entries in the order they occurred, appended at the end, so oldest first, unlike
     * results.
     */
    private List<SpannableStringBuilder> wins;
    /**
     * Selects the lighter green for non-loss rows.
     */
    private boolean lightTheme;

    public LastWinController(Context context, LastWinViewControllerDelegate delegate) {
        super();
        this.context = context;
        this.delegate = delegate;

        results = new ArrayList<>();
        wins = new ArrayList<>();
    }

    @Override
    public LastWinController.LastWinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_last_win, parent, false);
        return new LastWinViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final LastWinViewHolder holder, int index) {
        // Index 0 is the most recent result.
        SpannableStringBuilder item = results.get(index);
        holder.denomText.setAttributedText(item);
    }

    @Override
    public int getItemCount() {
        return results == null ? 0 : results.size();
    }

    @Override
    public void transactionDidCloseWithAmount(Double amount, Double bonus, ExchangeSimulator.TransactionType transactionType) {
        // Only a negative amount counts as a loss, so a zero result plays the win sound and is
        // shown in green.
        if (amount < 0.0) {
            AudioManager.getInstance(context).playLoseSound();
        } else {
            AudioManager.getInstance(context).playWinSound();
        }
        // Buy trades get the up-arrow tag; any other type gets the down arrow.
        addTransactionItem(transactionType == ExchangeSimulator.TransactionType.ZHTransactionTypeBuy ? "<ic_arrow_up>" : "<ic_arrow_down>", amount, bonus);
    }

    /**
     * Only rows added afterwards use the light green; rows already in the list keep their color.
     */
    public void setLightTheme() {
        lightTheme = true;
    }

    /**
     * A loss is shown as its magnitude after an en dash. Example: -250 gives "<cell>  – <ic_coins>
     * " plus the formatted 250. The bonus is appended only when above 0.
     */
    private void addBetItem(AppCompatTextView betLabel, Double amount, Integer bonus) {
        boolean isLoss = amount < 0.0;
        Double absoluteAmount = isLoss ? amount * -1.0 : amount;
        String bonusText = (bonus == null || bonus <= 0) ? "" : String.format(" + %s", FormatHelper.money(Double.valueOf(bonus)));
        String moneyPrefix = isLoss ? "–" : "+";
        String str = String.format("<cell>  %s <ic_coins> %s%s", moneyPrefix, FormatHelper.money(absoluteAmount), bonusText);
        SpannableStringBuilder res;
        // With a label, the cell tag is kept and the text is sized to the row height at 0.8 scale;
        // without one, the tag is removed and the two-argument form is used.
        if (betLabel != null) {
            int height = (int) context.getResources().getDimension(R.dimen.history_item_height);
            res = ResourceHelper.formSpannableString(context, str, betLabel, height, 0.8f);
        } else {
            String newStr = str.replace("<cell>", "");
            res = ResourceHelper.formSpannableString(context, newStr);
        }
        if (!isLoss) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(lightTheme ? R.color.light_green : R.color.green));
            res.setSpan(colorSpan, 0, res.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // Inserting at 0 and notifying position 0 keeps the newest result at the top of the list.
        results.add(0, res);
        if (!isLoss) {
            wins.add(res);
        }
        notifyItemInserted(0);
        // The delegate receives null rather than the row view.
        delegate.didInsertCell(null);
    }

    /**
     * Builds a trade row like a bet row, but led by the arrow tag and always sized to the row
     * height. Example: a buy closing at -40 with bonus 5 gives the up-arrow tag, an en dash, the
     * coin tag, the formatted 40 and " + " with the formatted 5, with no color.
     */
    private void addTransactionItem(String type, Double amount, Double bonus) {
        boolean isLoss = amount < 0.0;
        Double absoluteAmount = isLoss ? amount * -1.0 : amount;
        String bonusText = (bonus == null || bonus <= 0) ? "" : String.format(" + %s", FormatHelper.money(bonus));
        String moneyPrefix = isLoss ? "–" : "+";
        String str = String.format("%s  %s <ic_coins> %s%s", type, moneyPrefix, FormatHelper.money(absoluteAmount), bonusText);
        int height = (int) context.getResources().getDimension(R.dimen.history_item_height);
        SpannableStringBuilder res = ResourceHelper.formSpannableString(context, str, height);
        if (!isLoss) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(lightTheme ? R.color.light_green : R.color.green));
            res.setSpan(colorSpan, 0, res.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        results.add(0, res);
        if (!isLoss) {
            wins.add(res);
        }
        notifyItemInserted(0);
        delegate.didInsertCell(null);
    }

    @Override
    public void numberViewDidStartHiding(AppCompatTextView betLabel, Double amount, int bonus) {
        // The int is boxed into a non-null Integer, so only the value check on bonus applies here.
        addBetItem(betLabel, amount, bonus);
    }

    @Override
    public void rouletteFinishWithProfit(double profit) {
        // Profit is forwarded without being added to the list; bet rows come only from
        // numberViewDidStartHiding.
        delegate.finishBetWithProfit(profit);
    }

    @Override
    public void finishSpinAnimation() {
        delegate.finishSpinAnimation();
    }

    class LastWinViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.denom)
        AttributedTextView denomText;

        LastWinViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

    }

    public interface LastWinViewControllerDelegate {

        void didInsertCell(View cell);

        void finishBetWithProfit(double profit);

        void finishSpinAnimation();

    }

}
