/*
 * CheckedTextView whose constructors let the superclass build the view and then pass it, with the
 * attribute set or null when built from code, to FontManager.setTextViewFont.
 */
package com.dralerio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.dralerio.view.util.FontManager;

public class FCheckedTextView extends CheckedTextView {

    private int paddingLeft;

    public FCheckedTextView(Context context) {
        super(context);
        init(context, null);
    }

    public FCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        // The context argument is not read.
        FontManager.setTextViewFont(this, attrs);
    }

}
