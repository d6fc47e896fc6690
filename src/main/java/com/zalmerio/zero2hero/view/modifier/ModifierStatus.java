/*
 * Six status values for a modifier; the enum carries no data or behaviour.
 */
package com.zalmerio.zero2hero.view.modifier;

public enum ModifierStatus {
    ENABLED,
    DISABLED,
    CURRENT,
    ALREADY_COMPLETED,
    ALREADY_BEEN_ENABLED,
    ALREADY_BEEN_DISABLED
}
