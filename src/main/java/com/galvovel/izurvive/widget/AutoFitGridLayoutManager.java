/*
 * A GridLayoutManager that chooses its span count from how many fixed-width columns fit in the
 * available space. The span count starts at 1. It is recomputed on the next onLayoutChildren after
 * the column width changes, using the width for vertical orientation and the height for horizontal
 * orientation.
 */
package com.galvovel.izurvive.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;

@SuppressWarnings("unused")
public class AutoFitGridLayoutManager extends GridLayoutManager {

    private boolean needsUpdate = true;
    private int columnWidth;

    public AutoFitGridLayoutManager(Context context, int columnWidth) {
        super(context, 1);
        setColumnWidth(calculateColumnWidth(context, columnWidth));
    }

    public AutoFitGridLayoutManager(Context context, int columnWidth, int orientation, boolean reverseLayout) {
        super(context, 1, orientation, reverseLayout);
        setColumnWidth(calculateColumnWidth(context, columnWidth));
    }

    /**
     * A non-positive width falls back to 48dp converted to pixels for the display density, for
     * example 144px at density 3.
     */
    private int calculateColumnWidth(Context context, int columnWidth) {
        if (columnWidth <= 0) {
            columnWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 48,
                context.getResources().getDisplayMetrics()
            );
        }
        return columnWidth;
    }

    public void setColumnWidth(int newColumnWidth) {
        // Non-positive or unchanged widths are ignored, so the span count is not recomputed for
        // nothing.
        if (newColumnWidth > 0 && newColumnWidth != columnWidth) {
            columnWidth = newColumnWidth;
            needsUpdate = true;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (needsUpdate && columnWidth > 0) {
            int totalSpace;

            if (getOrientation() == VERTICAL) {
                totalSpace = getWidth() - getPaddingRight() - getPaddingLeft();
            } else {
                totalSpace = getHeight() - getPaddingTop() - getPaddingBottom();
            }

            // Integer division drops the partial column; for example, 1000px of space with 144px
            // columns gives 6 spans. The floor of 1 keeps at least one span when the space is
            // narrower than one column.
            int spanCount = Math.max(1, totalSpace / columnWidth);
            setSpanCount(spanCount);

            // Later layout passes reuse this span count until setColumnWidth changes the width
            // again.
            needsUpdate = false;
        }

        super.onLayoutChildren(recycler, state);
    }

}
