package com.zalmerio.zero2hero.view.modifier;

import com.zalmerio.zero2hero.AppTest;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.model.modifier.Modifier;

import org.junit.After;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
}
