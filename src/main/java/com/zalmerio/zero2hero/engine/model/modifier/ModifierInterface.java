/*
 * Availability, status and product queries every modifier answers; Modifier implements it
 * abstractly and each concrete modifier supplies its own answers, several of them constant.
 */
package com.zalmerio.zero2hero.engine.model.modifier;

import android.content.Context;

import com.zalmerio.zero2hero.manager.inapp.Product;

public interface ModifierInterface {

    boolean isAvailable(Context context);

    boolean isAvailableWithDefaults(Context context);

    boolean isCurrent(Context context);

    boolean alreadyBeen(Context context);

    boolean alreadyCompleted(Context context);

    Product productModel(Context context);

    boolean isStatSatisfied(Context context, String statName);

}
