/*
 * Lets subclasses build an x-axis renderer with no view port, axis or transformer.
 */
package fr.sybenex.chartlib.renders;

import com.github.mikephil.charting.renderer.XAxisRenderer;

public class BaseXAxisRenderer extends XAxisRenderer {

    protected BaseXAxisRenderer() {
        super(null, null, null);
    }

}
