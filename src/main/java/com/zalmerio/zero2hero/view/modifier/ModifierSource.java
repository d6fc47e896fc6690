/*
 * Contract the dialog's host implements to supply the modifier and its disabled flag.
 */
package com.zalmerio.zero2hero.view.modifier;

import com.zalmerio.zero2hero.engine.model.modifier.Modifier;

public interface ModifierSource {

    Modifier getModifier();

    boolean isDisabled();
}
