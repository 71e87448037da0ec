/*
 * Describes one user profile kept on a scale: an identifier, height, age, integer gender code and
 * a validity flag, attached to a device address and timestamp through GenericDeviceData. An
 * instance comes from the two-argument constructor (all values 0 or false), from the positional
 * constructor, or from the nested Builder via the Builder-taking constructor. Two gender
 * constants, MALE as 0 and FEMALE as 1, are exposed through static getters; the stored gender is
 * not checked against them.
 */
package prideno.fr.bleframework.data.scale;

import prideno.fr.bleframework.data.GenericDeviceData;

public class ScaleV2ProfileData extends GenericDeviceData {

    private int     age;
    private int     gender;
    private int     height;
    private int     identifier;
    private boolean valid;
    /**
     * Because gender defaults to 0, a profile whose gender was never set reads as the MALE value.
     */
    private static final int MALE = 0;
    private static final int FEMALE = 1;

    public ScaleV2ProfileData(String mac, long ts) {
        super(mac, ts);
    }

    /**
     * Parameter order (identifier, valid, height, age, gender) differs from the field declaration
     * order, so callers must follow this signature rather than the field list.
     */
    public ScaleV2ProfileData(String mac, long ts, int identifier, boolean valid, int height,
                              int age, int gender) {
        super(mac, ts);
        this.identifier = identifier;
        this.valid = valid;
        this.height = height;
        this.age = age;
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public int getGender() {
        return gender;
    }

    public int getHeight() {
        return height;
    }

    public int getIdentifier() {
        return identifier;
    }

    public boolean isValid() {
        return valid;
    }

    public static int getFEMALE() {
        return FEMALE;
    }

    public static int getMALE() {
        return MALE;
    }

    @Override
    public String toString() {
        // Example: identifier 2, height 175, age 30, gender 1 and valid true give "[id: 2 height:
        // 175 age: 30 gender: 1] (valid)".
        StringBuilder builder = new StringBuilder();
        builder.append("[id: ");
        builder.append(identifier);
        builder.append(" height: ");
        builder.append(height);
        builder.append(" age: ");
        builder.append(age);
        builder.append(" gender: ");
        builder.append(gender);
        builder.append("] (");
        builder.append((valid) ? "valid" : "invalid");
        builder.append(")");
        return builder.toString();
    }

    public static class Builder {

        private String  mac;
        private long    timestamp;

        private int     age;
        private int     gender;
        private int     height;
        private int     identifier;
        private boolean valid;

        public Builder(String mac, long timestamp) {
            this.mac = mac;
            this.timestamp = timestamp;
        }

        public Builder age(int age) {
            this.age = age;
            return this;
        }

        public ScaleV2ProfileData build(Builder builder) {
            return new ScaleV2ProfileData(this);
        }

        public Builder gender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder identifier(int identifier) {
            this.identifier = identifier;
            return this;
        }

        public Builder valid(boolean valid) {
            this.valid = valid;
            return this;
        }
    }

    public ScaleV2ProfileData(Builder builder) {
        super(builder.mac, builder.timestamp);
        this.identifier = builder.identifier;
        this.valid = builder.valid;
        this.height = builder.height;
        this.age = builder.age;
        this.gender = builder.gender;
    }
}
