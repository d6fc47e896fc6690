package com.zalmerio.zero2hero.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.modifier.DisposableModifier;
import com.zalmerio.zero2hero.engine.model.modifier.GainerModifier;
import com.zalmerio.zero2hero.engine.model.modifier.Modifier;
import com.zalmerio.zero2hero.engine.session.Session;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Texts for amounts, ages, dates and modifier prices, in the markup that ResourceHelper and
 * Message render.
 */
public class FormatHelper {
    private static final String MONEY_TAG = "<ic_coins>";

    /**
     * Amount grouped in thousands by spaces, e.g. 1234567.5 gives "1 234 567.5". Negatives start
     * with '-', positives carry no sign, and whole amounts show no fraction.
     */
    public static String money(double value) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setGroupingSeparator(' ');
        symbols.setDecimalSeparator('.');
        DecimalFormat format = new DecimalFormat("#,##0.##", symbols);
        return format.format(value);
    }

    /**
     * The amount in "+" bracket markup, which Message.attributedString shows light green.
     */
    public static String styledMoney(double value) {
        return String.format("[+>%s]", money(value));
    }

    /**
     * Whole years of the given age, e.g. 19.9 gives "19 years".
     */
    public static String age(Context context, double years) {
        return context.getString(R.string.label_format_age, (int) years);
    }

    /**
     * Whether the active network is connected.
     */
    public static boolean isReachable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasFractionalPart(double value) {
        return value % 1 != 0;
    }

    /**
     * "dd.MM" with ASCII digits; Time splits its output on the dot.
     */
    public static SimpleDateFormat dayMonthDateFormatter() {
        return new SimpleDateFormat("dd.MM", Locale.US);
    }

    public static SimpleDateFormat fullDateFormatter() {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.US);
    }

    /**
     * Suffix of the clothes drawables for the session's character. Neither the session nor its
     * character keeps anything that selects a variant, so the plain drawables are used.
     */
    public static String clothesStatSuffixForSession(Context context, Session session) {
        return "";
    }

    /**
     * Clothes suffix for the current session of the engine.
     */
    public static String clothesStatSuffix(Context context) {
        return clothesStatSuffixForSession(context, LifeEngine.getSharedEngine(context).getSession());
    }

    /**
     * Price text of a modifier after the money icon, e.g. "<ic_coins> 10 000, 500 / month for 12
     * months".
     */
    public static String moneyDescription(Context context, Modifier modifier) {
        return String.format("%s %s", MONEY_TAG, moneyDescriptionWithoutTag(context, modifier));
    }

    public static String moneyDescriptionWithoutTag(Context context, Modifier modifier) {
        return priceText(context, modifier, true);
    }

    /**
     * Leaves out the one-off cost, for rows whose button shows a store price instead.
     */
    public static String moneyDescriptionWithoutTagAndCost(Context context, Modifier modifier) {
        return priceText(context, modifier, false);
    }

    /**
     * One-off cost, then the monthly income (jobs) or monthly cost, then the number of months.
     * Disposable modifiers are paid once only. Nothing to show gives "0".
     */
    private static String priceText(Context context, Modifier modifier, boolean withCost) {
        List<String> parts = new ArrayList<>();
        if (withCost && modifier.getCost() > 0) {
            parts.add(money(modifier.getCost()));
        }

        String monthly = null;
        if (modifier instanceof GainerModifier) {
            if (modifier.getIncome() != 0) {
                monthly = context.getString(R.string.label_format_income_per_month, money(modifier.getIncome()));
            }
        } else if (!(modifier instanceof DisposableModifier)) {
            if (modifier.getCycleCost() != 0) {
                monthly = context.getString(R.string.label_format_cost_per_month, money(modifier.getCycleCost()));
            }
        }
        if (monthly != null) {
            if (modifier.getCycleCount() > 0) {
                monthly = String.format("%s %s", monthly,
                        context.getString(R.string.label_format_cycle_count, modifier.getCycleCount()));
            }
            parts.add(monthly);
        }

        if (parts.isEmpty()) {
            return money(0);
        }
        return TextUtils.join(", ", parts);
    }
}
