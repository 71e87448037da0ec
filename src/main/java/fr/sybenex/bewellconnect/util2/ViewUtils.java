/*
 * View helpers: changing the visibility of many views at once, counting views of a type through a
 * whole hierarchy, darkening a color, giving a dialog a white background with a colored border,
 * and recoloring a NumberPicker divider through reflection.
 */
package fr.sybenex.bewellconnect.util2;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.dralerio.utils.DisplayUtils;
import com.dralerio.utils.Logs;

import java.lang.reflect.Field;

public class ViewUtils {

    /**
     * Null varargs are a no-op.
     */
    public static void changeVisibility(int visibility, View... views) {
        if (views != null) {
            for (View view : views) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * Counts matches among all descendants at any depth, not viewGroup itself. isInstance also
     * matches subclasses: counting TextView in a layout that holds a TextView and a nested Button
     * gives 2.
     */
    public static int countViewsOfType(ViewGroup viewGroup, Class<? extends View> viewType) {
        int viewCount = 0;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View v = viewGroup.getChildAt(i);
            if (v.getClass().equals(viewType) || viewType.isInstance(v)) {
                viewCount++;
            }
            if (v instanceof ViewGroup) {
                viewCount += countViewsOfType((ViewGroup) v, viewType);
            }
        }
        return viewCount;
    }

    /**
     * Scales each color channel by factor and truncates, leaving alpha unchanged: factor 0.8 turns
     * (200, 100, 50) into (160, 80, 40).
     */
    public static int darkenColor(int color, float factor) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        return Color.argb(a,
                Math.max((int) (r * factor), 0),
                Math.max((int) (g * factor), 0),
                Math.max((int) (b * factor), 0));
    }

    /**
     * Two layers are stacked: a white fill at the bottom and, on top, a 3 dp stroke in
     * borderColor, which draws the border over the fill.
     */
    public static void setDialogBackground(View contentView, int borderColor) {
        Drawable drawable;
        ShapeDrawable topRect = new ShapeDrawable(new RectShape());
        topRect.getPaint().setColor(Color.WHITE);
        topRect.getPaint().setStyle(Paint.Style.FILL);

        ShapeDrawable topRect1 = new ShapeDrawable(new RectShape());
        topRect1.getPaint().setColor(borderColor);
        topRect1.getPaint().setStyle(Paint.Style.STROKE);
        topRect1.getPaint().setStrokeWidth(DisplayUtils.get().dpToPx(3));
        drawable = new LayerDrawable(new Drawable[] {topRect, topRect1});

        contentView.setBackgroundDrawable(drawable);
    }

    /**
     * Replaces NumberPicker's private "mSelectionDivider" field with a solid ColorDrawable. If no
     * field has that name, nothing changes. Errors from setting it are logged, and the loop stops
     * after the first match.
     */
    public static void setNumberPickerDividerColor(NumberPicker number_picker, int color) {
        final Field[] number_picker_fields = NumberPicker.class.getDeclaredFields();
        for (Field number_picker_field : number_picker_fields) {
            if (number_picker_field.getName().equals("mSelectionDivider")) {
                number_picker_field.setAccessible(true);
                try {
                    number_picker_field.set(number_picker, new ColorDrawable(color));
                } catch (IllegalArgumentException | Resources.NotFoundException | IllegalAccessException e) {
                    Logs.e(e);
                }
                break;
            }
        }
    }
}
