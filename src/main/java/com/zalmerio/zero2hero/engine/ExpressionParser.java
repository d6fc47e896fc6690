/*
 * Evaluates condition strings to a number or a boolean. Bracketed placeholders such as
 * [money.value] are first replaced with values from the shared LifeEngine session, its job
 * modifiers, or the screen shown by the Router. Next the words AND and OR become && and ||. The
 * result then goes to the EvalExV2 Expression evaluator, which is extended with a STREQ
 * string-equality function. Blank input and ExpressionException errors produce 0 or false rather
 * than an exception.
 */
package com.zalmerio.zero2hero.engine;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.zalmerio.zero2hero.engine.EvalExV2.AbstractLazyFunction;
import com.zalmerio.zero2hero.engine.EvalExV2.Expression;
import com.zalmerio.zero2hero.engine.model.Stat;
import com.zalmerio.zero2hero.engine.model.modifier.Modifier;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.manager.router.Router;
import com.zalmerio.zero2hero.view.base.activity.ImmersiveActivity;

import java.math.BigDecimal;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionParser
{
    /**
     * STREQ(a, b) compares the string forms of its two arguments and returns ONE or ZERO, so its
     * result can be used inside numeric and boolean expressions.
     */
    static AbstractLazyFunction stringCompare = new AbstractLazyFunction("STREQ", 2)
    {
        // Shared constants returned on every call; each gives a BigDecimal and a matching string,
        // so callers that read either form see the same value.
        private Expression.LazyNumber ZERO = new Expression.LazyNumber()
        {
            @Override
            public BigDecimal eval()
            {
                return BigDecimal.ZERO;
            }

            @Override
            public String getString()
            {
                return "0";
            }
        };

        private Expression.LazyNumber ONE = new Expression.LazyNumber()
        {
            @Override
            public BigDecimal eval()
            {
                return BigDecimal.ONE;
            }

            @Override
            public String getString()
            {
                return "1";
            }
        };

        @Override
        public Expression.LazyNumber lazyEval(List<Expression.LazyNumber> lazyParams)
        {
            if (lazyParams.get(0).getString().equals(lazyParams.get(1).getString()))
                return ONE;
            else
                return ZERO;
        }
    };

    public static double parseDoubleValue(Context context, String expression)
    {
        String tempExp = formatExpression(context, expression);

        // Input that is blank after substitution evaluates to 0.0 and never reaches the evaluator.
        if (tempExp == null || TextUtils.isEmpty(tempExp.trim()))
        {
            return 0.0;
        }

        Expression expr = new Expression(tempExp.trim());

        expr.addLazyFunction(stringCompare);

        try
        {
            return expr.eval().doubleValue();
        } catch (Expression.ExpressionException e)
        {
            return 0;
        }
    }

    /**
     * Any non-zero result counts as true, so "3 > 2" evaluates to 1 and returns true; blank input
     * or an ExpressionException returns false.
     */
    public static boolean parseBoolValue(Context context, String expression)
    {
        String tempExp = formatExpression(context, expression);
        if (tempExp == null || TextUtils.isEmpty(tempExp.trim()))
        {
            return false;
        }

        try
        {
            Expression expr = new Expression(tempExp);

            expr.addLazyFunction(stringCompare);

            return !expr.eval().equals(BigDecimal.ZERO);
        } catch (Expression.ExpressionException e)
        {
            return false;
        }
    }

    // Substitutes every [token] placeholder, then maps AND/OR to the evaluator's operators
    private static String formatExpression(Context context, String expression)
    {
        String value = expression;
        if (TextUtils.isEmpty(value))
            return null;

        // Each pass replaces the first remaining placeholder until none is left, so "[money.value]
        // > 5 AND [is_new_session]" becomes "<money value> > 5 AND TRUE", then "<money value> > 5
        // && TRUE".
        boolean found = true;
        while (found)
        {
            // Matches "[" followed by one or more characters other than "]" and then "]", so an
            // empty "[]" is not treated as a placeholder.
            Pattern p = Pattern.compile("\\[[^\\]]+\\]");
            Matcher m = p.matcher(value);

            found = m.find();

            if (found)
            {
                value = replace(context, value, m.start(), m.end());
            } else
            {
                // Done only after every placeholder is gone, so the text inside placeholders is
                // never rewritten.
                value = value.replace("AND", "&&");
                value = value.replace("OR", "||");
                return value;
            }
        }

        return value;
    }

    /**
     * Splits the text inside the brackets on dots. The first part selects the source and the last
     * part selects the field, so [money.value] gives token "money" and field "value".
     * String.replace then swaps every identical copy of the placeholder at once.
     */
    private static String replace(Context context, String expression, int start, int end)
    {
        String substring = expression.substring(start, end);
        String[] components = substring.substring(1, substring.length() - 1).split("\\.");
        String replacement = null;
        String component;
        String token = components[0];

        Session session = LifeEngine.getSharedEngine(context).getSession();

        switch (token)
        {
            case "job_available":
                // The field names a job_stat modifier: [job_available.x] becomes TRUE or FALSE
                // from the first modifier with identifier x; with no match it becomes FALSE.
                List<Modifier> modifiers = LifeEngine.getSharedEngine(context).statModifiersWithIdentifier("job_stat");

                if (modifiers != null)
                {
                    component = components[components.length - 1];

                    boolean available = false;

                    // The first modifier with a matching identifier decides
                    for (Modifier modifier : modifiers)
                    {
                        if (modifier.getIdentifier().equals(component))
                        {
                            available = modifier.isAvailableWithDefaults(context);
                            break;
                        }
                    }

                    return expression.replace(substring, available ? "TRUE" : "FALSE");
                }
                // NULL only when the engine returns no job_stat modifier list at all.
                return expression.replace(substring, "NULL");

            case "is_new_session":
                if (session != null)
                {
                    return expression.replace(substring, session.isNewSession() ? "TRUE" : "FALSE");
                }
                return expression.replace(substring, "NULL");

            case "screen":
                Router router = Router.getSharedRouter();

                // Wrapped in quotes so the evaluator reads it as a string literal for STREQ; it
                // stays 'not_parsed' when there is no router or the activity is not an
                // ImmersiveActivity.
                String name = "'not_parsed'";

                if (router != null)
                {
                    AppCompatActivity activity = router.getActivity();

                    if (activity instanceof ImmersiveActivity)
                    {
                        name = "'" + ((ImmersiveActivity) activity).name() + "'";
                    }
                }

                return expression.replace(substring, name);

            default:
                // Any other token is treated as a stat name and looked up in the current session.
                if (session == null)
                {
                    return expression.replace(substring, "NULL");
                }

                Stat stat = session.getStat(components[0]);

                component = components[components.length - 1];

                // The fields value, income and cycleCost return their numbers straight away. The
                // fields exp, mId and emId set an experience id for the shared replacement step
                // below.
                switch (component)
                {
                    case "value":
                        return expression.replace(substring, String.valueOf(stat.getValue(context)));

                    case "income":
                        return expression.replace(substring, String.valueOf(stat.income(context)));

                    case "cycleCost":
                        return expression.replace(substring, String.valueOf(stat.cycleCost(context)));

                    case "exp":
                        // exp uses the extra experience id when the stat has extra experience, and
                        // otherwise the main experience id.
                        replacement = (stat.getExtraExperience() != null) ? stat.extraExperienceId() : stat.experienceId();
                        break;

                    case "mId":
                        replacement = stat.experienceId();
                        break;

                    case "emId":
                        replacement = stat.extraExperienceId();
                        break;
                }
        }

        // Reached with null for any field not listed above, or when the chosen id is null; this
        // RuntimeException is not an ExpressionException, so it passes out of both parse methods.
        if (replacement == null)
        {
            throw new RuntimeException("NOT IMPLEMENTED YET: not value: " + component);
        }

        return expression.replace(substring, replacement);
    }
}
