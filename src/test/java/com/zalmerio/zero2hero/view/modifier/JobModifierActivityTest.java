package com.zalmerio.zero2hero.view.modifier;

import com.zalmerio.zero2hero.AppTest;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.GameData;
import com.zalmerio.zero2hero.engine.model.modifier.Modifier;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The job table the game screen opens: rows under one header per level, each applied through the
 * requirements dialog.
 */
public class JobModifierActivityTest extends AppTest {

    private final Player player = new Player();

    @After
    public void quit() {
        player.quit();
    }

    @Test
    public void takenJobPaysAtMonthEndAndOneWithUnmetRequirementsStaysUnavailable() {
        List<Modifier> jobs = player.engine.statModifiersWithIdentifier("job_stat");
        player.open(R.id.job_button);

        // Row 0 is the first level's header.
        player.tap(player.rowButton(1));
        player.tap(player.dialogButton(R.id.acceptButton));
        assertEquals(jobs.get(0).getIdentifier(), player.session.getStat("job_stat").getExperience().getIdentifier());
        // The job's random events (events.json) would add to or take from the month's money.
        player.session.getEventMap().clear();
        double money = player.value("money_stat");
        player.liveUntilMonthEnd();
        assertEquals(money + jobs.get(0).getIncome(), player.value("money_stat"), 0);

        // The next job wants clothes and more months of this one.
        player.tap(player.rowButton(2));
        assertFalse(player.dialogButton(R.id.acceptButton).isEnabled());
        player.tap(player.dialogButton(R.id.acceptButton));
        assertEquals(jobs.get(0).getIdentifier(), player.session.getStat("job_stat").getExperience().getIdentifier());
    }

    @Test
    public void waiterAsksForFeedbackAtTheEndOfItsFirstMonth() {
        // Months into a game: the first two jobs worked through, clothes and food bought.
        Map<String, List<String>> done = new HashMap<>();
        done.put("job_stat", Arrays.asList("job_stat_modifier_1_1", "job_stat_modifier_1_2"));
        done.put("clothes_stat", Collections.singletonList("clothes_stat_modifier_1"));
        done.put("food_stat", Collections.singletonList("food_stat_modifier_1"));
        GameData.gainExperienceOf(player.screen(), done, player.session);
        player.open(R.id.job_button);

        // Rows 1 to 3 are the first level's Dishwasher, Courier and Waiter.
        player.tap(player.rowButton(3));
        player.tap(player.dialogButton(R.id.acceptButton));
        assertEquals("job_stat_modifier_1_6", player.session.getStat("job_stat").getExperience().getIdentifier());
        assertNull(player.screen().getFragmentManager().findFragmentByTag("dialog_feedback"));

        player.liveUntilMonthEnd();
        assertNotNull(player.screen().getFragmentManager().findFragmentByTag("dialog_feedback"));
    }
}
