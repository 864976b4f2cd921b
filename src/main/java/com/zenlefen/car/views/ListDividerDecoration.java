/*
 * Draws one drawable as grid lines for a RecyclerView. getItemOffsets reserves a strip to the
 * right of and below every child, and onDraw paints the drawable into those strips for each
 * attached child, under the children. Each strip is as thick as the drawable's intrinsic width or
 * height.
 */
package com.zenlefen.car.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a drawable as the divider right of and below every cell of a list or grid; the drawable's
 * intrinsic width and height are the divider's thickness.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Loaded once and reused for every strip; its bounds are set again before each draw.
     */
    private final Drawable divider;

    public ListDividerDecoration(Context context, @DrawableRes int drawableRes) {
        divider = ContextCompat.getDrawable(context, drawableRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // No space is reserved on the left or top, so the first row and column get no line before
        // them.
        outRect.set(0, 0, thicknessX(), thicknessY());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - params.leftMargin;
            // The bottom strip runs on by thicknessX, so it also fills the corner square where it
            // meets the right strip; with a 2×2 drawable, a 100px-wide child gets a 102px bar.
            int right = child.getRight() + params.rightMargin + thicknessX();
            int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, top, right, top + thicknessY());
            divider.draw(c);
            int vTop = child.getTop() - params.topMargin;
            int vLeft = child.getRight() + params.rightMargin;
            // The right strip spans from the top margin edge to the bottom margin edge, ending
            // where the bottom strip begins.
            divider.setBounds(vLeft, vTop, vLeft + thicknessX(), child.getBottom() + params.bottomMargin);
            divider.draw(c);
        }
    }

    private int thicknessX() {
        // A drawable with no intrinsic size, such as a plain colour, reports -1; the floor of 1
        // keeps every line at least one pixel thick.
        return Math.max(divider.getIntrinsicWidth(), 1);
    }

    private int thicknessY() {
        return Math.max(divider.getIntrinsicHeight(), 1);
    }
}
