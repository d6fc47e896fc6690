/*
 * Defines what the bet table exposes to code that places chips: its cell holders grouped by kind,
 * the size of one cell, and chip diameters. It also provides hit-testing of a FramePart and
 * conversion of a view's position into a ClothView's coordinates.
 */
package com.zalmerio.zero2hero.view.casino

import android.graphics.Point
import android.view.View

interface BetTableViewProvider {

    val allViews: Set<BetTableAdapter.TableViewHolder>
    val numberViews: List<BetTableAdapter.TableViewHolder>
    val combinationViews: List<BetTableAdapter.TableViewHolder>
    val zeroNumber: BetTableAdapter.TableViewHolder?

    val viewFrameSize: Size
    val chipDiameter: Float
    val dynamicChipDiameter: Float

    /**
     * Tests whether the point x, y falls inside the given frame part.
     */
    fun partContains(framePart: FrameCalculator.FramePart, x: Int, y: Int): Boolean
    fun convertPoint(view: View, clothView: ClothView, framePart: FrameCalculator.FramePart): Point

}
