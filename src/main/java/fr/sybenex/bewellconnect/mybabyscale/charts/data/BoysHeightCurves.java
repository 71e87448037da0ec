/*
 * Supplies boys' length and height rows to the parent's curve builder, which yields 217 monthly
 * values for months 0 to 216. Every L is 1, so each curve reduces to M * (1 + S * z), a straight
 * offset from the median: at month 0 the +2 SD curve is 49.8842 * 1.0759, about 53.67 cm.
 */
package fr.sybenex.bewellconnect.mybabyscale.charts.data;

/**
 * Length (to 23 months) and height-for-age of boys in cm, months 0 to 216: WHO Child Growth
 * Standards (to 60 months) and WHO Growth Reference 2007 (from 61 months).
 */
public class BoysHeightCurves extends AbstractGrowthLimitCurves {

    /**
     * Months between anchors are interpolated, e.g. month 15 lies halfway between the 12 and 18
     * rows and gets M 79.0038.
     */
    private static final float[][] LMS = {
            {0, 1, 49.8842f, 0.03795f}, {1, 1, 54.7244f, 0.03557f}, {2, 1, 58.4249f, 0.03424f},
            {3, 1, 61.4292f, 0.03328f}, {4, 1, 63.8860f, 0.03257f}, {5, 1, 65.9026f, 0.03204f},
            {6, 1, 67.6236f, 0.03165f}, {7, 1, 69.1645f, 0.03139f}, {8, 1, 70.5994f, 0.03124f},
            {9, 1, 71.9687f, 0.03117f}, {10, 1, 73.2812f, 0.03118f}, {11, 1, 74.5388f, 0.03125f},
            {12, 1, 75.7488f, 0.03137f}, {18, 1, 82.2587f, 0.0326f}, {23, 1, 86.9410f, 0.0346f},
            {24, 1, 87.1161f, 0.03507f}, {36, 1, 96.0835f, 0.0385f}, {48, 1, 103.3273f, 0.0407f},
            {60, 1, 110.0f, 0.0421f}, {72, 1, 116.0f, 0.0422f}, {84, 1, 121.7f, 0.0427f},
            {96, 1, 127.3f, 0.0440f}, {108, 1, 132.6f, 0.0445f}, {120, 1, 137.8f, 0.0450f},
            {132, 1, 143.1f, 0.0468f}, {144, 1, 149.1f, 0.0490f}, {156, 1, 156.0f, 0.0500f},
            {168, 1, 163.2f, 0.0484f}, {180, 1, 169.0f, 0.0450f}, {192, 1, 172.9f, 0.0422f},
            {204, 1, 175.2f, 0.0405f}, {216, 1, 176.1f, 0.0403f}};

    /**
     * Returns the shared static table itself; the builder only reads it.
     */
    @Override
    float[][] getLms() {
        return LMS;
    }
}
