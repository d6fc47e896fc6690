package com.zalmerio.zero2hero.view.casino;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays items out on a grid of equal cells, columns wide, where an item may cover several columns
 * and rows. Items are placed in adapter order, each in the first free spot, scanning rows top to
 * bottom and each row left to right, that has room for its whole span; cells taken by earlier
 * items are skipped. Cell width is the width divided by the column count and cell height is that
 * width divided by cellAspectRatio (width over height), so a ratio of 1 gives square cells.
 *
 * Every item is laid out and attached at once, in adapter order, so child index i is adapter
 * position i (BetTableDividerDecoration relies on this). That suits small fixed grids such as the
 * bet table; content taller than the view scrolls vertically.
 */
public class SpannedGridLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Tells the layout manager how many columns and rows the item at a position covers.
     */
    public interface GridSpanLookup {
        SpanInfo getSpanInfo(int position);
    }

    public static class SpanInfo {
        public final int columnSpan;
        public final int rowSpan;

        public SpanInfo(int columnSpan, int rowSpan) {
            this.columnSpan = columnSpan;
            this.rowSpan = rowSpan;
        }
    }

    /**
     * An item's place on the grid, in cells.
     */
    private static class GridCell {
        final int column;
        final int row;
        final int columnSpan;
        final int rowSpan;

        GridCell(int column, int row, int columnSpan, int rowSpan) {
            this.column = column;
            this.row = row;
            this.columnSpan = columnSpan;
            this.rowSpan = rowSpan;
        }
    }

    private final GridSpanLookup spanLookup;
    private final int columns;
    private final float cellAspectRatio;

    private final List<GridCell> cells = new ArrayList<>();
    private final Rect decorationInsets = new Rect();
    private int rowCount;
    private int verticalScrollOffset;

    /**
     * @param spanLookup      spans per adapter position; null means every item takes one cell
     * @param columns         number of columns, at least 1
     * @param cellAspectRatio cell width divided by cell height; 0 or less gives square cells
     */
    public SpannedGridLayoutManager(GridSpanLookup spanLookup, int columns, float cellAspectRatio) {
        this.spanLookup = spanLookup;
        this.columns = Math.max(1, columns);
        this.cellAspectRatio = cellAspectRatio;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int itemCount = state.getItemCount();
        if (itemCount == 0) {
            removeAndRecycleAllViews(recycler);
            cells.clear();
            rowCount = 0;
            verticalScrollOffset = 0;
            return;
        }

        computeCells(itemCount);
        verticalScrollOffset = Math.max(0, Math.min(verticalScrollOffset, getMaxScrollOffset()));

        detachAndScrapAttachedViews(recycler);
        for (int position = 0; position < itemCount; position++) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            layoutItem(view, cells.get(position));
        }
    }

    /**
     * Places every item on the grid. For example, with 6 columns, spans 1x1, 1x1, 3x1, 1x1 fill
     * row 0 as columns 0, 1, 2-4 and 5, and a following 1x3 item starts at row 1, column 0.
     */
    private void computeCells(int itemCount) {
        cells.clear();
        List<boolean[]> taken = new ArrayList<>();
        // First cell, in reading order, that no item covers yet; no free spot lies before it.
        int freeRow = 0;
        int freeColumn = 0;

        for (int position = 0; position < itemCount; position++) {
            SpanInfo span = spanLookup != null ? spanLookup.getSpanInfo(position) : null;
            int columnSpan = span != null ? Math.max(1, Math.min(columns, span.columnSpan)) : 1;
            int rowSpan = span != null ? Math.max(1, span.rowSpan) : 1;

            int row = freeRow;
            int column = freeColumn;
            while (!fits(taken, row, column, columnSpan, rowSpan)) {
                column++;
                if (column + columnSpan > columns) {
                    column = 0;
                    row++;
                }
            }

            for (int r = row; r < row + rowSpan; r++) {
                while (taken.size() <= r) {
                    taken.add(new boolean[columns]);
                }
                for (int c = column; c < column + columnSpan; c++) {
                    taken.get(r)[c] = true;
                }
            }
            cells.add(new GridCell(column, row, columnSpan, rowSpan));

            // Move the free marker past the cells just taken.
            while (freeRow < taken.size() && taken.get(freeRow)[freeColumn]) {
                freeColumn++;
                if (freeColumn == columns) {
                    freeColumn = 0;
                    freeRow++;
                }
            }
        }

        rowCount = taken.size();
    }

    private boolean fits(List<boolean[]> taken, int row, int column, int columnSpan, int rowSpan) {
        if (column + columnSpan > columns) {
            return false;
        }
        for (int r = row; r < row + rowSpan && r < taken.size(); r++) {
            boolean[] cellsInRow = taken.get(r);
            for (int c = column; c < column + columnSpan; c++) {
                if (cellsInRow[c]) {
                    return false;
                }
            }
        }
        return true;
    }

    private void layoutItem(View view, GridCell cell) {
        float cellWidth = getCellWidth();
        float cellHeight = getCellHeight();

        // Edges are rounded from the grid lines, so neighbouring items share edges without gaps.
        int left = getPaddingLeft() + Math.round(cell.column * cellWidth);
        int right = getPaddingLeft() + Math.round((cell.column + cell.columnSpan) * cellWidth);
        int top = getPaddingTop() + Math.round(cell.row * cellHeight) - verticalScrollOffset;
        int bottom = getPaddingTop() + Math.round((cell.row + cell.rowSpan) * cellHeight) - verticalScrollOffset;

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        calculateItemDecorationsForChild(view, decorationInsets);
        int width = right - left - decorationInsets.left - decorationInsets.right - params.leftMargin - params.rightMargin;
        int height = bottom - top - decorationInsets.top - decorationInsets.bottom - params.topMargin - params.bottomMargin;

        view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, width), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(0, height), View.MeasureSpec.EXACTLY));
        layoutDecoratedWithMargins(view, left, top, right, bottom);
    }

    private float getCellWidth() {
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        return Math.max(0, available) / (float) columns;
    }

    private float getCellHeight() {
        float cellWidth = getCellWidth();
        return cellAspectRatio > 0 ? cellWidth / cellAspectRatio : cellWidth;
    }

    private int getContentHeight() {
        return Math.round(rowCount * getCellHeight());
    }

    private int getVisibleHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int getMaxScrollOffset() {
        return Math.max(0, getContentHeight() - getVisibleHeight());
    }

    // region Scrolling
    @Override
    public boolean canScrollVertically() {
        return getMaxScrollOffset() > 0;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        int newOffset = Math.max(0, Math.min(verticalScrollOffset + dy, getMaxScrollOffset()));
        int consumed = newOffset - verticalScrollOffset;
        verticalScrollOffset = newOffset;
        offsetChildrenVertical(-consumed);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0 || position >= cells.size()) {
            return;
        }
        verticalScrollOffset = Math.round(cells.get(position).row * getCellHeight());
        requestLayout();
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return verticalScrollOffset;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getVisibleHeight();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return getContentHeight();
    }
    // endregion
}
