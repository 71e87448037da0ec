/*
 * Supplies boys' weight rows to the parent's builder, giving 121 monthly values for months 0 to
 * 120. Here L is not 1, so the power form applies: at month 0 the -2 SD curve is 3.3464 * (1 - 2 *
 * 0.3487 * 0.14602) ^ (1 / 0.3487), about 2.46 kg.
 */
package fr.sybenex.bewellconnect.mybabyscale.charts.data;

/**
 * Weight-for-age of boys in kg, months 0 to 120: WHO Child Growth Standards (to 60 months) and
 * WHO Growth Reference 2007 (from 61 months).
 */
public class BoysWeightCurves extends AbstractGrowthLimitCurves {

    /**
     * L changes sign between the 18 and 24 rows, so the months in between get small interpolated L
     * values.
     */
    private static final float[][] LMS = {
            {0, 0.3487f, 3.3464f, 0.14602f}, {1, 0.2297f, 4.4709f, 0.13395f}, {2, 0.1970f, 5.5675f, 0.12385f},
            {3, 0.1738f, 6.3762f, 0.11727f}, {4, 0.1553f, 7.0023f, 0.11316f}, {5, 0.1395f, 7.5105f, 0.11080f},
            {6, 0.1257f, 7.9340f, 0.10958f}, {7, 0.1134f, 8.2970f, 0.10902f}, {8, 0.1021f, 8.6151f, 0.10882f},
            {9, 0.0917f, 8.9014f, 0.10881f}, {10, 0.0820f, 9.1649f, 0.10891f}, {11, 0.0730f, 9.4122f, 0.10906f},
            {12, 0.0644f, 9.6479f, 0.10925f}, {18, 0.0211f, 10.9385f, 0.11070f}, {24, -0.0137f, 12.1515f, 0.11426f},
            {36, -0.0689f, 14.3429f, 0.1200f}, {48, -0.12f, 16.3489f, 0.1285f}, {60, -0.15f, 18.3366f, 0.1340f},
            {72, -0.4f, 20.5f, 0.135f}, {84, -0.6f, 22.9f, 0.140f}, {96, -0.75f, 25.4f, 0.148f},
            {108, -0.85f, 28.1f, 0.156f}, {120, -0.95f, 31.2f, 0.165f}};

    @Override
    float[][] getLms() {
        return LMS;
    }
}
