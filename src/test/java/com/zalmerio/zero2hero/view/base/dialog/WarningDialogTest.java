/*
 * Drives the game screen under Robolectric against the shared LifeEngine session and checks the
 * warning dialog. It covers what a month end does when money falls short, and that game days stop
 * while a warning or the dialog tagged dialog_donate_for_ad is open and go on once it closes. It
 * also checks the words on their buttons. Each test begins a new named session before building the
 * activity, then moves time with GameDays and finds dialogs by fragment tag.
 */
package com.zalmerio.zero2hero.view.base.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.view.View;

import com.zalmerio.zero2hero.AppTest;
import com.zalmerio.zero2hero.GameDays;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.Stat;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.view.base.button.TextButton;
import com.zalmerio.zero2hero.view.game.GameActivityKt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static com.zalmerio.zero2hero.GameDays.DAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class WarningDialogTest extends AppTest {

    @Test
    public void moneyShortAtMonthEndStopsTheDearestStatAndTheWarningLeadsToTheShop() {
        Application app = RuntimeEnvironment.getApplication();
        LifeEngine engine = LifeEngine.getSharedEngine(app);
        engine.beginNewSessionWithName(app, "Ann Lee", false, false, true);
        Session session = engine.getSession();
        // Taking the first accommodation and food gives the month two costs, so the month end has
        // a choice of which stat to stop.
        engine.applyStatModifier(app, engine.getModifierWithIdentifier("accommodation_stat_modifier_1", "accommodation_stat"), true);
        engine.applyStatModifier(app, engine.getModifierWithIdentifier("food_stat_modifier_1", "food_stat"), true);
        // 250 left against 300 planned for the month
        session.getStat("money_stat").updateValue(app, -750.0);

        GameActivityKt game = Robolectric.buildActivity(GameActivityKt.class).setup().get();
        GameDays.toMonthEnd(session);

        // No accommodation experience means that stat was stopped. Food keeps its value of 1, and
        // money drops from 250 to 150, so 100 was still paid for the month.
        assertNull(session.getStat("accommodation_stat").getExperience());
        assertEquals(1, session.getStat("food_stat").getValueInt(app));
        assertEquals(150.0, session.getStat("money_stat").getValue(app), 0.001);
        WarningDialog warning = (WarningDialog) game.getFragmentManager().findFragmentByTag("dialog_warning");
        assertNotNull(warning);
        // the days hold under the open warning
        long at = session.getTime().getTimestamp();
        GameDays.pass(3);
        assertEquals(at, (long) session.getTime().getTimestamp());

        warning.getView().findViewById(R.id.right_button).performClick();
        // Idling the main looper runs the posted fragment transaction, so the purchase dialog can
        // be found by its tag.
        ShadowLooper.idleMainLooper();

        assertNotNull(game.getFragmentManager().findFragmentByTag("dialog_purchase"));
    }

    @Test
    public void aWarningOrTheMegaBonusClosedBesideItOrByTheBackKeyLetsTheDaysGoOn() {
        Application app = RuntimeEnvironment.getApplication();
        LifeEngine engine = LifeEngine.getSharedEngine(app);
        engine.beginNewSessionWithName(app, "Ann Lee", false, false, true);
        Session session = engine.getSession();
        Stat money = session.getStat("money_stat");
        GameActivityKt game = Robolectric.buildActivity(GameActivityKt.class).setup().get();
        // Later checks are measured from this timestamp, and each pass(1) that no dialog holds
        // adds one DAY.
        long start = session.getTime().getTimestamp();

        // The status bar warns each time the money shows zero.
        money.updateValue(app, -money.getValue(app));
        // Idling shows the warning the zero money raised, and the two days passed after it leave
        // the clock at start.
        ShadowLooper.idleMainLooper();
        GameDays.pass(2);
        assertEquals(start, (long) session.getTime().getTimestamp());
        // The dismiss button closes the warning, so the next single day moves the clock to start
        // plus one DAY.
        game.getFragmentManager().findFragmentByTag("dialog_warning").getView().findViewById(R.id.dismiss).performClick();
        GameDays.pass(1);
        assertEquals(start + DAY, (long) session.getTime().getTimestamp());

        // Adding 0.0 leaves money at zero and still raises a new warning, which again holds the
        // day that follows.
        money.updateValue(app, 0.0);
        ShadowLooper.idleMainLooper();
        GameDays.pass(1);
        assertEquals(start + DAY, (long) session.getTime().getTimestamp());
        // Closing by the back key lets time go on as the dismiss button did, so one day brings it
        // to start plus two DAYs.
        pressBack(((DialogFragment) game.getFragmentManager().findFragmentByTag("dialog_warning")).getDialog());
        GameDays.pass(1);
        assertEquals(start + 2 * DAY, (long) session.getTime().getTimestamp());

        // This dialog also holds the days until the back key closes it.
        game.showDonateForAdDialog();
        ShadowLooper.idleMainLooper();
        GameDays.pass(1);
        assertEquals(start + 2 * DAY, (long) session.getTime().getTimestamp());
        pressBack(((DialogFragment) game.getFragmentManager().findFragmentByTag("dialog_donate_for_ad")).getDialog());
        GameDays.pass(1);
        assertEquals(start + 3 * DAY, (long) session.getTime().getTimestamp());
    }

    @Test
    public void theHappinessWarningsResumeButtonAndTheMegaBonusAcceptButtonShowTheirWords() {
        Application app = RuntimeEnvironment.getApplication();
        LifeEngine engine = LifeEngine.getSharedEngine(app);
        engine.beginNewSessionWithName(app, "Ann Lee", false, false, true);
        Session session = engine.getSession();
        // 52 less the month's 4 without a home and food crosses the border of 50
        session.getStat("happiness_stat").updateValue(app, -28.0);

        GameActivityKt game = Robolectric.buildActivity(GameActivityKt.class).setup().get();
        GameDays.toMonthEnd(session);
        // The month end has shown the happiness warning, whose left button reads the continue
        // title.
        assertEquals(game.getString(R.string.button_title_continue), label(game, "dialog_warning", R.id.left_button));

        game.showDonateForAdDialog();
        ShadowLooper.idleMainLooper();
        assertEquals("Watch ad", label(game, "dialog_donate_for_ad", R.id.acceptButton));
    }

    /**
     * Reads the label text of the TextButton inside the view of the dialog fragment found by tag.
     * The dialog must already be shown, or the lookup returns null and the call fails.
     */
    private static String label(Activity activity, String dialog, int button) {
        View view = activity.getFragmentManager().findFragmentByTag(dialog).getView();
        return ((TextButton) view.findViewById(button)).label.getText().toString();
    }
}
