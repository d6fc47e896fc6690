/*
 * Chip kinds whose ordinals ChipAdapter uses as indexes into its chip list.
 */
package com.zalmerio.zero2hero.view.casino;

public enum ChipType {
    TYPE_1,
    TYPE_2,
    TYPE_3,
    TYPE_4,
    TYPE_5,
    TYPE_6,
    TYPE_7,
    TYPE_NONE
}
