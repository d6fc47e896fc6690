/*
 * Exercises ExpressionParser against a default session started before each test, so bracketed
 * placeholders such as [money_stat.value] read live stat values. The cases cover arithmetic,
 * comparisons joined by AND and OR, and the STREQ string function. They also show that bad input
 * gives 0 or false instead of throwing.
 */
package com.zalmerio.zero2hero.engine;

import android.content.Context;

import com.zalmerio.zero2hero.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ExpressionParserTest extends AppTest {
    private Context context;

    @Before
    public void startSession() {
        context = RuntimeEnvironment.getApplication();
        LifeEngine.getSharedEngine(context).startDefaultSession(context);
    }

    @Test
    public void arithmeticReadsStatPlaceholders() {
        double money = LifeEngine.getSharedEngine(context).getSession().getStat("money_stat").getValue(context);
        // The expected value is worked out from the same stat, so the case holds whatever money
        // the default session starts with; 300, for example, gives 599.
        assertEquals(money * 2 - 1, ExpressionParser.parseDoubleValue(context, "[money_stat.value] * 2 - 1"), 0.001);
        assertEquals(-2.5, ExpressionParser.parseDoubleValue(context, "-(10 / 4)"), 0.001);
    }

    @Test
    public void comparisonsJoinWithAndOr() {
        assertFalse(ExpressionParser.parseBoolValue(context, "[age_stat.value] >= 17 AND [money_stat.value] < 0"));
        assertTrue(ExpressionParser.parseBoolValue(context, "[age_stat.value] >= 17 OR [money_stat.value] < 0"));
        // A numeric result read as a boolean: 0.0 times any age is 0, which counts as false.
        assertFalse(ExpressionParser.parseBoolValue(context, "0.0 * [age_stat.value]"));
    }

    @Test
    public void streqComparesQuotedStrings() {
        assertTrue(ExpressionParser.parseBoolValue(context, "STREQ('job_stat', 'job_stat')"));
        assertFalse(ExpressionParser.parseBoolValue(context, "STREQ('job_stat', 'food_stat')"));
    }

    @Test
    public void malformedExpressionGivesZeroAndFalse() {
        assertEquals(0, ExpressionParser.parseDoubleValue(context, "2 +"), 0);
        assertFalse(ExpressionParser.parseBoolValue(context, "NOSUCH(1)"));
        // Division by zero is expected to give 0 as well, the same as a malformed expression.
        assertEquals(0, ExpressionParser.parseDoubleValue(context, "1 / 0"), 0);
    }
}
