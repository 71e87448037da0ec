package fr.sybenex.bewellconnect.mybabyscale.charts.data;

import fr.sybenex.bewellconnect.R;

/**
 * Reference curves of the WHO growth standards, built from the standard's L, M and S figures
 * (Box-Cox power, median, coefficient of variation). Subclasses give the figures at anchor ages in
 * months; the months in between are interpolated linearly, and each SD curve is
 * M * (1 + L * S * z) ^ (1 / L). The curves hold one value per month, from 0 to the last anchor.
 */
public abstract class AbstractGrowthLimitCurves extends ReferenceCurves {

    /**
     * Rows of {month, L, M, S} in ascending months, the first at month 0.
     */
    abstract float[][] getLms();

    @Override
    LimitCurve createSdMinus3Curve() {
        return createCurve(FN_SD_MINUS3, -3, R.color.chart_limit_black);
    }

    @Override
    LimitCurve createSdMinus2Curve() {
        return createCurve(FN_SD_MINUS2, -2, R.color.chart_limit_red);
    }

    @Override
    LimitCurve createSdMinus1Curve() {
        return createCurve(FN_SD_MINUS1, -1, R.color.chart_limit_orange);
    }

    @Override
    LimitCurve createMedianCurve() {
        return createCurve(FN_MEDIAN, 0, R.color.chart_limit_green);
    }

    @Override
    LimitCurve createSd1Curve() {
        return createCurve(FN_SD_1, 1, R.color.chart_limit_orange);
    }

    @Override
    LimitCurve createSd2Curve() {
        return createCurve(FN_SD_2, 2, R.color.chart_limit_red);
    }

    @Override
    LimitCurve createSd3Curve() {
        return createCurve(FN_SD_3, 3, R.color.chart_limit_black);
    }

    private LimitCurve createCurve(String name, int z, int colorRes) {
        float[][] lms = getLms();
        float[] values = new float[(int) lms[lms.length - 1][0] + 1];
        int row = 0;
        for (int month = 0; month < values.length; month++) {
            while (row < lms.length - 2 && lms[row + 1][0] <= month) {
                row++;
            }
            float[] from = lms[row];
            float[] to = lms[row + 1];
            float f = (month - from[0]) / (to[0] - from[0]);
            double l = from[1] + f * (to[1] - from[1]);
            double m = from[2] + f * (to[2] - from[2]);
            double s = from[3] + f * (to[3] - from[3]);
            values[month] = (float) (l == 0 ? m * Math.exp(s * z) : m * Math.pow(1 + l * s * z, 1 / l));
        }
        return new LimitCurve(name, resolveColor(colorRes), values);
    }
}
