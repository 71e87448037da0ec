/*
 * Holds one immutable body-composition reading from a Bluetooth scale, assembled through the
 * nested Builder by one of two factories. The first-generation path takes gender, age and height
 * from the device reading, while the V2 path takes them from the user's profile and never sets
 * visceral fat. Both multiply the raw body values by 0.1. equals and hashCode cover the scale type
 * and the body values only, leaving out the error and lock flags and the device address and model.
 */
package fr.sybenex.bewellconnect.myscale.data.holders;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;

import prideno.fr.bleframework.data.scale.ScaleMeasurementData;
import prideno.fr.bleframework.data.scale.ScaleV2MeasurementData;

public class ScaleBleData {

    /**
     * Raw readings arrive in tenths: a raw weight of 725 becomes 72.5 after multiplying by this
     * factor.
     */
    private static final float DECIMAL_TRANSFORMER = 0.1f;

    /**
     * Boxed, but every instance gets it from the Builder's int field, directly or through the copy
     * constructor, so it is not null; equals relies on that.
     */
    public final Integer scaleType;

    public final int gender;

    public final int age;

    public final float bodyHeight;

    public final float bodyWeight;

    public final float fatPercentage;

    public final float boneWeight;

    public final float muscle;

    public final float visceraFatPercentage;

    public final float waterPercentage;

    public final float kCalories;

    public final boolean errorFlag;

    public final boolean weightLock;

    public final String deviceMac;

    public final String deviceModel;

    /**
     * Copies the builder's values at this moment, so later changes to the builder do not affect
     * this instance.
     */
    public ScaleBleData(Builder builder) {
        this.scaleType = builder.scaleType;
        this.gender = builder.gender;
        this.age = builder.age;
        this.bodyHeight = builder.bodyHeight;
        this.bodyWeight = builder.bodyWeight;
        this.fatPercentage = builder.fatPercentage;
        this.boneWeight = builder.boneWeight;
        this.muscle = builder.muscle;
        this.visceraFatPercentage = builder.visceraFatPercentage;
        this.waterPercentage = builder.waterPercentage;
        this.kCalories = builder.kCalories;
        this.errorFlag = builder.errorFlag;
        this.weightLock = builder.weightLock;
        this.deviceMac = builder.deviceMac;
        this.deviceModel = builder.deviceModel;

    }

    /**
     * Copies every field, including the flags and device details that equals ignores.
     */
    public ScaleBleData(ScaleBleData scaleData){
        this.scaleType = scaleData.scaleType;
        this.gender = scaleData.gender;
        this.age = scaleData.age;
        this.bodyHeight = scaleData.bodyHeight;
        this.bodyWeight = scaleData.bodyWeight;
        this.fatPercentage = scaleData.fatPercentage;
        this.boneWeight = scaleData.boneWeight;
        this.muscle = scaleData.muscle;
        this.visceraFatPercentage = scaleData.visceraFatPercentage;
        this.waterPercentage = scaleData.waterPercentage;
        this.kCalories = scaleData.kCalories;
        this.errorFlag = scaleData.errorFlag;
        this.weightLock = scaleData.weightLock;
        this.deviceMac = scaleData.deviceMac;
        this.deviceModel = scaleData.deviceModel;
    }

    /**
     * libData must not be null, since its toString is called for the log before anything else.
     * Height, calories and the flags pass through unscaled; the other body values are multiplied
     * by 0.1.
     */
    public static ScaleBleData fromLibraryScaleData(ScaleMeasurementData libData, int scaleType, String deviceMac, String deviceModel) {

        Logs.d("ScaleBleData", "scaleMeasurementData= " + libData.toString());

        return new Builder(scaleType, deviceMac, deviceModel)
                .gender(libData.getGender())
                .age(libData.getAge())
                .height(libData.getBodyHeight())
                .weight(DECIMAL_TRANSFORMER * libData.getBodyWeight())
                .fatPercentage(DECIMAL_TRANSFORMER * libData.getFatPercentage())
                .boneWeight(DECIMAL_TRANSFORMER * libData.getBoneWeight())
                .muscle(DECIMAL_TRANSFORMER * libData.getMuscle())
                .visceraFatPercentage(DECIMAL_TRANSFORMER * libData.getVisceraFatPercentage())
                .waterPercentage(DECIMAL_TRANSFORMER * libData.getWaterPercentage())
                .calories(libData.getCalorie())
                .error(libData.isError())
                .weightLock(libData.isWeightLock())
                .build();

    }

    /**
     * Gender uses the profile's toInt code rather than the V2 code that ProfileConverter sends to
     * the scale. Visceral fat is never set, so it stays 0. Calories come from the BMR reading
     * scaled by 0.1, so a raw 16500 gives 1650, and muscle comes from the muscle percentage.
     */
    public static ScaleBleData fromLibraryV2ScaleData(ScaleV2MeasurementData scaleV2Data, int scaleType, ProfileListResponse profile, String deviceMac, String deviceModel) {

        return new Builder(scaleType, deviceMac, deviceModel)
                .gender(profile.getGenderEnum().toInt())
                .age(profile.getAge())
                .height(profile.getFloatHeight())
                .weight(DECIMAL_TRANSFORMER * scaleV2Data.getWeight())
                .fatPercentage(DECIMAL_TRANSFORMER * scaleV2Data.getBodyFatPercentage())
                .boneWeight(DECIMAL_TRANSFORMER * scaleV2Data.getBoneWeight())
                .muscle(DECIMAL_TRANSFORMER * scaleV2Data.getMusclePercentage())
                .waterPercentage(DECIMAL_TRANSFORMER * scaleV2Data.getWaterPercentage())
                .calories(DECIMAL_TRANSFORMER * scaleV2Data.getBMR())
                .error(scaleV2Data.isErrorFlag())
                .weightLock(scaleV2Data.isLockFlag())
                .build();

    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;

        // Requires the exact class, so a subclass instance never equals a ScaleBleData.
        if (other == null || ScaleBleData.class != other.getClass())
            return false;

        ScaleBleData otherData = (ScaleBleData) other;

        // Float.compare treats two NaN values as equal but 0.0 and -0.0 as different, unlike ==.
        return this.gender == otherData.gender && this.age == otherData.age
                && Float.compare(otherData.bodyHeight, this.bodyHeight) == 0
                && Float.compare(otherData.bodyWeight, this.bodyWeight) == 0
                && Float.compare(otherData.fatPercentage, this.fatPercentage) == 0
                && Float.compare(otherData.boneWeight, this.boneWeight) == 0
                && Float.compare(otherData.muscle, this.muscle) == 0
                && Float.compare(otherData.visceraFatPercentage, this.visceraFatPercentage) == 0
                && Float.compare(otherData.waterPercentage, this.waterPercentage) == 0
                && Float.compare(otherData.kCalories, this.kCalories) == 0
                && this.scaleType.equals(otherData.scaleType);
    }

