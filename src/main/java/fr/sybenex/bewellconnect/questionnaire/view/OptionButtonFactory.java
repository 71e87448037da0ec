/*
 * Builds checkbox and radio-button options that share one look. Each factory method wraps the
 * caller's context in the app theme, creates the button, then passes it through styleButton.
 * styleButton replaces the indicator with a transparent drawable and applies the option
 * background, text colors, minimum height and side padding. newMatchWrapParams supplies
 * full-width, content-height layout parameters for placing these buttons.
 */
package fr.sybenex.bewellconnect.questionnaire.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import fr.sybenex.bewellconnect.R;

public class OptionButtonFactory {

    /**
     * Mutates the given button in place, reading every color and size from the Resources passed in
     * rather than from the button's own context.
     */
    private static void styleButton(CompoundButton button, Resources res) {

        // remove the button (fully transparent drawable)
        button.setButtonDrawable(new ColorDrawable(0x00FFFFFF));
        // add a special background
        button.setBackgroundResource(R.drawable.bkg_option);
        // set text color
        button.setTextColor(res.getColorStateList(R.color.option_color));
        // set minimal height
        button.setMinHeight(res.getDimensionPixelSize(R.dimen.min_cell_height));
        // The horizontal activity margin is reused as left and right padding. Top and bottom
        // padding are 0, so the height comes from the minimum height and the text.
        final int buttonPadding = res.getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        // set equal padding
        button.setPadding(buttonPadding, 0, buttonPadding, 0);
    }

    public static CheckBox newCheckBox(Context context) {
        // The ContextThemeWrapper applies R.style.AppTheme to the new view whatever theme the
        // caller's context carries.
        final CheckBox cb = new CheckBox(new ContextThemeWrapper(context, R.style.AppTheme));
        styleButton(cb, context.getResources());
        return cb;
    }

    /**
     * The height wraps the content, which is at least min_cell_height.
     */
    public static ViewGroup.LayoutParams newMatchWrapParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static RadioButton newRadioButton(final Context context) {
        final RadioButton rb = new RadioButton(new ContextThemeWrapper(context, R.style.AppTheme));
        styleButton(rb, context.getResources());
        return rb;
    }
}
