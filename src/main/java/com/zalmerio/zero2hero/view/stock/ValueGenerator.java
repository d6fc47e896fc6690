/*
 * Produces a random walk of stock prices, each paired with a y coordinate. configureWithY starts
 * the walk at price 1.2 and fixes the scale from a price change to a y change. Each
 * generateNextPair call then draws a new price within a small percentage of the old one and moves
 * y opposite to the price. When a favourable probability is set, a percentage roll can instead
 * steer the new price against the bargaining price, depending on the transaction type. Counters
 * record how many prices were made and how many of them were steered.
 */
package com.zalmerio.zero2hero.view.stock;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Random;

class ValueGenerator {

    private static final float ZH_Y_AMPLITUDE = 500f;
    private static final int MAX_RECURSION_DEPTH = 10;

    private Double favorableProbability;
    private Double bargainingPrice;
    private ValuePair nextPair;
    private ExchangeSimulator.TransactionType type;
    private float ratio;
    private int amountOfSpecialPrices = 0;
    private int amountOfPrices = 0;
    private int recursionDepth = 0;

    void configureWithY(float y) {
        // The price is 12 unscaled with scale 1, which is 1.2; for y = 600 the ratio is 600 / 1.2
        // = 500. A y of 0 gives a ratio of 0, so every later y step is zero.
        nextPair = new ValuePair(new BigDecimal(BigInteger.valueOf(12), 1), y);
        ratio = y / nextPair.value.floatValue();
    }

    private float generateWithOld(float oldPrice) {
        Random random = new Random();
        // nextInt(0x7FFF) / 0x7FFF is a fraction in [0, 1), so maxChange lies in [2, 12). change
        // starts in [0, 2 * maxChange), and values above maxChange are shifted down by 2 *
        // maxChange, which leaves change in (-maxChange, maxChange].
        float maxChange = 2f + random.nextInt(0x7FFF) / (float) 0x7FFF * 10f;
        float change = random.nextInt(0x7FFF) / (float) 0x7FFF * 2f * maxChange;
        if (change > maxChange)
            change = change - (maxChange * 2f);

        // Dividing by 10000 keeps each step under 0.12% of the price: an old price of 1.5 with a
        // change of 6 gives 0.0009, so the new price is 1.5009.
        float changeAmount = oldPrice * change / 10000f;

        float newPrice = oldPrice + changeAmount;
        // A result below 1.1 or above 2 is pushed back by twice the step size, which keeps the
        // walk near that band.
        if (newPrice < 1.1f) {
            newPrice += Math.abs(changeAmount) * 2f;
        } else if (newPrice > 2f) {
            newPrice -= Math.abs(changeAmount) * 2f;
        }

        return newPrice;
    }

    private BigDecimal newValueWithOld(BigDecimal oldPrice, Double goodPrice, boolean profitable) {
        float oldPriceFloat = oldPrice.floatValue();
        // The copy equals oldPrice, so the loop runs at least once. BigDecimal.equals also
        // compares scale, so 1.2000 counts as different from 1.2 and ends the loop.
        BigDecimal newBigDecimal = new BigDecimal(oldPrice.toString());
        while (newBigDecimal.equals(oldPrice)) {
            float newValue = generateWithOld(oldPriceFloat);
            if (goodPrice != null) {
                float goodPriceFloat = goodPrice.floatValue();
                float additionalChange = 0;
                boolean isBuy = type == ExchangeSimulator.TransactionType.ZHTransactionTypeBuy;
                // A null type is not Buy and is handled as a sell. The 0.0005 nudge per retry
                // points down for an unprofitable buy or a profitable sell, and up otherwise.
                boolean downward = isBuy ? !profitable : profitable;
                if (downward)
                    additionalChange = -0.0005f;
                else
                    additionalChange = 0.0005f;
                // The counter is checked after each retry, so at most 12 regenerations run before
                // the last value is kept, whether it fits or not.
                int counter = 0;
                while (shouldRegenerate(isBuy, goodPriceFloat, newValue, profitable, oldPriceFloat)) {
                    newValue = generateWithOld(newValue);
                    newValue += additionalChange;
                    if (counter++ > MAX_RECURSION_DEPTH)
                        break;
                }
            }
            newBigDecimal = new BigDecimal(newValue);
            newBigDecimal = roundWith4Scale(newBigDecimal);
        }
        return newBigDecimal;
    }

