/*
 * Creates LimitSpec builders for the height or weight reference limits and runs them through
 * LimitCalculator. A spec is filled by chained setters for age range and gender, and then build
 * computes the LimitData. The calculator writes the chart bound points back into the spec during
 * build.
 */
package fr.sybenex.bewellconnect.mybabyscale.charts.data;

import android.util.Pair;
import android.util.SparseArray;

import fr.sybenex.bewellconnect.profile.data.holders.Gender;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;

public class LimitFactory {
    public static final String HEIGHT = "Height";
    /**
     * LimitCalculator switches on these two names, so a spec with any other name yields no curves.
     */
    public static final String WEIGHT = "Weight";

    private static LimitSpec create(String name) {
        return new LimitSpec(name);
    }

    public static LimitSpec heightLimit() {
        return create(HEIGHT);
    }

    public static LimitSpec weightLimit() {
        return create(WEIGHT);
    }

    public static class LimitSpec {
        private String name;

        @ProfileListResponse.AgeRange
        private int ageRange;
        private Gender gender;

        /**
         * Keyed by age range; each pair holds the chart minimum and maximum. LimitCalculator fills
         * this during build.
         */
        private SparseArray<Pair<Float, Float>> points;

        public LimitSpec(String name) {
            this.name = name;
        }

        /**
         * Call build after setAgeRange and setGender, since the calculator reads both; each call
         * creates a fresh calculator and replaces points.
         */
        public LimitData build() {
            return new LimitCalculator(this).calculate();
        }

        public LimitSpec setAgeRange(@ProfileListResponse.AgeRange int ageRange) {
            this.ageRange = ageRange;
            return this;
        }

        public LimitSpec setPoints(SparseArray<Pair<Float, Float>> points) {
            this.points = points;
            return this;
        }

        public LimitSpec setGender(Gender gender) {
            this.gender = gender;
            return this;
        }

        public int getAgeRange() {
            return ageRange;
        }

        public Gender getGender() {
            return gender;
        }

        public String getName() {
            return name;
        }

        public SparseArray<Pair<Float, Float>> getPoints() {
            return points;
        }
    }
}
