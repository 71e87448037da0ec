package fr.sybenex.bewellconnect.zbase.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.dralerio.utils.Utils;

import fr.sybenex.bewellconnect.R;

/**
 * Button whose background is a rounded shape filled with a colour read from the
 * AssignResultsButton styleable.
 */
public class AssignButton extends Button {

    ///////////////////////////// P R I V A T E //////////////////////////////

    private static final int DEFAULT_COLOR = 0xff000000;

    ///////////////////////////////////////////////////////////////////////////

    ////////////////////////// C O N S T R U C T O R S ////////////////////////

    public AssignButton(Context context) {
        // The context-only constructor skips applyRoundBackground, so it keeps the default Button
        // background.
        super(context);
    }

    public AssignButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyRoundBackground(attrs);
    }

    public AssignButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyRoundBackground(attrs);
    }

    //////////////// P R I V A T E    H E L P E R    M E T H O D S //////////////////

    private void applyRoundBackground(AttributeSet attrs) {
        Context context = getContext();

        // D E F A U L T    V A L U E S
        int color = DEFAULT_COLOR;

        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.AssignResultsButton, 0, 0);
            try {
                // Read as an integer. It stays opaque black when absent.
                color = a.getInteger(R.styleable.AssignResultsButton_assignButtonColor, DEFAULT_COLOR);
            } finally {
                // Recycled in finally so the array is returned even if the read throws.
                a.recycle();
            }
        }

        Resources res = context.getResources();
        // Corner radius in pixels from the button_radius dimension.
        int radius = res.getDimensionPixelSize(R.dimen.button_radius);

        Drawable drawable = Utils.createRoundButtonDrawable(radius, color);
        setBackground(drawable);
    }

}
