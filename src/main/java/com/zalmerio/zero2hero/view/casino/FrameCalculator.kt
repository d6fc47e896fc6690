/*
 * Splits the table view's frame into a 3x3 grid of hit regions sized from
 * BetTableViewProvider.viewFrameSize, and derives chip sizes from the frame height. Sizes are
 * recomputed on every access, so they follow changes of the frame size. convertPoint picks an
 * anchor point of a view for a given FramePart and passes it to ViewHelper.convertPoint.
 */
package com.zalmerio.zero2hero.view.casino

import android.graphics.Point
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import com.zalmerio.zero2hero.util.ViewHelper

/**
 * Represents the frame of active view with specific view tools
 */
class FrameCalculator(private val tableViewProvider: BetTableViewProvider) {

    /**
     * Each corner region spans a quarter of the frame width and height, e.g. a 200x100 frame gives
     * 50x25.
     */
    private val cornerSize: Size
        get() = tableViewProvider.viewFrameSize.run {
            Size(width * FRAME_CORNER_PART, height * FRAME_CORNER_PART)
        }

    /**
     * Set at 70% of frame height, e.g. 100 gives 70, and dynamicChipDiameter is three times that,
     * 210.
     */
    val chipDiameter: Float
        get() = tableViewProvider.viewFrameSize.height * CHIP_DIAMETER_PART

    val dynamicChipDiameter: Float
        get() = chipDiameter * DYNAMIC_CHIP_DIAMETER_FACTOR

    enum class FramePart {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, TOP, BOTTOM, LEFT, RIGHT, INNER
    }

    fun partContains(framePart: FramePart, x: Int, y: Int): Boolean {
        return part(framePart).contains(x, y)
    }

    fun convertPoint(fromView: View, toView: View?, part: FramePart?): Point {
        val w = fromView.width
        val h = fromView.height
        // Integer halves truncate, so a width of 101 gives a center x of 50.
        val cx = w / 2
        val cy = h / 2

        return if (part == FramePart.INNER) {
            // INNER uses the view center in its parent's coordinates, since x and y are positions
            // within the parent; the cast throws if the parent is not a ViewGroup.
            ViewHelper.convertPoint(Point(fromView.x.toInt() + cx, fromView.y.toInt() + cy), fromView.parent as ViewGroup, toView)
        } else {
            val point = when (part) {
                FramePart.TOP_LEFT -> Point(0, 0)
                FramePart.TOP_RIGHT -> Point(w, 0)
                FramePart.BOTTOM_LEFT -> Point(0, h)
                FramePart.BOTTOM_RIGHT -> Point(w, h)
                FramePart.TOP -> Point(cx, 0)
                FramePart.BOTTOM -> Point(cx, h)
                FramePart.LEFT -> Point(0, cy)
                FramePart.RIGHT -> Point(w, cy)
                else -> Point(0, 0)
            }
            ViewHelper.convertPoint(point, fromView, toView)
        }
    }

    private fun part(part: FramePart): Rect {
        val viewSize = tableViewProvider.viewFrameSize
        // One pixel is added because Rect.contains excludes the right and bottom edges; for
        // 200x100, BOTTOM_RIGHT is Rect(151, 76, 201, 101) and still holds (200, 100).
        val w = viewSize.width.toInt() + 1
        val h = viewSize.height.toInt() + 1
        val cw = cornerSize.width.toInt()
        val ch = cornerSize.height.toInt()

        // The nine regions tile the frame as a 3x3 grid without overlap: corners, edge strips
        // between them and the inner block.
        return when (part) {
            FramePart.TOP_LEFT -> Rect(0, 0, cw, ch)
            FramePart.TOP_RIGHT -> Rect(w - cw, 0, w, ch)
            FramePart.BOTTOM_LEFT -> Rect(0, h - ch, cw, h)
            FramePart.BOTTOM_RIGHT -> Rect(w - cw, h - ch, w, h)
            FramePart.TOP -> Rect(cw, 0, w - cw, ch)
            FramePart.BOTTOM -> Rect(cw, h - ch, w - cw, h)
            FramePart.LEFT -> Rect(0, ch, cw, h - ch)
            FramePart.RIGHT -> Rect(w - cw, ch, w, h - ch)
            FramePart.INNER -> Rect(cw, ch, w - cw, h - ch)
        }
    }

    companion object {
        private const val FRAME_CORNER_PART: Float = 0.25f
        private const val CHIP_DIAMETER_PART: Float = 0.7f
        private const val DYNAMIC_CHIP_DIAMETER_FACTOR = 3
    }
}
