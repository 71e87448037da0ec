/*
 * Supplies girls' length and height rows to the parent's builder, giving 217 monthly values for
 * months 0 to 216. With L at 1, every curve is M * (1 + S * z); at month 0 the -3 SD curve is
 * 49.1477 * (1 - 3 * 0.0379), about 43.56 cm.
 */
package fr.sybenex.bewellconnect.mybabyscale.charts.data;

/**
 * Length (to 23 months) and height-for-age of girls in cm, months 0 to 216: WHO Child Growth
 * Standards (to 60 months) and WHO Growth Reference 2007 (from 61 months).
 */
public class GirlsHeightCurves extends AbstractGrowthLimitCurves {

    /**
     * At month 216 the builder's row stops at the 204 row, so f is 1 and the curves take the 216
     * row's figures exactly.
     */
    private static final float[][] LMS = {
            {0, 1, 49.1477f, 0.03790f}, {1, 1, 53.6872f, 0.03640f}, {2, 1, 57.0673f, 0.03568f},
            {3, 1, 59.8029f, 0.03520f}, {4, 1, 62.0899f, 0.03486f}, {5, 1, 64.0301f, 0.03463f},
            {6, 1, 65.7311f, 0.03448f}, {7, 1, 67.2873f, 0.03441f}, {8, 1, 68.7498f, 0.03440f},
            {9, 1, 70.1435f, 0.03444f}, {10, 1, 71.4818f, 0.03452f}, {11, 1, 72.7710f, 0.03464f},
            {12, 1, 74.0150f, 0.03479f}, {18, 1, 80.7079f, 0.0359f}, {23, 1, 85.7f, 0.0371f},
            {24, 1, 85.7153f, 0.0374f}, {36, 1, 95.0515f, 0.0402f}, {48, 1, 102.7312f, 0.0419f},
            {60, 1, 109.4233f, 0.0434f}, {72, 1, 115.1f, 0.0434f}, {84, 1, 120.8f, 0.0447f},
            {96, 1, 126.6f, 0.0450f}, {108, 1, 132.5f, 0.0460f}, {120, 1, 138.6f, 0.0469f},
            {132, 1, 144.9f, 0.0476f}, {144, 1, 151.2f, 0.0463f}, {156, 1, 156.4f, 0.0435f},
            {168, 1, 159.8f, 0.0413f}, {180, 1, 161.7f, 0.0402f}, {192, 1, 162.5f, 0.0400f},
            {204, 1, 162.9f, 0.0399f}, {216, 1, 163.1f, 0.0399f}};

    @Override
    float[][] getLms() {
        return LMS;
    }
}
