/*
 * Shows a row of betting chips for the roulette simulator and keeps their enabled and selected
 * look in step with the player's money. The constructor reads the session, works out which chips
 * are affordable, and registers for money-change broadcasts and total-bet changes, both of which
 * rerun that check. Chips from the first unaffordable one onward are dimmed, and the selected chip
 * is raised by a quarter of its width. Selection reaches the rest of the game through the
 * delegate, and unregister must be called to drop the broadcast receiver.
 */
package com.zalmerio.zero2hero.view.casino;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.manager.tutorial.TutorialManager;
import com.zalmerio.zero2hero.util.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class ChipAdapter extends RecyclerView.Adapter<ChipAdapter.ChipViewHolder> {

    /**
     * Private copy of the chips passed in, so later changes to the caller's list do not reach the
     * adapter.
     */
    private List<Chip> chips;
    /**
     * Every holder that has been bound, added once each and never removed; updateChipsView and the
     * click handler restyle them in place.
     */
    private List<ChipViewHolder> viewHolders;
    private RouletteSimulator simulator;
    private CasinoSimulatorViewControllerDelegate delegate;
    private Context context;
    private Session session;

    /**
     * Positions at or above this index are disabled; chips.size() means every chip is usable and 0
     * means none is.
     */
    private int disabledIndex;
    /**
     * Index of the chosen chip; setDisabledIndex pulls it below disabledIndex when money runs
     * short.
     */
    private int selectedIndex;

    private BroadcastReceiver moneyChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            onMoneyChange();
        }
    };

    ChipAdapter(Context context,
                CasinoSimulatorViewControllerDelegate delegate,
                RouletteSimulator simulator,
                RecyclerView recyclerView,
                List<Chip> chips) {
        this.context = context;
        this.chips = new ArrayList<>(chips);
        this.viewHolders = new ArrayList<>();
        this.delegate = delegate;
        this.simulator = simulator;
        this.session = LifeEngine.getSharedEngine(context).getSession();
        // Without a session nothing is set up: no receiver or listener is registered and
        // disabledIndex stays 0, so every bound chip is shown disabled.
        if (session == null) return;

        notifyDataSetChanged();
        this.simulator.setChip(chips.get(selectedIndex));

        // Starts with every chip enabled; onMoneyChange then narrows this to what the player can
        // afford.
        disabledIndex = chips.size();

        onMoneyChange();

        // Rechecks affordability whenever the total bet changes, because each bet lowers the
        // remaining income.
        this.simulator.addTotalBetListener(total -> onMoneyChange());

        LocalBroadcastManager.getInstance(context).registerReceiver(moneyChangeReceiver, new IntentFilter("com.zalmerio.zero2hero.ACTION_CHANGE_MONEY"));
        // Tells the delegate the first chip was picked, passing true for playForcedSound.
        selectChipAtIndex(0);
    }

    /**
     * Finds the first chip the player cannot pay for, from cash or from income left after the
     * current bet, and disables it and every chip after it, even cheaper ones further on. Example:
     * cash 300, income 1000 and bet 800 leave 200 income; with denominations 10, 50, 100, 500 the
     * 500 chip fails and disabledIndex becomes 3.
     */
    private void onMoneyChange() {
        if (session == null) return;

        if (chips == null || chips.isEmpty()) {
            setDisabledIndex(0);
            return;
        }

        double income = session.getCharacter().income(context);
        double currentBet = simulator.getTotalBet();
        double remainingIncome = income - currentBet;
        double remainingCash = session.getStat("money_stat").getValue(context);

        for (int i = 0; i < chips.size(); i++) {
            Chip chip = chips.get(i);

            if (remainingCash < chip.getDenomination() || remainingIncome < chip.getDenomination()) {
                setDisabledIndex(i);
                return;
            }
        }
        // Every chip is affordable, so none is disabled.
        setDisabledIndex(chips.size());
    }

    /**
     * Example: with selectedIndex 5 and a new cutoff of 3, the selection moves to 2 and the
     * simulator gets that chip, but the delegate is not told. At cutoff 0 the selection is left as
     * it is.
     */
    private void setDisabledIndex(int disabledIndex) {
        this.disabledIndex = disabledIndex;
        if (disabledIndex > 0 && selectedIndex >= disabledIndex) {
            selectedIndex = disabledIndex - 1;
            simulator.setChip(chips.get(selectedIndex));
        }
        updateChipsView();
    }

    /**
     * Each holder's adapter position is used when picking alpha and lift.
     */
    private void updateChipsView() {
        for (int i = 0; i < viewHolders.size(); i++) {
            final ChipViewHolder holder = viewHolders.get(i);
            int pos = holder.getAdapterPosition();
            holder.root.setAlpha(pos < disabledIndex ? 1.0f : 0.5f);
            // The lift is a quarter of the chip's width, so an 80-pixel chip is raised 20 pixels;
            // a selected chip that is disabled stays flat.
            int offsetY = (int) (holder.root.getWidth() * 0.25f);
            holder.root.setTranslationY(pos == selectedIndex && pos < disabledIndex ? -offsetY : 0f);
        }
    }

    /**
     * Only negative indexes are clamped; the index is not checked against disabledIndex or the
     * list size, and the view is not restyled here.
     */
    private void selectChipAtIndex(int index) {
        if (index < 0) index = 0;
        selectedIndex = index;
        delegate.chipDidSelectWithType(chips.get(index), true);
    }

    /**
     * ChipType ordinal is used as the chip index, so the chip list must follow the enum order.
     * This check uses income minus the current bet.
     */
    void selectChipWithTypeIfPossible(ChipType type) {
        if (context == null || session == null || type == null) return;
        // Picking the chip that is already selected does nothing.
        if (selectedIndex == type.ordinal()) return;
        double cash = session.getStat("money_stat").getValue(context);
        double income = session.getCharacter().income(context) - simulator.getTotalBet();
        Chip chip = chips.get(type.ordinal());
        double chipDenomination = chip.getDenomination();

        // Equality is allowed: with 100 cash and 100 remaining income, a 100 chip can be selected.
        if (income < chipDenomination || cash < chipDenomination) {
            return;
        }

        selectChipAtIndex(type.ordinal());
        updateChipsView();
    }

    @Override
    public ChipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View chipView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chip, parent, false);
        return new ChipViewHolder(chipView);
    }

    @Override
    public void onBindViewHolder(final ChipViewHolder holder, int position) {
        final Chip chip = chips.get(position);
        holder.chipImage.setImageResource(ResourceHelper.getDrawableResource(context, chip.getImage()));
        holder.denomText.setText(String.valueOf(chip.getDenomination()));
        holder.root.setAlpha(position < disabledIndex ? 1.0f : 0.5f);
        // A recycled holder may still carry an old lift, so it is reset before deciding whether to
        // raise this one.
        holder.root.setTranslationY(0f);
        if (position == selectedIndex && position < disabledIndex) {
            // The lift is posted because the width is 0 until the view is laid out, which would
            // give no offset.
            holder.root.post(new Runnable() {

                @Override
                public void run() {
                    int offsetY = (int) (holder.root.getWidth() * 0.25f);
                    holder.root.setTranslationY(-offsetY);
                }
            });
        }

        // The contains check keeps a rebound holder from being listed twice.
        if (!viewHolders.contains(holder)) viewHolders.add(holder);
    }

    @Override
    public int getItemCount() {
        return chips == null ? 0 : chips.size();
    }

    /**
     * True after disable(), without a session, or when even the first chip is unaffordable.
     */
    boolean isAllChipsDisabled() {
        return disabledIndex == 0;
    }

    /**
     * Nulls the receiver after unregistering, so a second call does nothing.
     */
    void unregister() {
        if (context != null && moneyChangeReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(moneyChangeReceiver);
            moneyChangeReceiver = null;
        }
    }

    /**
     * Dims every chip and drops any lift; selectedIndex is kept because setDisabledIndex skips the
     * move when the cutoff is 0.
     */
    void disable() {
        setDisabledIndex(0);
    }

    class ChipViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.root)
        View root;

        @BindView(R.id.chip)
        ImageView chipImage;

        @BindView(R.id.denom)
        TextView denomText;

        ChipViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            root.setOnClickListener(v -> {
                TutorialManager tutorialManager = TutorialManager.getSharedManager(context);
                // Taps are ignored while the tutorial is on one of its casino steps.
                if (TutorialManager.STEPS.Companion.isCasinoSteps(tutorialManager.getCurrentStep())) return;

                int index = getAdapterPosition();

                // Disabled chips cannot be picked by tapping.
                if (index >= disabledIndex) return;

                selectChipAtIndex(index);

                // The tapped chip's width sets the lift for all holders; only the tapped one is
                // raised, and alpha is left unchanged.
                int offsetY = (int) (root.getWidth() * 0.25f);
                for (int i = 0; i < viewHolders.size(); i++) {
                    ChipViewHolder holder = viewHolders.get(i);
                    holder.root.setTranslationY(holder.getAdapterPosition() == index ? -offsetY : 0f);
                }
            });
        }
    }

    /**
     * Receives the selected chip; selectChipAtIndex, its only caller here, passes true for
     * playForcedSound.
     */
    interface CasinoSimulatorViewControllerDelegate {

        void chipDidSelectWithType(Chip chip, boolean playForcedSound);

    }

}
