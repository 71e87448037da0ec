/*
 * Checks under Robolectric that FButton picks its typeface from the textStyle attribute, comparing
 * it with the instances FontManager hands out.
 */
package com.dralerio.view;

import static org.junit.Assert.assertSame;

import android.app.Application;
import android.util.AttributeSet;

import com.dralerio.view.util.FontManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FontTest {

    /**
     * An F view whose text style is bold gets the app's bold font; a plain one the regular font.
     */
    @Test
    public void fViewsTakeTheFontOfTheirTextStyle() {
        Application app = RuntimeEnvironment.getApplication();
        FontManager fonts = FontManager.getFontManager(app);
        // Robolectric builds the attribute set as inflation from XML would, so the view's
        // two-argument constructor reads textStyle bold.
        AttributeSet bold = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textStyle, "bold").build();

        // assertSame needs the view to hold FontManager's own typeface object, not merely an equal
        // one.
        assertSame(fonts.getTypeface(FontManager.BOLD), new FButton(app, bold).getTypeface());
        assertSame(fonts.getTypeface(FontManager.REGULAR), new FButton(app).getTypeface());
    }
}
