/*
 * Turns a LimitSpec into LimitData. The spec's name picks the unit and, by gender, a set of
 * reference curves, and it also writes per-age-range chart bounds back into the spec.
 * computeLimitData then derives, from the age range, how many points to plot and how far apart to
 * sample them. calculate resamples every curve at that stride and converts each sample from the
 * default unit through the chosen unit.
 */
package fr.sybenex.bewellconnect.mybabyscale.charts.data;

import android.util.Pair;
import android.util.SparseArray;

import fr.sybenex.bewellconnect.profile.data.holders.Gender;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;

import java.util.ArrayList;

public class LimitCalculator {
    private static final float VALUE_100 = 100.0F;
    private static final int VALUE_11 = 11;
    private static final int VALUE_12 = 12;
    private static final int VALUE_13 = 13;
    private static final float VALUE_14 = 14.0F;
    private static final int VALUE_19 = 19;
    private static final float VALUE_200 = 200.0F;
    private static final float VALUE_21 = 21.0F;
    private static final int VALUE_3 = 3;

    private LimitFactory.LimitSpec spec;

    public LimitCalculator(LimitFactory.LimitSpec spec) {
        this.spec = spec;
    }

    public LimitData calculate() {
        ArrayList<LimitCurve> limitCurves = null;
        UnitValue unit = null;

        // A name other than WEIGHT or HEIGHT leaves unit and limitCurves null and skips setPoints,
        // so an empty LimitData is returned.
        switch (spec.getName()) {
            case LimitFactory.WEIGHT:
                unit = Units.weight();
                // A gender other than MALE or FEMALE leaves limitCurves null, so the result has no
                // limits and no computed count or bounds.
                if (this.spec.getGender() == Gender.MALE) {
                    AbstractGrowthLimitCurves abstractLimitCurves = new BoysWeightCurves();
                    limitCurves = abstractLimitCurves.getCurves();
                } else if (this.spec.getGender() == Gender.FEMALE) {
                    AbstractGrowthLimitCurves abstractLimitCurves = new GirlsWeightCurves();
                    limitCurves = abstractLimitCurves.getCurves();
                }
                // Keys 1 to 3 are the age ranges that computeLimitData looks up, and each pair is
                // the chart minimum and maximum; for example, age range 2 gives 1 to 21 for
                // weight.
                SparseArray<Pair<Float, Float>> points = new SparseArray<>();
                points.put(1, new Pair<>(1.0f, VALUE_14));
                points.put(2, new Pair<>(1.0f, VALUE_21));
                points.put(3, new Pair<>(1.0f, VALUE_100));
                this.spec.setPoints(points);
                break;
            case LimitFactory.HEIGHT:
                unit = Units.length();
                if (this.spec.getGender() == Gender.MALE) {
                    ReferenceCurves abstractLimitCurves = new BoysHeightCurves();
                    limitCurves = abstractLimitCurves.getCurves();
                } else if (this.spec.getGender() == Gender.FEMALE) {
                    ReferenceCurves abstractLimitCurves = new GirlsHeightCurves();
                    limitCurves = abstractLimitCurves.getCurves();
                }
                SparseArray<Pair<Float, Float>> heightPoints = new SparseArray<>();
                heightPoints.put(1, new Pair<>(1.0f, VALUE_100));
                heightPoints.put(2, new Pair<>(1.0f, VALUE_100));
                heightPoints.put(3, new Pair<>(1.0f, VALUE_200));
                this.spec.setPoints(heightPoints);
                break;
        }

        LimitData limitData = new LimitData();

        if (limitCurves != null) {
            ArrayList<LimitCurve> result = new ArrayList<>();
            // computeLimitData reads the points stored in the switch above, so it is reached only
            // after they are set.
            limitData = computeLimitData(spec);

            int valueCount = limitData.getValueCount();
            int stepSize = limitData.getStepSize();

            for (LimitCurve curve : limitCurves) {
                // Each source curve is copied into a new LimitCurve, so its own values array is
                // not changed.
                LimitCurve normalizedCurve = new LimitCurve();

                normalizedCurve.setColor(curve.getColor());
                normalizedCurve.setName(curve.getName());

                float[] newValues = new float[valueCount];
                // Index k grows by stepSize, so each curve needs at least (valueCount - 1) *
                // stepSize + 1 values; for weight at age range 3 that is k = 0, 12, ..., 120,
                // which needs 121 values.
                for (int i = 0, k = 0; i < valueCount; i++, k += stepSize) {
                    // The one unit object is reused for every sample: each default-unit value is
                    // loaded into it and read back as a float.
                    unit.setFromDefaultUnit(curve.getValues()[k]);
                    newValues[i] = (float) unit.getValue();
                }
                normalizedCurve.setValues(newValues);
                result.add(normalizedCurve);
            }
            limitData.setLimits(result);
        }

        return limitData;
    }


    /**
     * Age range 1 gives 13 points one step apart, range 2 gives 13 points three steps apart, and
     * range 3 gives 12-step sampling with 11 points for weight or 19 otherwise; any other range
     * keeps a count and step of zero.
     */
    public LimitData computeLimitData(LimitFactory.LimitSpec spec) {
        int valueCount = 0;
        int stepSize = 0;
        switch (spec.getAgeRange()) {
            case 3:
                if (spec.getName().contentEquals(LimitFactory.WEIGHT)) {
                    valueCount = VALUE_11;
                } else {
                    valueCount = VALUE_19;
                }
                stepSize = VALUE_12;
                break;
            case 2:
                valueCount = VALUE_13;
                stepSize = VALUE_3;
                break;
            case 1:
                valueCount = VALUE_13;
                stepSize = 1;
                break;
        }
        SparseArray<Pair<Float, Float>> points = spec.getPoints();
        // The chart bounds come from the pair stored under the same age range, so a range with no
        // entry in points yields null here.
        Pair<Float, Float> pair = points.get(spec.getAgeRange());
        LimitData limitData = new LimitData();

        limitData.setValueCount(valueCount);
        limitData.setStepSize(stepSize);
        limitData.setChartMinValue(pair.first);
        limitData.setChartMaxValue(pair.second);

        return limitData;
    }
}
