/*
 * Mutable holder of the pedometer user profile, filled and read through plain getters and setters
 * with no range checks; every field is 0 until set.
 */
package prideno.fr.bleframework.data.pedometer.pedometer;

/**
 * User profile stored on the pedometer. Gender is 0 or 1; each value travels as one byte.
 */
public class PedometerProfileData {

    private int gender;
    private int age;
    private int height;
    private int weight;
    /**
     * The setters accept any int, so values above 255 do not fit the one-byte form the class
     * comment describes.
     */
    private int stepLength;

    public int getAge() {
        return age;
    }

    public int getGender() {
        return gender;
    }

    public int getHeight() {
        return height;
    }

    public int getStepLength() {
        return stepLength;
    }

    public int getWeight() {
        return weight;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setStepLength(int stepLength) {
        this.stepLength = stepLength;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
