package fr.sybenex.bewellconnect.adapters2;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Builds string adapters for drop-down views using the platform's one-line drop-down item layout.
 */
public class ArrayAdapters {

    /**
     * create an {@link android.widget.ArrayAdapter} that contains elements from an string array and is to be displayed
     * on drop down views
     * @param context current context
     * @param objects array containing element needed to be displayed
     * @return the created adapter
     */
    public static ArrayAdapter<String> createArrayAdapter(Context context, String[] objects) {
        return new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, objects);
    }
}
