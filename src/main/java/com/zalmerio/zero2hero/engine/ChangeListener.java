/*
 * Callback with no arguments, invoked when something it observes changes.
 */
package com.zalmerio.zero2hero.engine;

public interface ChangeListener
{
    void onChange();
}
