/*
 * Holds a float width and height pair, used for frame sizes.
 */
package com.zalmerio.zero2hero.view.casino

data class Size(val width: Float, val height: Float)
