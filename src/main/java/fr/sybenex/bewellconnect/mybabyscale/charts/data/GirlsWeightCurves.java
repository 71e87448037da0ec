/*
 * Supplies girls' weight rows to the parent's builder, giving 121 monthly values for months 0 to
 * 120 through the power form M * (1 + L * S * z) ^ (1 / L).
 */
package fr.sybenex.bewellconnect.mybabyscale.charts.data;

/**
 * Weight-for-age of girls in kg, months 0 to 120: WHO Child Growth Standards (to 60 months) and
 * WHO Growth Reference 2007 (from 61 months).
 */
public class GirlsWeightCurves extends AbstractGrowthLimitCurves {

    /**
     * L turns from positive at month 3 to negative at month 4, with no month in between, and all
     * other adjacent rows share a sign, so no month reaches the builder's L = 0 branch.
     */
    private static final float[][] LMS = {
            {0, 0.3809f, 3.2322f, 0.14171f}, {1, 0.1714f, 4.1873f, 0.13724f}, {2, 0.0962f, 5.1282f, 0.13000f},
            {3, 0.0402f, 5.8458f, 0.12619f}, {4, -0.0050f, 6.4237f, 0.12402f}, {5, -0.0430f, 6.8985f, 0.12274f},
            {6, -0.0756f, 7.2970f, 0.12204f}, {7, -0.1039f, 7.6422f, 0.12178f}, {8, -0.1288f, 7.9487f, 0.12181f},
            {9, -0.1507f, 8.2254f, 0.12199f}, {10, -0.1700f, 8.4800f, 0.12223f}, {11, -0.1872f, 8.7192f, 0.12247f},
            {12, -0.2024f, 8.9481f, 0.12268f}, {18, -0.23f, 10.2f, 0.124f}, {24, -0.25f, 11.4775f, 0.124f},
            {36, -0.30f, 13.8503f, 0.129f}, {48, -0.34f, 16.0697f, 0.139f}, {60, -0.38f, 18.2193f, 0.147f},
            {72, -0.55f, 20.2f, 0.140f}, {84, -0.75f, 22.4f, 0.150f}, {96, -0.9f, 25.0f, 0.160f},
            {108, -1.0f, 28.2f, 0.170f}, {120, -1.05f, 31.9f, 0.175f}};

    @Override
    float[][] getLms() {
        return LMS;
    }
}
