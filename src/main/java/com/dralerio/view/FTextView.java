/*
 * TextView that takes its typeface from FontManager: each constructor lets the AppCompatTextView
 * superclass build the view, then init passes this view and its attribute set to
 * FontManager.setTextViewFont.
 */
package com.dralerio.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.dralerio.view.util.FontManager;

/**
 * TextView with a font applied by FontManager
 *
 */
public class FTextView extends AppCompatTextView {


    ////////////////////////////////////////////////////////////////////////////////////////////////
    /* Constructors                                                                               */
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public FTextView(Context context) {
        super(context);
        // A view built from code has no attribute set, so null goes to FontManager as is.
        init(context, null);
    }

    public FTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /* Initialization                                                                             */
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void init(Context context, AttributeSet attrs) {
        // The context argument is not read; FontManager gets only the view and its attributes.
        FontManager.setTextViewFont(this, attrs);
    }
}
