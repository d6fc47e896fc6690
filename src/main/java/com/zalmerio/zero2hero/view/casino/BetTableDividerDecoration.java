/*
 * Draws white border strips on top of a RecyclerView's children, picking each child by its index
 * among the currently attached children rather than by adapter position. Five index lists each
 * pick one placement rule: a strip under the bottom edge, one inside the bottom edge, one right of
 * the right edge, one inside the right edge, or one inside the left edge. onDrawOver runs the
 * horizontal pass and then the vertical pass. Both passes reuse one drawable, setting new bounds
 * before each draw.
 */
package com.zalmerio.zero2hero.view.casino;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmerio.zero2hero.R;

import java.util.ArrayList;
import java.util.List;

public class BetTableDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * One ColorDrawable is shared by every strip; its bounds are overwritten right before each
     * draw, so only the current setBounds call decides where it paints.
     */
    private Drawable mDivider;
    /**
     * Strip thickness in pixels, read from bet_border_width; it is the short side of every strip,
     * whether horizontal or vertical.
     */
    private int width;

    /**
     * Indices here get a strip just below the child's bottom margin, lying outside the cell; order
     * does not matter because each index is drawn on its own.
     */
    private List<Integer> horizontalOuter = new ArrayList<Integer>() {{
        add(1);
        add(2);
        add(4);
        add(5);
        add(6);
        add(7);
        add(8);
        add(9);
        add(10);
        add(11);
        add(12);
        add(13);
        add(14);
        add(15);
        add(16);
        add(17);
        add(18);
        add(19);
        add(20);
        add(21);
        add(22);
        add(23);
        add(24);
        add(25);
        add(26);
        add(27);
        add(28);
        add(29);
        add(30);

        add(32);
        add(33);
        add(34);

        add(36);
        add(37);
        add(38);

        add(40);
        add(41);
        add(42);
        add(43);
        add(44);
        add(45);
    }};

    /**
     * Indices here get a strip that ends at the child's bottom margin edge and lies inside the
     * cell.
     */
    private List<Integer> horizontalInner = new ArrayList<Integer>() {{
        add(35);
        add(46);
        add(47);
        add(48);
        add(52);
    }};

    /**
     * Indices here get a strip to the right of the child's right margin, outside the cell.
     */
    private List<Integer> verticalOuter = new ArrayList<Integer>() {{
        add(4);
        add(5);
        add(6);
        add(7);

        add(10);
        add(11);

        add(14);
        add(13);

        add(16);
        add(17);
        add(18);

        add(20);
        add(21);
        add(22);

        add(24);
        add(25);

        add(27);
        add(28);
        add(29);

        add(32);
        add(33);

        add(35);
        add(36);
        add(37);

        add(39);
        add(40);
        add(41);

        add(43);
        add(44);

        add(46);
        add(47);

        add(51);
        add(52);
    }};

    /**
     * Indices here get a strip that ends at the child's right margin edge, inside the cell.
     */
    private List<Integer> verticalInner = new ArrayList<Integer>() {{
        add(8);
        add(12);
        add(15);
        add(19);
        add(23);
        add(26);
        add(30);
        add(34);
        add(38);
        add(42);
        add(45);
        add(48);
    }};

    /**
     * Indices here get a strip that starts at the child's left margin edge and runs inward by one
     * width.
     */
    private List<Integer> verticalInnerLeft = new ArrayList<Integer>() {{
        add(16);
        add(27);
    }};

    /**
     * Resolves the colour and thickness once; every later draw reuses them.
     */
    BetTableDividerDecoration(Context context) {
        mDivider = new ColorDrawable(context.getResources().getColor(R.color.white));
        width = context.getResources().getDimensionPixelSize(R.dimen.bet_border_width);
    }

    /**
     * Runs after the children are drawn, so the strips lie on top of the cells; vertical strips
     * are drawn second and cover horizontal ones where they cross.
     */
    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        drawHorizontal(c, parent);

        drawVertical(c, parent);
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {

        for (int position : horizontalOuter) {
            // getChildAt returns null for an index at or beyond the attached child count, so lists
            // may name cells that are not laid out yet; those are skipped.
            View child = parent.getChildAt(position);
            if (child == null) {
                continue;
            }

            // The cast relies on children carrying RecyclerView.LayoutParams; any other params
            // type would throw ClassCastException here.
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Example: left 100, right 200, bottom 50, zero margins, width 3 gives bounds (100,
            // 50, 200, 53), a strip just below the cell.
            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin;
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + width;

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }

        for (int position : horizontalInner) {

            View child = parent.getChildAt(position);
            if (child == null) {
                continue;
            }

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int left = child.getLeft() - params.leftMargin;
            final int right = child.getRight() + params.rightMargin;
            // Example: bottom 50 and width 3 give top 47, so the strip covers 47..50 inside the
            // cell.
            final int bottom = child.getBottom() + params.bottomMargin;
            final int top = bottom - width;

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {

        for (int position : verticalOuter) {
            View child = parent.getChildAt(position);
            if (child == null) {
                continue;
            }

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Example: right 200, rightMargin 0, width 3 gives left 200 and right 203, outside the
            // cell.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + width;
            final int top = child.getTop() + -params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }

        for (int position : verticalInner) {
            View child = parent.getChildAt(position);
            if (child == null) {
                continue;
            }

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Example: right 200 and width 3 give left 197, so the strip covers 197..200 inside
            // the cell.
            final int right = child.getRight() + params.rightMargin;
            final int left = right - width;
            final int top = child.getTop() + -params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }

        for (int position : verticalInnerLeft) {
            View child = parent.getChildAt(position);
            if (child == null) {
                continue;
            }

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Example: left 100 and width 3 give a strip covering 100..103, on the cell's inner
            // left side.
            final int left = child.getLeft() - params.leftMargin;
            final int right = left + width;
            final int top = child.getTop() + -params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
