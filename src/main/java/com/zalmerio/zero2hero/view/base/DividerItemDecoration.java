package com.zalmerio.zero2hero.view.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid lines for a grid of span columns filled row by row: the drawable is drawn along the
 * borders between rows and between columns, over the cells, never around the outer edge. Items
 * keep their full size; the lines are centred on the shared edges.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int span;
    private final int thickness;

    /**
     * @param drawableRes the line drawable; its smaller intrinsic side is the line thickness
     * @param span        number of columns, as given to the grid layout manager
     */
    public DividerItemDecoration(Context context, @DrawableRes int drawableRes, int span) {
        this.divider = ContextCompat.getDrawable(context, drawableRes);
        this.span = Math.max(1, span);

        int width = divider != null ? divider.getIntrinsicWidth() : -1;
        int height = divider != null ? divider.getIntrinsicHeight() : -1;
        int size;
        if (width > 0 && height > 0) {
            size = Math.min(width, height);
        } else if (height > 0) {
            size = height;
        } else if (width > 0) {
            size = width;
        } else {
            // Shapes and colours with no size get a 1 dp line.
            size = Math.round(context.getResources().getDisplayMetrics().density);
        }
        this.thickness = Math.max(1, size);
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int itemCount = state.getItemCount();
        // Rows are counted up, e.g. 15 items in 3 columns make rows 0 to 4.
        int lastRow = (itemCount - 1) / span;
        int half = thickness / 2;

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            int row = position / span;
            int column = position % span;

            int left = child.getLeft() + Math.round(child.getTranslationX());
            int top = child.getTop() + Math.round(child.getTranslationY());
            int right = child.getRight() + Math.round(child.getTranslationX());
            int bottom = child.getBottom() + Math.round(child.getTranslationY());

            if (row < lastRow) {
                divider.setBounds(left, bottom - half, right, bottom - half + thickness);
                divider.draw(c);
            }
            // The last item of a short last row gets no line to its right.
            if (column < span - 1 && position < itemCount - 1) {
                divider.setBounds(right - half, top, right - half + thickness, bottom);
                divider.draw(c);
            }
        }
    }
}
