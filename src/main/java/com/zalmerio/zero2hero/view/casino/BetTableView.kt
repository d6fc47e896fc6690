/*
 * A RecyclerView that lays out the betting table on a 6-wide span grid and serves as a
 * BetTableViewProvider. Hit-testing, point conversion and chip sizes are delegated to a
 * FrameCalculator bound to this view. Cell lookups go to the BetTableAdapter. Until setup's posted
 * block has run, the adapter is null, the collections read empty, and zeroNumber and
 * betViewWithNumber return null.
 */
package com.zalmerio.zero2hero.view.casino

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

class BetTableView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle),
    BetTableViewProvider {

    private var tableAdapter: BetTableAdapter? = null
        set(value) {
            field = value
            adapter = value
        }

    private val frameCalculator = FrameCalculator(this)

    companion object {
        // The table counts as 6 cells wide and 14 tall. A 600×1400 view therefore has 100×100
        // cells in viewFrameSize.
        const val CELL_WIDTH_FACTOR = 6f
        const val CELL_HEIGHT_FACTOR = 14f
    }

    // region BetTableViewProvider
    override fun partContains(framePart: FrameCalculator.FramePart, x: Int, y: Int): Boolean {
        return frameCalculator.partContains(framePart, x, y)
    }

    override fun convertPoint(view: View, clothView: ClothView, framePart: FrameCalculator.FramePart): Point {
        return frameCalculator.convertPoint(view, clothView, framePart)
    }

    override val allViews: Set<BetTableAdapter.TableViewHolder>
        get() {
            return tableAdapter?.allViews ?: emptySet()
        }

    override val numberViews: List<BetTableAdapter.TableViewHolder>
        get() {
            return tableAdapter?.numberViews ?: emptyList()
        }

    override val combinationViews: List<BetTableAdapter.TableViewHolder>
        get() {
            return tableAdapter?.combinationViews ?: emptyList()
        }

    override val zeroNumber: BetTableAdapter.TableViewHolder?
        get() {
            return tableAdapter?.zeroNumber
        }

    override val viewFrameSize: Size
        get() {
            return Size(measuredWidth / CELL_WIDTH_FACTOR, measuredHeight / CELL_HEIGHT_FACTOR)
        }

    override val chipDiameter: Float
        get() {
            return frameCalculator.chipDiameter
        }

    override val dynamicChipDiameter: Float
        get() {
            return frameCalculator.dynamicChipDiameter
        }
    // endregion

    fun setup(context: Context) {
        // Posting defers the work until the view has been measured; before that, measuredWidth and
        // measuredHeight may still be 0. The third argument is cell width over cell height, e.g.
        // 600×700 gives 100/50 = 2.
        post {
            tableAdapter = BetTableAdapter(context)
            layoutManager = SpannedGridLayoutManager(
                BetTableSpanLookup,
                CELL_WIDTH_FACTOR.toInt(),
                (measuredWidth / CELL_WIDTH_FACTOR) / (measuredHeight / CELL_HEIGHT_FACTOR)
            )
            addItemDecoration(BetTableDividerDecoration(context))
        }
    }

    /**
     * Returns null before setup has created the adapter.
     */
    fun betViewWithNumber(number: Int): AppCompatTextView? = tableAdapter?.betViewWithNumber(number)
}
