/*
 * A vertical layout for a row's collapsible content, padded on every side, whose visibility
 * ExpandableLayout toggles.
 */
package fr.sybenex.bewellconnect.zbase.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import fr.sybenex.bewellconnect.util2.DisplayUtils2;

public class ExpandableLayoutRowContainer extends LinearLayout {

    public ExpandableLayoutRowContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setup();
    }

    public ExpandableLayoutRowContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    private void setup(){
        this.setOrientation(LinearLayout.VERTICAL);

        // Converts 8dp to pixels so the padding scales with screen density.
        int padding = DisplayUtils2.fromDpToPx(8);
        this.setPadding(padding,padding,padding,padding);
    }
}
