/*
 * Tests the modifier tables by driving a Player, which starts a new game and opens a table through
 * a game-screen button. Each test taps row 0 and then the dialog's accept button. It then compares
 * stats, money and the character's planned spend with the first modifier the engine lists for that
 * stat, which is taken to be row 0. Month-end charges and course completion are checked by running
 * the engine's days until the month name changes.
 */
package com.zalmerio.zero2hero.view.modifier;

import com.zalmerio.zero2hero.AppTest;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.model.modifier.Modifier;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The modifier tables the game screen opens, played through their rows and dialogs, with the
 * months run by the engine's day loop.
 */
public class ModifierActivityTest extends AppTest {

    /**
     * JUnit makes one test instance per test method, so each test gets its own Player, session and
     * game screen.
     */
    private final Player player = new Player();

    @After
    public void quit() {
        // Destroys every screen the Player opened, so a running game screen cannot carry into the
        // next test.
        player.quit();
    }

    @Test
    public void boughtFoodTakesItsLevelAndIsChargedAtMonthEnd() {
        player.open(R.id.food_button);
        double money = player.value("money_stat");
        Modifier food = player.engine.statModifiersWithIdentifier("food_stat").get(0);

        player.tap(player.rowButton(0));
        player.tap(player.dialogButton(R.id.acceptButton));

        // The food stat takes the modifier's value as it is, while the happiness test adds the
        // value to the old level.
        assertEquals(food.getValue(player.screen()), player.value("food_stat"), 0);
        // Buying charges nothing yet; the cycle cost is only booked as planned spend.
        assertEquals(food.getCycleCost(), player.session.getCharacter().getPlannedSpend(), 0);
        player.liveUntilMonthEnd();
        // One month end charges exactly one cycle cost; a delta of 0 demands exact equality.
        assertEquals(money - food.getCycleCost(), player.value("money_stat"), 0);
    }

    @Test
    public void unmetRequirementsShowTheRequirementsDialogAndApplyNothing() {
        // A family needs a home first.
        player.open(R.id.marital_button);
        double money = player.value("money_stat");

        // With the requirement unmet, row 0 opens ModifierRequirementsDialog under the same tag
        // Player.dialog looks up.
        player.tap(player.rowButton(0));

        assertTrue(player.dialog() instanceof ModifierRequirementsDialog);
        player.tap(player.dialogButton(R.id.acceptButton));
        // Accepting that dialog only closes it: no level, no charge and no planned spend.
        assertEquals(0, player.value("marital_stat"), 0);
        assertEquals(money, player.value("money_stat"), 0);
        assertEquals(0, player.session.getCharacter().getPlannedSpend(), 0);
    }

    @Test
    public void happinessItemIsChargedOnceAndCoolsDown() {
        player.open(R.id.happiness_button);
        double money = player.value("money_stat");
        double happiness = player.value("happiness_stat");
        Modifier item = player.engine.statModifiersWithIdentifier("happiness_stat").get(0);

        player.tap(player.rowButton(0));
        player.tap(player.dialogButton(R.id.acceptButton));

        assertEquals(happiness + item.getValue(player.screen()), player.value("happiness_stat"), 0);
        // A one-off cost is charged at once, unlike food's monthly cycle cost.
        assertEquals(money - item.getCost(), player.value("money_stat"), 0);
        // Right after use, canUseModifier reports the full cool-down.
        assertEquals(item.getCoolDown(), player.session.canUseModifier(item));

        player.tap(player.rowButton(0));
        // While cooling down the accept button is disabled, so the tap below goes to a disabled
        // view and must change nothing.
        assertFalse(player.dialogButton(R.id.acceptButton).isEnabled());
        player.tap(player.dialogButton(R.id.acceptButton));
        assertEquals(happiness + item.getValue(player.screen()), player.value("happiness_stat"), 0);
        assertEquals(money - item.getCost(), player.value("money_stat"), 0);
    }

    @Test
    public void courseRunsItsCyclesAndCountsOnceDone() {
        player.open(R.id.education_button);
        Modifier course = player.engine.statModifiersWithIdentifier("education_stat").get(0);

        player.tap(player.rowButton(0));
        player.tap(player.dialogButton(R.id.acceptButton));

        // Runs cycleCount - 1 month ends with education still 0; with 3 cycles, that is two month
        // ends, and the third, below, completes the course.
        for (int cycle = 1; cycle < course.getCycleCount(); cycle++) {
            player.liveUntilMonthEnd();
            assertEquals(0, player.value("education_stat"), 0);
        }
        player.liveUntilMonthEnd();
        assertEquals(course.getValue(player.screen()), player.value("education_stat"), 0);
        assertNull(player.session.getStat("education_stat").getExperience());
        // The done message must be one of the event-log lines that Player.messages joins.
        assertTrue(player.messages().contains(player.screen().getString(R.string.education_stat_modifier_1_done)));
    }
}