    /**
     * True when the fat percentage compares above zero: 0 or any negative value gives false, while
     * NaN gives true because Float.compare orders NaN above every number.
     */
    public boolean hasBodyComp() {
        return Float.compare(fatPercentage, 0F) == 1;
    }

    /**
     * Combines the same fields as equals with the usual 31 multiplier; a zero float adds 0, and
     * scaleType is null-checked even though the Builder never leaves it null.
     */
    @Override
    public int hashCode() {
        int result = scaleType != null ? scaleType.hashCode() : 0;
        result = 31 * result + gender;
        result = 31 * result + age;
        result = 31 * result + (bodyHeight != 0.0f ? Float.floatToIntBits(bodyHeight) : 0);
        result = 31 * result + (bodyWeight != 0.0f ? Float.floatToIntBits(bodyWeight) : 0);
        result = 31 * result + (fatPercentage != 0.0f ? Float.floatToIntBits(fatPercentage) : 0);
        result = 31 * result + (boneWeight != 0.0f ? Float.floatToIntBits(boneWeight) : 0);
        result = 31 * result + (muscle != 0.0f ? Float.floatToIntBits(muscle) : 0);
        result = 31 * result + (visceraFatPercentage != 0.0f ? Float.floatToIntBits(visceraFatPercentage) : 0);
        result = 31 * result + (waterPercentage != 0.0f ? Float.floatToIntBits(waterPercentage) : 0);
        result = 31 * result + (kCalories != 0.0f ? Float.floatToIntBits(kCalories) : 0);
        return result;
    }

    @Override
    public String toString() {
        // The text includes weightLock and the device fields but not errorFlag.
        return "ScaleMeasurementData{" +
                "weightLock=" + weightLock +
                ", scaleType=" + scaleType +
                ", gender=" + gender +
                ", age=" + age +
                ", bodyHeight=" + bodyHeight +
                ", bodyWeight=" + bodyWeight +
                ", fatPercentage=" + fatPercentage +
                ", boneWeight=" + boneWeight +
                ", muscle=" + muscle +
                ", visceraFatPercentage=" + visceraFatPercentage +
                ", waterPercentage=" + waterPercentage +
                ", kCalories=" + kCalories +
                ", deviceMac=" + deviceMac +
                ", deviceModel=" + deviceModel +
                '}';
    }

    /**
     * Any field not set before build keeps Java's default of 0 or false, which is how the V2 path
     * ends up with zero visceral fat.
     */
    public static class Builder {

        int scaleType;

        String deviceMac;

        String deviceModel;

        int gender;

        int age;

        float bodyHeight;

        float bodyWeight;

        float fatPercentage;

        float boneWeight;

        float muscle;

        float visceraFatPercentage;

        float waterPercentage;

        float kCalories;

        boolean errorFlag;

        boolean weightLock;

        /**
         * Passing a null scaleType throws a NullPointerException when it is unboxed into the int
         * field.
         */
        public Builder(Integer scaleType, String deviceMac, String deviceModel) {
            this.scaleType = scaleType;
            this.deviceMac = deviceMac;
            this.deviceModel = deviceModel;

        }

        /**
         * Private, so only ScaleBleData's own factories can set the lock flag; builders used
         * elsewhere always produce false.
         */
        private Builder weightLock(boolean weightLock) {
            this.weightLock = weightLock;
            return this;
        }


        public Builder age(int age) {
            this.age = age;
            return this;
        }

        public Builder boneWeight(float boneWeight) {
            this.boneWeight = boneWeight;
            return this;
        }

        /**
         * Each call creates a new instance from the builder's current values, so one builder can
         * produce several readings.
         */
        public ScaleBleData build() {
            return new ScaleBleData(this);
        }

        public Builder calories(float calories) {
            this.kCalories = calories;
            return this;
        }

        public Builder error(boolean errorFlag) {
            this.errorFlag = errorFlag;
            return this;
        }

        public Builder fatPercentage(float fatPercentage) {
            this.fatPercentage = fatPercentage;
            return this;
        }

        public Builder gender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder height(float height) {
            this.bodyHeight = height;
            return this;
        }

        public Builder muscle(float muscle) {
            this.muscle = muscle;
            return this;
        }

        public Builder visceraFatPercentage(float visceraFatPercentage) {
            this.visceraFatPercentage = visceraFatPercentage;
            return this;
        }

        public Builder waterPercentage(float waterPercentage) {
            this.waterPercentage = waterPercentage;
            return this;
        }

        public Builder weight(float weight) {
            this.bodyWeight = weight;
            return this;
        }
    }
}
