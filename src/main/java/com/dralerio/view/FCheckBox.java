/*
 * CheckBox with a FontManager typeface that widens its left compound padding by hand below API 16:
 * setButtonDrawable records the drawable's intrinsic width, and getCompoundPaddingLeft adds it to
 * the superclass padding only on those versions.
 */
package com.dralerio.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.dralerio.view.util.FontManager;

/**
 * CheckBox with a font applied by FontManager
 *
 */
public class FCheckBox extends CheckBox {

    /**
     * Has no initializer, so a width stored by setButtonDrawable while the superclass constructor
     * runs is kept.
     */
    private int paddingLeft;

    public FCheckBox(Context context) {
        super(context);
        init(context, null);
    }

    public FCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        FontManager.setTextViewFont(this, attrs);
    }

    @Override
    public int getCompoundPaddingLeft() {
        // below API 16 the width of the button drawable is added manually
        int extraPadding = 0;
        int concretePadding = super.getCompoundPaddingLeft();
        if (Build.VERSION.SDK_INT < 16) {
            extraPadding = paddingLeft;

        }

        return concretePadding + extraPadding;
    }

    @Override
    public void setButtonDrawable(Drawable drawable) {
        super.setButtonDrawable(drawable);
        // A null drawable stores 0; a drawable 32 pixels wide stores 32, so on API 15 with a
        // superclass padding of 10 getCompoundPaddingLeft returns 42.
        paddingLeft = (drawable == null ? 0 : drawable.getIntrinsicWidth());
    }
}
