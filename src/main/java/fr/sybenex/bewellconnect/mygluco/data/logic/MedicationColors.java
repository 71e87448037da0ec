package fr.sybenex.bewellconnect.mygluco.data.logic;

import android.content.Context;
import android.content.res.TypedArray;

import fr.sybenex.bewellconnect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Colors are read from R.array.medication_colors on every call; nothing is cached.
 */
public class MedicationColors {

    /**
     * Get the non-zero colors of the medication color array, in order.
     *
     * @param packageContext the context to be used (will be used to get the colors from the resources)
     *
     */
    public static List<Integer> getRemainingColors(Context packageContext) {
        List<Integer> allColors = new ArrayList<>();
        TypedArray colors = packageContext.getResources().obtainTypedArray(R.array.medication_colors);
        // Visits indices 0 to length-1 in order. An entry that is missing or not a color reads as
        // the default 0 and is skipped.
        for(int i = colors.length(); i > 0; i--) {
            int currentColor = colors.getColor(colors.length() - i, 0);
            if(currentColor != 0) {
                allColors.add(currentColor);
            }
        }
        return allColors;
    }

}
