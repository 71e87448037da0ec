package com.dralerio.view.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.TextView;

/**
 * Loads the app's fonts from assets once and applies them to the F* views.
 */
public class FontManager {

    public static final int REGULAR = 0;
    public static final int BOLD = 5;
    public static final int SEMIBOLD = 6;

    private static final SparseArray<Typeface> TYPEFACES = new SparseArray<Typeface>();

    private final AssetManager assets;

    private FontManager(Context context) {
        assets = context.getAssets();
    }

    public static FontManager getFontManager(Context context) {
        return new FontManager(context);
    }

    /**
     * BOLD and SEMIBOLD give those fonts; any other value gives REGULAR.
     */
    public Typeface getTypeface(int font) {
        synchronized (TYPEFACES) {
            Typeface typeface = TYPEFACES.get(font);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(assets, fileName(font));
                TYPEFACES.put(font, typeface);
            }
            return typeface;
        }
    }

    private static String fileName(int font) {
        switch (font) {
            case BOLD:
                return "OpenSans-Bold.ttf";
            case SEMIBOLD:
                return "OpenSans-Semibold.ttf";
            default:
                return "OpenSans-Regular.ttf";
        }
    }

    /**
     * Called once the superclass has applied attrs: a bold text style gets the bold font, any
     * other the regular one; italic is kept as a slant.
     */
    public static void setTextViewFont(TextView textView, AttributeSet attrs) {
        Typeface current = textView.getTypeface();
        int style = current == null ? Typeface.NORMAL : current.getStyle();
        int font = (style & Typeface.BOLD) != 0 ? BOLD : REGULAR;
        textView.setTypeface(getFontManager(textView.getContext()).getTypeface(font),
                style & Typeface.ITALIC);
    }
}
