/*
 * Holds one decoded scale reading: weight-lock, error and body-composition flags plus integer body
 * metrics, tied to a device address and timestamp that go to GenericDeviceData. Values are
 * gathered by the nested Builder, whose chained setters each store one field and return the same
 * builder. Its build() passes the builder to the Builder-taking constructor, which copies every
 * field across. The two-argument constructor sets no metric, so every flag stays false and every
 * metric stays 0. This class declares only getters, so a reading's own fields do not change once
 * built.
 */
package prideno.fr.bleframework.data.scale;

import prideno.fr.bleframework.data.GenericDeviceData;

public class ScaleMeasurementData extends GenericDeviceData {

    private boolean weightLock;
    private boolean bodyCompoFlag;
    private boolean error;
    private int     gender;
    private int     age;
    private int     bodyHeight;
    private int     bodyWeight;
    private int     fatPercentage;
    private int     boneWeight;
    private int     muscle;
    private int     visceraFatPercentage;
    private int     waterPercentage;
    private int     calorie;

    /**
     * Sets only the address and timestamp; every flag is left false and every metric 0, the Java
     * defaults, because no other field is assigned here.
     */
    public ScaleMeasurementData(String mac, long ts) {
        super(mac, ts);
    }

    /**
     * Copies each builder field; all of them except mac are primitives, so later setter calls on
     * the same builder do not alter this object, and one builder can be reused for several
     * readings.
     */
    public ScaleMeasurementData(Builder builder) {
            super(builder.mac, builder.timestamp);
            this.weightLock = builder.weightLock;
            this.bodyCompoFlag= builder.bodyCompoFlag;
            this.error = builder.error;
            this.gender = builder.gender;
            this.age = builder.age;
            this.bodyHeight = builder.bodyHeight;
            this.bodyWeight = builder.bodyWeight;
            this.fatPercentage = builder.fatPercentage;
            this.boneWeight = builder.boneWeight;
            this.muscle = builder.muscle;
            this.visceraFatPercentage = builder.visceraFatPercentage;
            this.waterPercentage = builder.waterPercentage;
            this.calorie = builder.calorie;
    }

    public int getAge() {
        return age;
    }

    public int getBodyHeight() {
        return bodyHeight;
    }

    public int getBodyWeight() {
        return bodyWeight;
    }

    public int getBoneWeight() {
        return boneWeight;
    }

    public int getCalorie() {
        return calorie;
    }

    public int getFatPercentage() {
        return fatPercentage;
    }

    public int getGender() {
        return gender;
    }

    public int getMuscle() {
        return muscle;
    }

    public int getVisceraFatPercentage() {
        return visceraFatPercentage;
    }

    public int getWaterPercentage() {
        return waterPercentage;
    }

    public boolean isBodyCompoFlag() {
        return bodyCompoFlag;
    }

    public boolean isError() {
        return error;
    }

    public boolean isWeightLock() {
        return weightLock;
    }

    @Override
    public String toString() {
        return "ScaleMeasurementData{" +
                "weightLock=" + weightLock +
                ", error=" + error +
                ", gender=" + gender +
                ", age=" + age +
                ", bodyHeight=" + bodyHeight +
                ", bodyWeight=" + bodyWeight +
                ", fatPercentage=" + fatPercentage +
                ", boneWeight=" + boneWeight +
                ", muscle=" + muscle +
                ", visceraFatPercentage=" + visceraFatPercentage +
                ", waterPercentage=" + waterPercentage +
                ", calorie=" + calorie +
                '}';
    }

    /**
     * Setters may be called in any order and any number of times, and the last value wins; any
     * field never set reaches the built object as false or 0, for example a reading built with
     * only bodyWeight(700) has age 0 and error false.
     */
    public static class Builder {

        private String  mac;
        private long    timestamp;
        private boolean weightLock;
        private boolean bodyCompoFlag;
        private boolean error;
        private int     gender;
        private int     age;
        private int     bodyHeight;
        private int     bodyWeight;
        private int     fatPercentage;
        private int     boneWeight;
        private int     muscle;
        private int     visceraFatPercentage;
        private int     waterPercentage;
        private int     calorie;

        /**
         * mac and timestamp are the only values fixed when the builder is created; they reach the
         * GenericDeviceData constructor only when build() runs.
         */
        public Builder(String mac, long timestamp) {
            this.mac = mac;
            this.timestamp = timestamp;
        }

        public Builder age(int age) {
            this.age = age;
            return this;
        }

        public Builder bodyCompoFlag(boolean bodyCompoFlag) {
            this.bodyCompoFlag = bodyCompoFlag;
            return this;
        }

        public Builder bodyHeight(int bodyHeight) {
            this.bodyHeight = bodyHeight;
            return this;
        }

        public Builder bodyWeight(int bodyWeight) {
            this.bodyWeight = bodyWeight;
            return this;
        }

        public Builder boneWeight(int boneWeight) {
            this.boneWeight = boneWeight;
            return this;
        }

        /**
         * Each call creates a separate object from the builder's current values, so calling
         * build() again after more setters yields a second reading and leaves the first unchanged.
         */
        public ScaleMeasurementData build() {
            return new ScaleMeasurementData(this);
        }

        public Builder calorie(int calorie) {
            this.calorie = calorie;
            return this;
        }

        public Builder error(boolean error) {
            this.error = error;
            return this;
        }

        public Builder fatPercentage(int fatPercentage) {
            this.fatPercentage = fatPercentage;
            return this;
        }

        public Builder gender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder muscle(int muscle) {
            this.muscle = muscle;
            return this;
        }

        public Builder visceraFatPercentage(int visceraFatPercentage) {
            this.visceraFatPercentage = visceraFatPercentage;
            return this;
        }

        public Builder waterPercentage(int waterPercentage) {
            this.waterPercentage = waterPercentage;
            return this;
        }

        public Builder weightLock(boolean weightLock) {
            this.weightLock = weightLock;
            return this;
        }
    }
}
