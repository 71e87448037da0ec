/*
 * Every constructor runs the superclass setup first and then applyFont, so the font is applied
 * once the view exists.
 */
package fr.sybenex.bewellconnect.zbase.views;

import android.content.Context;
import android.util.AttributeSet;

import com.dralerio.view.util.FontManager;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

/**
 * Justified text view that applies the font given by its attributes.
 */
public class FJustifiedTextView extends JustifiedTextView {

    public FJustifiedTextView(Context context) {
        super(context);
        // No attributes exist in this constructor, so FontManager receives null.
        applyFont(context, null);
    }

    public FJustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    public FJustifiedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context, attrs);
    }

    private void applyFont(Context context, AttributeSet attrs) {
        FontManager.setTextViewFont(this, attrs);
    }

}
