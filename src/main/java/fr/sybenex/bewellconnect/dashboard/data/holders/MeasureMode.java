/*
 * Lists the three measurement-mode strings; the Values annotation lets lint flag any other string
 * passed where it is applied.
 */
package fr.sybenex.bewellconnect.dashboard.data.holders;

import androidx.annotation.StringDef;

public interface MeasureMode {
    String REAL_TIME = "Real-Time";
    String MANUAL_DATA = "Manual Data";
    String CONNECTED_DEVICE = "Connected Device";

    @StringDef({REAL_TIME, MANUAL_DATA, CONNECTED_DEVICE})
    @interface Values {
    }
}
