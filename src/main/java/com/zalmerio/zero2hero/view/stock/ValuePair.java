/*
 * Holds a BigDecimal value alongside a float y; only code in the same package can construct it.
 */
package com.zalmerio.zero2hero.view.stock;

import java.math.BigDecimal;

public class ValuePair {

    public BigDecimal value;
    public float y;

    ValuePair(BigDecimal value, float y) {
        this.value = value;
        this.y = y;
    }

}
