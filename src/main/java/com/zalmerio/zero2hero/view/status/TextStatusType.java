/*
 * Selects which panel StatusTextView.updateStatus builds.
 */
package com.zalmerio.zero2hero.view.status;

public enum TextStatusType {
    GOALS,
    BUDGET,
    EVENTS
}
