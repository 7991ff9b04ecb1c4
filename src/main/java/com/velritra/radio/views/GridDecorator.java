package com.velritra.radio.views;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts an even gap around every item of a grid.
 */
public class GridDecorator extends RecyclerView.ItemDecoration {

    /** Gap on each side of an item, in dp; two neighbours are twice this apart. */
    private static final int SPACING_DP = 4;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int space = Math.round(SPACING_DP * view.getResources().getDisplayMetrics().density);
        outRect.set(space, space, space, space);
    }
}