    private static BigDecimal roundWith4Scale(BigDecimal newBigDecimal) {
        // ROUND_CEILING rounds toward positive infinity at four decimal places: 1.20001 becomes
        // 1.2001, and -1.20001 becomes -1.2000.
        return newBigDecimal.setScale(4, BigDecimal.ROUND_CEILING);
    }

    private boolean shouldRegenerate(boolean isBuy, float goodPriceFloat, float newValue, boolean profitable, float oldPriceFloat) {
        boolean normalCaseBuy = isBuy && newValue > goodPriceFloat;
        boolean lowCaseBuy = isBuy && (newValue <= goodPriceFloat);
        boolean normalCaseSell = !isBuy && (newValue > goodPriceFloat);
        boolean lowCaseSell = !isBuy && (newValue <= goodPriceFloat);

        boolean caseProfitable = profitable && (normalCaseBuy || (lowCaseBuy && newValue > oldPriceFloat)
                || lowCaseSell || (normalCaseSell && newValue < oldPriceFloat));
        boolean caseNotProfitable = !profitable && (lowCaseBuy || (normalCaseBuy && newValue < oldPriceFloat)
                || normalCaseSell || (lowCaseSell && newValue > oldPriceFloat));

        // A profitable buy is rejected only when the new value is at or below both the good price
        // and the old price. A profitable sell is rejected only when it is above the good price
        // and at or above the old price. An unprofitable buy is rejected like a profitable sell,
        // and an unprofitable sell like a profitable buy.
        return !(caseProfitable || caseNotProfitable);
    }

    void generateNextPair(boolean isFirst) {
        if (isFirst) {
            recursionDepth = 0;
        }
        BigDecimal oldValue = nextPair.value;
        // An unsteered price is always drawn first; it is kept only when no favourable probability
        // applies or the roll fails.
        BigDecimal newValue = newValueWithOld(nextPair.value, null, false);
        if (favorableProbability != null && favorableProbability.intValue() != 0) {
            int favorableProb = favorableProbability.intValue();
            int random = new Random().nextInt(100);
            // favorableProbability is a percentage compared with a roll from 0 to 99. A value of
            // -30 steers toward an unprofitable price on 31 rolls in 100, and a value of 100 or
            // more steers on every roll.
            if (favorableProb < 0 && -favorableProb >= random) {
                newValue = newValueWithOld(nextPair.value, bargainingPrice, false);
                amountOfSpecialPrices++;
            } else if (favorableProb > 0 && favorableProb >= random) {
                newValue = newValueWithOld(nextPair.value, bargainingPrice, true);
                amountOfSpecialPrices++;
            }
        }
        // This counter rises on every call, including the retries below, so the total can exceed
        // the number of pairs kept.
        amountOfPrices++;
        float newY = nextPair.y;
        float dY = Math.abs(newValue.floatValue() - oldValue.floatValue()) * ratio * ZH_Y_AMPLITUDE;
        // price has decreased
        if (newValue.compareTo(oldValue) == -1) {
            newY += dY;
        } else if (newValue.compareTo(oldValue) == 1) {
            newY -= dY;
        }
        // retry while y stays the same, up to MAX_RECURSION_DEPTH times
        if ((Math.abs(nextPair.y) == Math.abs(newY)) && recursionDepth < MAX_RECURSION_DEPTH) {
            recursionDepth++;
            generateNextPair(false);
            return;
        }
        nextPair = new ValuePair(newValue, newY);
    }

    void setFavorableProbability(Double favorableProbability) {
        this.favorableProbability = favorableProbability;
    }

    void setBargainingPrice(Double bargainingPrice) {
        this.bargainingPrice = bargainingPrice;
    }

    int getAmountOfSpecialPrices() {
        return amountOfSpecialPrices;
    }

    void clearAmountOfSpecialPrices() {
        amountOfSpecialPrices = 0;
    }

    int getAmountOfPrices() {
        return amountOfPrices;
    }

    void clearAmountOfPrices() {
        amountOfPrices = 0;
    }

    public ExchangeSimulator.TransactionType getType() {
        return type;
    }

    public void setType(ExchangeSimulator.TransactionType type) {
        this.type = type;
    }

    ValuePair getPair() {
        return nextPair;
    }
}
