/*
 * Holds two small RecyclerView pieces in a class that serves only as their namespace. One is a
 * view holder that forwards row clicks with the current adapter position and item id. The other is
 * a decoration that gives every item the same density-scaled margin on all sides.
 */
package com.galvovel.izurvive.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/**
 * RecyclerView helpers: a view holder that reports clicks on its row, and an even spacing between
 * items.
 */
public class RecyclerView {

    public static class ClickViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        public interface OnItemClickListener {
            void onItemClick(View view, int position, long id);
        }

        public ClickViewHolder(View itemView) {
            super(itemView);
        }

        public void setOnItemClickListener(final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it follows later moves. It is
                    // NO_POSITION (-1) when the row has left the adapter but its click is still
                    // delivered.
                    listener.onItemClick(v, getAdapterPosition(), getItemId());
                }
            });
        }
    }

    public static class SpaceItemDecoration extends android.support.v7.widget.RecyclerView.ItemDecoration {

        private final int space;

        public SpaceItemDecoration(Context context) {
            // 4dp around every item, so neighbours end up 8dp apart.
            space = Math.round(4 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, android.support.v7.widget.RecyclerView parent,
                                   android.support.v7.widget.RecyclerView.State state) {
            // Every item gets the full margin on every side, including the list's outer edges,
            // which therefore get only half the gap found between items.
            outRect.set(space, space, space, space);
        }
    }
}
