package com.zalmerio.zero2hero.view.casino

object BetTableSpanLookup : SpannedGridLayoutManager.GridSpanLookup {

    // Adapter positions of the table cells that span more than one grid cell
    override fun getSpanInfo(position: Int): SpannedGridLayoutManager.SpanInfo {
        // Positions must match the adapter's item order. Any other position takes a single cell.
        return when (position) {
            2 -> SpannedGridLayoutManager.SpanInfo(3, 1)

            4, 16, 27, 39 -> SpannedGridLayoutManager.SpanInfo(1, 3)

            5, 20, 35 -> SpannedGridLayoutManager.SpanInfo(1, 4)

            9, 31 -> SpannedGridLayoutManager.SpanInfo(1, 6)

            else -> SpannedGridLayoutManager.SpanInfo(1, 1)
        }
    }
}
