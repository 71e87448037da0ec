/*
 * Base for a set of seven reference curves, from -3 SD through the median to 3 SD, with each curve
 * supplied by a subclass. The curves are created lazily on the first getCurves call, kept in a map
 * keyed by the FN_ names, and returned as a new list on every call.
 */
package fr.sybenex.bewellconnect.mybabyscale.charts.data;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ReferenceCurves extends ChartColors {

    public static final String FN_SD_MINUS3 = "-3 SD";
    public static final String FN_SD_MINUS2 = "-2 SD";
    public static final String FN_SD_MINUS1 = "-1 SD";
    public static final String FN_MEDIAN = "Median";
    public static final String FN_SD_1 = "1 SD";
    public static final String FN_SD_2 = "2 SD";
    public static final String FN_SD_3 = "3 SD";

    private HashMap<String, LimitCurve> curves;

    public ArrayList<LimitCurve> getCurves() {
        if (curves == null) {
            initCurves();
        }
        ArrayList<LimitCurve> resultCurves = new ArrayList<>();
        // The order follows HashMap iteration, not the SD order, so callers must not rely on
        // position; the list is new but the LimitCurve objects in it are shared.
        for (String key : curves.keySet()) {
            resultCurves.add(curves.get(key));
        }

        return resultCurves;
    }

    abstract LimitCurve createSdMinus3Curve();

    abstract LimitCurve createSdMinus2Curve();

    abstract LimitCurve createSdMinus1Curve();

    abstract LimitCurve createMedianCurve();

    abstract LimitCurve createSd1Curve();

    abstract LimitCurve createSd2Curve();

    abstract LimitCurve createSd3Curve();

    /**
     * Runs once per instance, so each factory method is invoked a single time and its curve is
     * reused afterwards.
     */
    private void initCurves() {
        curves = new HashMap<>();
        curves.put(FN_SD_MINUS1, createSdMinus1Curve());
        curves.put(FN_SD_MINUS2, createSdMinus2Curve());
        curves.put(FN_SD_MINUS3, createSdMinus3Curve());
        curves.put(FN_MEDIAN, createMedianCurve());
        curves.put(FN_SD_1, createSd1Curve());
        curves.put(FN_SD_2, createSd2Curve());
        curves.put(FN_SD_3, createSd3Curve());
    }
}
