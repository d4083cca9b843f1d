/*
 * Works out per-item offsets for a grid RecyclerView so that the columns are separated by spacing
 * and every row after the first gets a top gap. The column comes from the adapter position modulo
 * spanCount. Outer columns give up room on their outer edge, and inner columns split the gap
 * between them. The leftColumnNext flag carries state between calls: a first-column item sets it,
 * and the next inner item reads it, so the result depends on items being measured in position
 * order.
 */
package com.welravia.videodownloader.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private boolean leftColumnNext = false;
    private int spacing;
    private int spanCount;

    public GridSpacingItemDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any exception leaves outRect as it was. This covers a spanCount of zero (integer
        // division by zero) and layout params that are not RecyclerView.LayoutParams.
        try {
            // Difference between an even share of the width and a cell's width once the gaps are taken out
            int needSpace = (parent.getWidth() / this.spanCount) - (int) (((float) parent.getWidth() - (float) this.spacing * (this.spanCount - 1)) / this.spanCount);
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
            // Positions 0 to spanCount-1 form the first row, which gets no top gap.
            if (position < this.spanCount) {
                outRect.top = 0;
            } else {
                outRect.top = this.spacing;
            }
            // Example with width 1080, spanCount 3 and spacing 30: needSpace is 360 - 340 = 20.
            // Position 0 gets right 20. Position 1 reaches the leftColumnNext branch with
            // (1+2)%3==0 and gets left 10 and right 10. Position 2 gets left 20. Each cell is then
            // 340 wide.
            if (position % this.spanCount == 0) {
                outRect.left = 0;
                outRect.right = needSpace;
                this.leftColumnNext = true;
            } else if ((position + 1) % this.spanCount == 0) {
                this.leftColumnNext = false;
                outRect.right = 0;
                outRect.left = needSpace;
            } else if (this.leftColumnNext) {
                this.leftColumnNext = false;
                outRect.left = this.spacing - needSpace;
                if ((position + 2) % this.spanCount == 0) {
                    outRect.right = this.spacing - needSpace;
                } else {
                    outRect.right = this.spacing / 2;
                }
            } else if ((position + 2) % this.spanCount == 0) {
                this.leftColumnNext = false;
                outRect.left = this.spacing / 2;
                outRect.right = this.spacing - needSpace;
            } else {
                this.leftColumnNext = false;
                outRect.left = this.spacing / 2;
                outRect.right = this.spacing / 2;
            }
            outRect.bottom = 0;
        } catch (Exception e) {
        }
    }
}
