/*
 * Builds a closed triangle whose tip is the given point; the axis renderers fill it to cap the end
 * of an axis line with an arrowhead.
 */
package fr.sybenex.chartlib.renders;

import android.graphics.Path;
import android.util.Pair;

public class ArrowPaths {

    /**
     * Constructs an arrow path
     */
    public static Path getArrowPath(Pair<Float, Float> breakPoint, Pair<Float, Float> dim, boolean downDirection) {
        Path p = new Path();
        p.moveTo(breakPoint.first, breakPoint.second);
        float dx = dim.first / 2;
        float dy = dim.second / 2;

        // The base lies dim.second below the tip and is dim.first wide; otherwise the base lies
        // dim.first left of the tip. For example, tip (100, 50) with dim (6, 3.5) and false gives
        // base corners (94, 48.25) and (94, 51.75).
        if (downDirection) {
            float y2 = breakPoint.second + dim.second;
            p.lineTo(breakPoint.first - dx, y2);
            p.lineTo(breakPoint.first + dx, y2);
        } else {
            float x2 = breakPoint.first - dim.first;
            p.lineTo(x2, breakPoint.second - dy);
            p.lineTo(x2, breakPoint.second + dy);
        }
        p.close();
        return p;
    }
}
