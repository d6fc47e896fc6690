/*
 * Drives the shop opened by tapping the money text on the game screen. The @Before step starts a
 * default session, builds the game screen and keeps its money stat and the first product of
 * category 0, which the tests buy through the money row. Unpaid billing grants nothing and shows
 * the buy error, and restore then finds nothing. PaidPurchases.deliver, called before idling,
 * completes the purchase and adds the product's bonus value. The open shop holds the days until
 * restore or the back key closes it.
 */
package com.zalmerio.zero2hero.view.inapp;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.PaidPurchases;
import com.zalmerio.zero2hero.AppTest;
import com.zalmerio.zero2hero.GameDays;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.Stat;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.manager.inapp.Product;
import com.zalmerio.zero2hero.manager.inapp.PurchaseManager;
import com.zalmerio.zero2hero.view.game.GameActivityKt;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.zalmerio.zero2hero.GameDays.DAY;
import static org.junit.Assert.assertEquals;

/**
 * The shop as the game screen opens it: the money on the status bar opens the purchase dialog,
 * whose first money product goes to billing.
 */
public class PurchaseDialogTest extends AppTest {

    private Activity game;
    private Stat money;
    private Product firstMoneyProduct;

    @Before
    public void openGameScreen() {
        // A plain Activity serves only as the context that starts the default session before the
        // game screen is built.
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        LifeEngine.getSharedEngine(start).startDefaultSession(start);
        game = Robolectric.buildActivity(GameActivityKt.class).setup().get();
        money = LifeEngine.getSharedEngine(game).getSession().getStat("money_stat");
        // Category 0 is the one the money row lists, as the rows array in buyFirstMoneyProduct
        // maps each index to its row.
        firstMoneyProduct = PurchaseManager.getSharedManager(game).getProducts(0).get(0);
        idle();
    }

    @Test
    public void unpaidBillingGrantsNothingAndRestoresNone() {
        double before = money.getValue(game);

        buyFirstMoneyProduct();
        idle();
        assertEquals(before, money.getValue(game), 0.001);
        // With no payment the money is unchanged, and the alert shows the buy error text.
        assertEquals(game.getString(R.string.alert_message_purchase_buy_error), alertMessage());

        openShop().getView().findViewById(R.id.restore_button).performClick();
        idle();
        assertEquals(game.getString(R.string.alert_message_purchase_restore_none), alertMessage());
    }

    @Test
    public void paidPurchaseGrantsItsMoney() {
        double before = money.getValue(game);

        buyFirstMoneyProduct();
        // The store completes the purchase before the stand-in's unpaid answer comes in.
        PaidPurchases.deliver(PurchaseManager.getSharedManager(game), firstMoneyProduct.getProductId());
        idle();

        assertEquals(before + firstMoneyProduct.getBonusValue(), money.getValue(game), 0.001);
        assertEquals(game.getString(R.string.alert_message_purchase_buy_success), alertMessage());
    }

    @Test
    public void theShopHoldsTheDaysUntilRestoreOrTheBackKeyClosesIt() {
        Session session = LifeEngine.getSharedEngine(game).getSession();
        long start = session.getTime().getTimestamp();

        Fragment shop = openShop();
        GameDays.pass(2);
        assertEquals(start, (long) session.getTime().getTimestamp());
        // Restore closes the shop, so the next day moves the clock to start plus one DAY.
        shop.getView().findViewById(R.id.restore_button).performClick();
        idle();
        GameDays.pass(1);
        assertEquals(start + DAY, (long) session.getTime().getTimestamp());

        DialogFragment reopened = (DialogFragment) openShop();
        GameDays.pass(1);
        assertEquals(start + DAY, (long) session.getTime().getTimestamp());
        // The back key closes the reopened shop, after which one more day reaches start plus two
        // DAYs.
        pressBack(reopened.getDialog());
        idle();
        GameDays.pass(1);
        assertEquals(start + 2 * DAY, (long) session.getTime().getTimestamp());
    }

    private void buyFirstMoneyProduct() {
        View shop = openShop().getView();
        PurchaseManager manager = PurchaseManager.getSharedManager(game);
        // Index i of this array is the product category whose size each row's adapter must match:
        // money 0, salary 1, elixir 2.
        int[] rows = {R.id.money_recycler, R.id.salary_recycler, R.id.elixir_recycler};
        for (int i = 0; i < rows.length; i++) {
            RecyclerView row = shop.findViewById(rows[i]);
            assertEquals(manager.getProducts(i).size(), row.getAdapter().getItemCount());
        }
        // One title serves every money product: it names no sum, which the card beside it shows.
        RecyclerView moneyRow = shop.findViewById(R.id.money_recycler);
        // getChildCount counts only the cards laid out, so the title is checked on those alone.
        for (int i = 0; i < moneyRow.getChildCount(); i++) {
            assertEquals("Coins", ((TextView) moneyRow.getChildAt(i).findViewById(R.id.title_text)).getText().toString());
        }
        ((RecyclerView) shop.findViewById(R.id.money_recycler)).getChildAt(0).performClick();
    }

    private Fragment openShop() {
        game.findViewById(R.id.money_text).performClick();
        idle();
        return game.getFragmentManager().findFragmentByTag("dialog_purchase");
    }

    private String alertMessage() {
        // Reads the message of the fragment tagged dialog_alert, which must already be shown.
        Fragment alert = game.getFragmentManager().findFragmentByTag("dialog_alert");
        return ((TextView) alert.getView().findViewById(R.id.messageText)).getText().toString();
    }

    private static void idle() {
        // Runs the main looper tasks due within the next 100 ms, so tasks posted with short delays
        // run as well.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
}
