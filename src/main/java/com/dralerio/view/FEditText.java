/*
 * EditText that takes its typeface from FontManager and reports when the back key is released.
 * Constructors apply the font after the superclass is built; setKeyboardCloseListener stores one
 * listener, and onKeyPreIme, which sees keys before the input method does, calls it on release of
 * BACK.
 */
package com.dralerio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.dralerio.view.util.FontManager;

/**
 * EditText with a font applied by FontManager.
 *
 */
public class FEditText extends AppCompatEditText {

    /**
     * Null until setKeyboardCloseListener is called; a later call replaces the earlier listener,
     * and passing null stops the notifications.
     */
    private KeyboardCloseListener keyboardCloseListener;


    ////////////////////////////////////////////////////////////////////////////////////////////////
    /* Constructors                                                                               */
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public FEditText(Context context) {
        super(context);
        init(context, null);
    }

    public FEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /* Initialization                                                                             */
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void init(Context context, AttributeSet attrs) {
        FontManager.setTextViewFont(this, attrs);
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    /* Public methods                                                                             */
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the release of BACK notifies; its press, and every other key, goes straight to
            // the superclass.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyboardCloseListener != null) {
                    keyboardCloseListener.onKeyboardClose();
                }
                // Returning false leaves the event unconsumed, so the input method and the view
                // still handle the back key as usual, for example closing the keyboard.
                return false;
            }

        }
        return super.onKeyPreIme(keyCode, event);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /* Setters / getters                                                                          */
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public void setKeyboardCloseListener(KeyboardCloseListener keyboardCloseListener) {
        this.keyboardCloseListener = keyboardCloseListener;
    }

    /**
     * Called once for each release of the back key that reaches this field's pre-IME key handling.
     */
    public interface KeyboardCloseListener {
        void onKeyboardClose();
    }

}
