/*
 * Mutable holder with no range checks, filled by setters and read by
 * PedometerVFCommand.setUserProfileCommand, which sends weight and birth year as two bytes each
 * and the other fields as one byte each.
 */
package prideno.fr.bleframework.data.pedometer.pedometerVF;

/**
 * User profile stored on the band: height in cm, weight in units of 10 g (72 kg is 7200), gender 0
 * or 1 and the birth date.
 */
public class PedometerVFUserProfile {

    private int height;
    /**
     * Sent in two bytes, so the largest value that fits is 65535, that is 655.35 kg.
     */
    private int weight;
    private int gender;
    private int birthYear;
    private int birthMonth;
    private int birthDay;

    public int getBirthDay() {
        return birthDay;
    }

    public int getBirthMonth() {
        return birthMonth;
    }

    public int getBirthYear() {
        return birthYear;
    }

    public int getGender() {
        return gender;
    }

    public int getHeight() {
        return height;
    }

    public int getWeight() {
        return weight;
    }

    public void setBirthDay(int birthDay) {
        this.birthDay = birthDay;
    }

    public void setBirthMonth(int birthMonth) {
        this.birthMonth = birthMonth;
    }

    public void setBirthYear(int birthYear) {
        this.birthYear = birthYear;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * Joins the birth year, month and day with hyphens, without zero padding.
     */
    @Override
    public String toString() {
        return "height " + height + ", weight " + weight + ", gender " + gender + ", birth " + birthYear + "-" + birthMonth + "-" + birthDay;
    }
}
