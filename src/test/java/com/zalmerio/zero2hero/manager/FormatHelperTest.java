/*
 * Checks money formatting, which groups thousands with spaces and keeps the sign and any fraction.
 * Also checks the two-digit day and month strings that a Time returns.
 */
package com.zalmerio.zero2hero.manager;

import com.zalmerio.zero2hero.AppTest;
import com.zalmerio.zero2hero.engine.model.Time;

import java.util.Calendar;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FormatHelperTest extends AppTest {

    @Test
    public void moneyGroupsThousandsAndKeepsTheSign() {
        assertEquals("-1 500", FormatHelper.money(-1500));
        assertEquals("1 234 567", FormatHelper.money(1234567));
        assertEquals("12.5", FormatHelper.money(12.5));
    }

    @Test
    public void dayAndMonthComeBackFromTheDateFormatter() {
        Calendar calendar = Calendar.getInstance();
        // Calendar months count from zero, so MARCH is the third month and must read "03"; day 7
        // pads to "07".
        calendar.set(2031, Calendar.MARCH, 7);
        Time time = new Time(calendar.getTime());
        assertEquals("07", time.currentDay());
        assertEquals("03", time.currentMonth());
    }
}
