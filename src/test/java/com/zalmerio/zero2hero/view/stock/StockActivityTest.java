package com.zalmerio.zero2hero.view.stock;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmerio.trickygoblins.R;
import com.zalmerio.zero2hero.AppTest;
import com.zalmerio.zero2hero.GameDays;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.Stat;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.manager.FormatHelper;
import com.zalmerio.zero2hero.view.game.GameActivityKt;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stock exchange as the game screen opens it, for a player who skipped training (the game's
 * test player: 18, a first job and 3000). The engine's day loop is held, so only the exchange
 * moves money; frames and price ticks run only as the clock is advanced.
 */
public class StockActivityTest extends AppTest {

    private ActivityController<StockActivity> screen;

    /** Closes the exchange, whose price loop would otherwise run on into the next test. */
    @After
    public void closeStock() {
        if (screen != null) screen.pause().stop().destroy();
    }

    @Test
    public void buyPositionTakesTheDepositAndClosingReturnsItWithTheIncome() {
        StockActivity stock = openStock();
        Session session = LifeEngine.getSharedEngine(stock).getSession();
        Stat money = session.getStat("money_stat");
        double start = money.getValue(stock);

        stock.findViewById(R.id.buy_button).performClick();
        GameDays.frames(32);
        DialogFragment dialog = (DialogFragment) stock.getFragmentManager().findFragmentByTag("dialog_stock_exchange");
        EditText volume = dialog.getView().findViewById(R.id.input);
        View ok = dialog.getView().findViewById(R.id.accept_button);
        volume.setText("");
        tap(ok);
        volume.setText("0");
        tap(ok);
        assertTrue("the dialog closed on an empty or zero volume", dialog.isVisible());
        assertEquals(start, money.getValue(stock), 0.001);

        volume.setText("100");
        ok.performClick();
        GameDays.frames(32);
        assertFalse(dialog.isVisible());
        assertEquals(start - 100, money.getValue(stock), 0.001);
        assertEquals(String.format(stock.getString(R.string.label_format_simulator_deposit), 100d), text(stock, R.id.deposit_label));

        // The open income follows the price; a line of the graph takes about 300 ms.
        String income = text(stock, R.id.income_label);
        GameDays.frames(300);
        assertNotEquals(income, text(stock, R.id.income_label));
        double shown = Double.parseDouble(text(stock, R.id.income_label).replace(',', '.'));

        stock.findViewById(R.id.close_button).performClick();
        double result = money.getValue(stock) - (start - 100);
        assertEquals(100 + shown, result, 0.01);
        assertEquals(result - 100, session.getExchangeIncome(), 0.01);
        GameDays.frames(100);
        RecyclerView history = stock.findViewById(R.id.history_recycler);
        assertEquals(1, history.getAdapter().getItemCount());
        String row = ((TextView) history.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.denom)).getText().toString();
        assertTrue(row, row.endsWith(FormatHelper.money(Math.abs(result - 100))));
    }

    @Test
    public void closingBeforeThePriceMovesReturnsTheDeposit() {
        StockActivity stock = openStock();
        Stat money = LifeEngine.getSharedEngine(stock).getSession().getStat("money_stat");
        double start = money.getValue(stock);

        stock.findViewById(R.id.buy_button).performClick();
        GameDays.frames(32);
        DialogFragment dialog = (DialogFragment) stock.getFragmentManager().findFragmentByTag("dialog_stock_exchange");
        ((EditText) dialog.getView().findViewById(R.id.input)).setText("100");
        dialog.getView().findViewById(R.id.accept_button).performClick();
        // The close button's handler at once: no frame may move the price in between.
        stock.onCloseButtonClicked();
        GameDays.frames(32);

        assertEquals(start, money.getValue(stock), 0.001);
    }

    @Test
    public void typedVolumeIsCappedAtTheMoneyAsMaxIs() {
        StockActivity stock = openStock();
        Stat money = LifeEngine.getSharedEngine(stock).getSession().getStat("money_stat");
        money.setValue(stock, 200d);

        stock.findViewById(R.id.buy_button).performClick();
        GameDays.frames(32);
        DialogFragment dialog = (DialogFragment) stock.getFragmentManager().findFragmentByTag("dialog_stock_exchange");
        EditText volume = dialog.getView().findViewById(R.id.input);
        volume.setText("400");
        assertEquals("200", volume.getText().toString());
        dialog.getView().findViewById(R.id.accept_button).performClick();
        GameDays.frames(32);
        assertEquals(0, money.getValue(stock), 0.001);
        assertEquals(String.format(stock.getString(R.string.label_format_simulator_deposit), 200d), text(stock, R.id.deposit_label));
    }

    /**
     * Starts a new game with training skipped, as NewGameActivity does, and taps the stock
     * exchange on the game screen.
     */
    private StockActivity openStock() {
        ShadowChoreographer.setPaused(true);
        Context app = RuntimeEnvironment.getApplication();
        LifeEngine engine = LifeEngine.getSharedEngine(app);
        GameDays.hold();
        engine.beginNewSessionWithName(app, "Tester", true, false, true);
        // The test player is 18, the exchange age; its age stat catches up on the first day.
        engine.getSession().getStat("age_stat").setValue(app, 18d);
        GameActivityKt game = Robolectric.buildActivity(GameActivityKt.class).setup().get();
        GameDays.frames(100);
        View button = game.findViewById(R.id.stock_button);
        assertTrue(button.isEnabled());
        button.performClick();
        Intent intent = shadowOf(game).getNextStartedActivity();
        screen = Robolectric.buildActivity(StockActivity.class, intent).setup();
        StockActivity stock = screen.get();
        GameDays.frames(1000);
        return stock;
    }

    /** A finger down and up on the view, which a disabled view ignores. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        GameDays.frames(32);
    }

    private static String text(StockActivity stock, int id) {
        return ((TextView) stock.findViewById(id)).getText().toString();
    }
}
