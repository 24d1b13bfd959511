package com.garlarex.sihapps.widgets;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing for a grid of a fixed number of columns: horizontal space between the columns and
 * vertical space between the rows.
 */
public class ItemDecorationAlbumColumns extends RecyclerView.ItemDecoration {

    private final int mSizeGridSpacingPx;
    private final int mVerticalSpacingPx;
    private final int mGridSize;

    public ItemDecorationAlbumColumns(int gridSpacingPx, int verticalSpacingPx, int gridSize) {
        mSizeGridSpacingPx = gridSpacingPx;
        mVerticalSpacingPx = verticalSpacingPx;
        mGridSize = gridSize;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % mGridSize;

        // Each column gives up the same total width, so all cells keep the same size.
        outRect.left = column * mSizeGridSpacingPx / mGridSize;
        outRect.right = mSizeGridSpacingPx - (column + 1) * mSizeGridSpacingPx / mGridSize;
        if (position >= mGridSize) {
            outRect.top = mVerticalSpacingPx;
        }
    }
}
