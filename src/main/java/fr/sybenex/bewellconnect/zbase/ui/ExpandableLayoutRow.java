/*
 * A vertical LinearLayout marking one expandable row, inside which ExpandableLayout looks for a
 * header and a container.
 */
package fr.sybenex.bewellconnect.zbase.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ExpandableLayoutRow extends LinearLayout {

    public ExpandableLayoutRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configure();
    }

    public ExpandableLayoutRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    /**
     * Called from both constructors so the row's children always stack vertically.
     */
    public void configure(){
        this.setOrientation(LinearLayout.VERTICAL);
    }
}
