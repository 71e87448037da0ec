package com.dralerio.view.util;

import android.graphics.drawable.ColorDrawable;

/**
 * A solid colour with a fixed intrinsic size, used as a list divider.
 */
public class SizeColorDrawable extends ColorDrawable {

    private final int size;

    public SizeColorDrawable(int color, int size) {
        super(color);
        this.size = size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }
}
