/*
 * Holds one decoded reading from a second scale variant: four boolean flags (profile, body
 * composition, error, lock) and six integer metrics, keyed by device address and timestamp through
 * GenericDeviceData. An object can be made three ways. The two-argument constructor leaves flags
 * false and metrics 0. The long positional constructor sets every value at once. The nested
 * Builder collects values through chained setters and hands itself to the Builder-taking
 * constructor at the end of the class. All three paths fill the same fields, which this class only
 * reads back through getters.
 */
package prideno.fr.bleframework.data.scale;

import prideno.fr.bleframework.data.GenericDeviceData;

public class ScaleV2MeasurementData extends GenericDeviceData{

    // flags
    private boolean profileFlag;
    private boolean bodyCompoFlag;
    private boolean errorFlag;
    private boolean lockFlag;

    private int     weight;
    private int     bodyFatPercentage;
    private int     waterPercentage;
    private int     musclePercentage;
    private int     boneWeight;
    private int     BMR;

    public ScaleV2MeasurementData(String mac, long ts) {
        super(mac, ts);
    }

    /**
     * Arguments are positional and several share a type, so swapping, for example, waterPercentage
     * and musclePercentage still compiles; the Builder avoids this by naming each value. The
     * lowercase bmr parameter is stored in the BMR field.
     */
    public ScaleV2MeasurementData(String mac, long ts, boolean profileFlag, boolean bodyCompoFlag,
                                  boolean errorFlag,
                                  boolean lockFlag, int weight, int bodyFatPercentage,
                                  int waterPercentage,
                                  int musclePercentage, int boneWeight, int bmr) {
        super(mac, ts);
        this.profileFlag = profileFlag;
        this.bodyCompoFlag = bodyCompoFlag;
        this.errorFlag = errorFlag;
        this.lockFlag = lockFlag;
        this.weight = weight;
        this.bodyFatPercentage = bodyFatPercentage;
        this.waterPercentage = waterPercentage;
        this.musclePercentage = musclePercentage;
        this.boneWeight = boneWeight;
        this.BMR = bmr;
    }

    public int getBMR() {
        return BMR;
    }

    public int getBodyFatPercentage() {
        return bodyFatPercentage;
    }

    public int getBoneWeight() {
        return boneWeight;
    }

    public int getMusclePercentage() {
        return musclePercentage;
    }

    public int getWaterPercentage() {
        return waterPercentage;
    }

    public int getWeight() {
        return weight;
    }

    public boolean isBodyCompoFlag() {
        return bodyCompoFlag;
    }

    public boolean isErrorFlag() {
        return errorFlag;
    }

    public boolean isLockFlag() {
        return lockFlag;
    }

    public boolean isProfileFlag() {
        return profileFlag;
    }

    @Override
    public String toString() {
        // Puts one value per line, separated by newline characters; lockFlag is printed under the
        // label "weight flag", and errorFlag is not printed.
        return "Weight:" + weight + "\nBody fat:" + bodyFatPercentage + "\nWater:" + waterPercentage
                + "\nprofileFlag:" + profileFlag + "\nbodyCompoFlag:" + bodyCompoFlag + "\nweight flag:" +
                lockFlag + "\nmuscle:" + musclePercentage + "\nbone:" + boneWeight + "\nBMR:" + BMR;
    }

    /**
     * Each setter stores one value and returns this builder for chaining; the last call wins, and
     * any value never set stays false or 0.
     */
    public static class Builder {

        private String  mac;
        private long    timestamp;

        private boolean profileFlag;
        private boolean bodyCompoFlag;
        private boolean errorFlag;
        private boolean lockFlag;

        private int     weight;
        private int     bodyFatPercentage;
        private int     waterPercentage;
        private int     musclePercentage;
        private int     boneWeight;
        private int     BMR;

        public Builder(String mac, long timestamp) {
            this.mac = mac;
            this.timestamp = timestamp;
        }

        public Builder BMR(int BMR) {
            this.BMR = BMR;
            return this;
        }

        public Builder bodyCompoFlag(boolean bodyCompoFlag) {
            this.bodyCompoFlag = bodyCompoFlag;
            return this;
        }

        public Builder bodyFatPercentage(int bodyFatPercentage) {
            this.bodyFatPercentage = bodyFatPercentage;
            return this;
        }

        public Builder boneWeight(int boneWeight) {
            this.boneWeight = boneWeight;
            return this;
        }

        /**
         * Returns a new object on every call, through the Builder-taking constructor below, which
         * copies the builder's current values; the builder remains usable afterwards.
         */
        public ScaleV2MeasurementData build() {
            return new ScaleV2MeasurementData(this);
        }

        public Builder errorFlag(boolean errorFlag) {
            this.errorFlag = errorFlag;
            return this;
        }

        public Builder lockFlag(boolean lockFlag) {
            this.lockFlag = lockFlag;
            return this;
        }

        public Builder musclePercentage(int musclePercentage) {
            this.musclePercentage = musclePercentage;
            return this;
        }

        public Builder profileFlag(boolean profileFlag) {
            this.profileFlag = profileFlag;
            return this;
        }

        public Builder waterPercentage(int waterPercentage) {
            this.waterPercentage = waterPercentage;
            return this;
        }

        public Builder weight(int weight) {
            this.weight = weight;
            return this;
        }
    }

    /**
     * Copies the ten reading values one by one. When a field is added, it must also be added to
     * the Builder and the positional constructor, or that path leaves the new value at its
     * default.
     */
    public ScaleV2MeasurementData(Builder builder) {
        super(builder.mac, builder.timestamp);
        this.profileFlag = builder.profileFlag;
        this.bodyCompoFlag= builder.bodyCompoFlag;
        this.errorFlag = builder.errorFlag;
        this.lockFlag = builder.lockFlag;
        this.weight = builder.weight;
        this.bodyFatPercentage = builder.bodyFatPercentage;
        this.waterPercentage = builder.waterPercentage;
        this.musclePercentage = builder.musclePercentage;
        this.boneWeight = builder.boneWeight;
        this.BMR = builder.BMR;
    }
}
