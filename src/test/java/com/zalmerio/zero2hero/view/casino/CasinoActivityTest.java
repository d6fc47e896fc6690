package com.zalmerio.zero2hero.view.casino;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmerio.trickygoblins.R;
import com.zalmerio.zero2hero.AppTest;
import com.zalmerio.zero2hero.GameDays;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.Stat;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.manager.FormatHelper;
import com.zalmerio.zero2hero.view.game.GameActivityKt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The roulette as the game screen opens it, for a player who skipped training (the game's test
 * player: a first job and 3000). The engine's day loop is held, so only the roulette moves money;
 * frames run only as the clock is advanced.
 */
public class CasinoActivityTest extends AppTest {

    @Test
    public void spinTakesTheBetsAndPaysTheWinningOnesByTheirOdds() {
        CasinoActivity casino = openCasino(null);
        Session session = LifeEngine.getSharedEngine(casino).getSession();
        Stat money = session.getStat("money_stat");
        double start = money.getValue(casino);
        BetTableView table = casino.findViewById(R.id.bet_grid);

        int onNumber = tapChip(casino, 2);
        place(casino, cell(table.getNumberViews(), 17));
        int onRed = tapChip(casino, 3);
        place(casino, cell(table.getCombinationViews(), Bet.BetType.RED));
        int stake = onNumber + onRed;
        assertEquals(start - stake, money.getValue(casino), 0.001);
        assertEquals("Total bet: " + stake, text(casino, R.id.total_bet_label));

        casino.findViewById(R.id.spin_button).performClick();
        GameDays.frames(6200);
        int drawn = drawnNumber(casino);
        GameDays.frames(3000);

        // A straight-up bet pays 35 to 1 and a colour 1 to 1, both with the stake back.
        int payout = (drawn == 17 ? onNumber * 36 : 0) + (Bet.numbersWithType(Bet.BetType.RED).contains(drawn) ? onRed * 2 : 0);
        assertEquals(start - stake + payout, money.getValue(casino), 0.001);
        assertEquals(payout - stake, session.getRouletteIncome(), 0.001);
        assertEquals("Last bet: " + stake, text(casino, R.id.last_bet_label));
        RecyclerView history = casino.findViewById(R.id.history_recycler);
        assertEquals(1, history.getAdapter().getItemCount());
        String row = ((TextView) history.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.denom)).getText().toString();
        assertTrue(row, row.endsWith(FormatHelper.money(payout > 0 ? payout : stake)));
    }

    @Test
    public void betLargerThanTheMoneyIsRefused() {
        CasinoActivity casino = openCasino(25d);
        Stat money = LifeEngine.getSharedEngine(casino).getSession().getStat("money_stat");
        View black = cell(((BetTableView) casino.findViewById(R.id.bet_grid)).getCombinationViews(), Bet.BetType.BLACK);

        assertEquals(25, tapChip(casino, 3));
        place(casino, black);
        assertEquals(0, money.getValue(casino), 0.001);
        assertNotNull("no impossible-bet alert", casino.getFragmentManager().findFragmentByTag("dialog_alert"));

        // Every chip is now larger than the money left.
        place(casino, black);
        assertEquals(0, money.getValue(casino), 0.001);
        assertEquals("Total bet: 25", text(casino, R.id.total_bet_label));
    }

    @Test
    public void casinoIsClosedBelowTheRouletteAge() {
        Context app = RuntimeEnvironment.getApplication();
        GameDays.hold();
        LifeEngine.getSharedEngine(app).beginNewSessionWithName(app, "Tester", true, false, true);
        LifeEngine.getSharedEngine(app).getSession().getStat("age_stat").setValue(app, 16d);
        GameActivityKt game = Robolectric.buildActivity(GameActivityKt.class).setup().get();

        assertFalse(game.findViewById(R.id.casino_button).isEnabled());
    }

    @Test
    public void leavingWithoutASpinRefundsTheBets() {
        CasinoActivity casino = openCasino(null);
        Stat money = LifeEngine.getSharedEngine(casino).getSession().getStat("money_stat");
        double start = money.getValue(casino);
        BetTableView table = casino.findViewById(R.id.bet_grid);

        int stake = tapChip(casino, 3);
        place(casino, cell(table.getNumberViews(), 7));
        stake += tapChip(casino, 2);
        place(casino, cell(table.getCombinationViews(), Bet.BetType.RED));
        assertEquals(start - stake, money.getValue(casino), 0.001);

        // Robolectric's back key skips the finish() override, so it is called as Android does.
        casino.finish();
        assertEquals(start, money.getValue(casino), 0.001);
    }

    /**
     * The pro bonus is a share of a net gain only, so a losing pro spin costs its stake and no
     * more. A straight-up bet on 7 loses on any other number; should 7 come up, it is bet again.
     */
    @Test
    public void losingProSpinCostsOnlyTheStake() {
        CasinoActivity casino = openCasino(null);
        Session session = LifeEngine.getSharedEngine(casino).getSession();
        casino.findViewById(R.id.casinoPro).performClick();
        GameDays.frames(100);
        assertTrue(session.isCasinoPro(casino));
        Stat money = session.getStat("money_stat");
        BetTableView table = casino.findViewById(R.id.bet_grid);

        double staked;
        int drawn;
        do {
            tapChip(casino, 3);
            place(casino, cell(table.getNumberViews(), 7));
            staked = money.getValue(casino);
            casino.findViewById(R.id.spin_button).performClick();
            GameDays.frames(6200);
            drawn = drawnNumber(casino);
            GameDays.frames(3000);
        } while (drawn == 7);
        assertEquals(staked, money.getValue(casino), 0.001);
    }

    /**
     * Starts a new game with training skipped, as NewGameActivity does, and taps the casino on the
     * game screen. Money, when given, is what the player has left.
     */
    private CasinoActivity openCasino(Double moneyLeft) {
        ShadowChoreographer.setPaused(true);
        Context app = RuntimeEnvironment.getApplication();
        LifeEngine engine = LifeEngine.getSharedEngine(app);
        GameDays.hold();
        engine.beginNewSessionWithName(app, "Tester", true, false, true);
        if (moneyLeft != null) engine.getSession().getStat("money_stat").setValue(app, moneyLeft);
        GameActivityKt game = Robolectric.buildActivity(GameActivityKt.class).setup().get();
        GameDays.frames(100);
        assertTrue(game.findViewById(R.id.casino_button).isEnabled());
        game.findViewById(R.id.casino_button).performClick();
        Intent intent = shadowOf(game).getNextStartedActivity();
        CasinoActivity casino = Robolectric.buildActivity(CasinoActivity.class, intent).setup().get();
        GameDays.frames(1000);
        return casino;
    }

    /** Taps the chip at the given place in the row and gives its denomination. */
    private static int tapChip(CasinoActivity casino, int index) {
        RecyclerView chips = casino.findViewById(R.id.chip_recycler);
        View chip = chips.findViewHolderForAdapterPosition(index).itemView;
        chip.performClick();
        return Integer.parseInt(((TextView) chip.findViewById(R.id.denom)).getText().toString());
    }

    private static View cell(List<BetTableAdapter.TableViewHolder> cells, Object numberOrType) {
        for (BetTableAdapter.TableViewHolder holder : cells) {
            if (holder.getType() == numberOrType || holder.getNumbers().equals(Collections.singletonList(numberOrType))) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no cell " + numberOrType);
    }

    /** Drops the selected chip on the middle of a table cell; the cloth lies over the table. */
    private static void place(CasinoActivity casino, View cell) {
        View cloth = casino.findViewById(R.id.cloth_view);
        float x = cell.getX() + cell.getWidth() / 2f;
        float y = cell.getY() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        cloth.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        cloth.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        GameDays.frames(100);
    }

    /** The number the wheel stopped on, shown over its cell until the table is cleared. */
    private static int drawnNumber(CasinoActivity casino) {
        ViewGroup cloth = casino.findViewById(R.id.cloth_view);
        for (int i = 0; i < cloth.getChildCount(); i++) {
            if (cloth.getChildAt(i) instanceof AppCompatTextView) {
                return Integer.parseInt(((TextView) cloth.getChildAt(i)).getText().toString());
            }
        }
        throw new AssertionError("no number shown on the cloth");
    }

    private static String text(CasinoActivity casino, int id) {
        return ((TextView) casino.findViewById(id)).getText().toString();
    }
}
