/*
 * Holds one thermometer reading: the raw temperature in tenths of a degree, plus codes for the
 * unit, measurement state, body position and battery state. The formatted date and the millisecond
 * timestamp go to the GenericDeviceData superclass. Each coded field takes a value from one of the
 * int constant groups below, and toString turns these codes back into readable words.
 */
package prideno.fr.bleframework.data.thermometer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

import prideno.fr.bleframework.data.GenericDeviceData;

public class ThermometerData extends GenericDeviceData {

    /**
     * Unit codes; toString prints °C only for 0 and prints °F for any other value.
     */
    public static final int UNIT_CELSIUS = 0;
    public static final int UNIT_FAHRENHEIT = 1;

    public static final int MEASUREMENT_IN_PROGRESS = 0;
    public static final int MEASUREMENT_DONE = 1;

    public static final int POSITION_HEAD = 0;
    public static final int POSITION_EAR = 1;
    public static final int ENVIRONMENT = 2;

    public static final int BATTERY_STATE_NORMAL = 0;
    public static final int BATTERY_STATE_LOW = 1;
    public static final int BATTERY_STATE_TURN_OFF = 2;

    /**
     * These source-retained annotations only tag which constant group a field belongs to; the
     * compiler drops them and nothing checks the value.
     */
    @TemperatureUnit
    private int unit;
    @ThermometerMeasurementState
    private int measurementState;
    @TemperatureTakenPosition
    private int position;
    @ThermometerBatteryState
    private int batteryState;
    private int temperature;

    /**
     * The four coded fields stay at 0 here, which reads as Celsius, in progress, head position and
     * normal battery.
     */
    public ThermometerData(String dateFormatted, long dateMillis, int temperature) {
        super(dateFormatted, dateMillis);
        this.temperature = temperature;
    }

    /**
     * Arguments are stored as given, with no check that they fall within their constant groups.
     */
    public ThermometerData(String dateFormatted, long dateMillis, int temperature, int measurementState, int unit, int position, int batteryState) {
        super(dateFormatted, dateMillis);
        this.temperature = temperature;
        this.measurementState = measurementState;
        this.unit = unit;
        this.position = position;
        this.batteryState = batteryState;
    }

    /**
     * Get the battery state
     * 0- normal, 1- low, 2- turn off.
     *
     * @return the battery state
     */
    public int getBatteryState() {
        return batteryState;
    }

    /**
     * Get the measurement state
     * 0- In progress, 1- Done.
     *
     * @return the measurement state
     */
    public int getMeasurementState() {
        return measurementState;
    }

    /**
     * Get the position where the temperature has been taken
     * 0- head, 1- ear, 2- environment
     *
     * @return the position
     */
    public int getPosition() {
        return position;
    }

    /**
     * Get the measured temperature, in tenths of a degree of the temperature unit
     *
     * @return the temperature
     */
    public int getTemperature() {
        return temperature;
    }

    /**
     * Get the temperature unit
     *
     * @return the unit
     */
    public int getUnit() {
        return unit;
    }

    @Override
    public String toString() {
        // A position or battery code outside its group leaves the label empty instead of failing.
        String posTemp = "";
        switch (position) {
            case POSITION_HEAD:
                posTemp = "head";
                break;
            case POSITION_EAR:
                posTemp = "ear";
                break;
            case ENVIRONMENT:
                posTemp = "env";
                break;
        }

        String bs = "";

        switch (batteryState) {
            case BATTERY_STATE_NORMAL:
                bs = "normal";
                break;
            case BATTERY_STATE_LOW:
                bs = "low";
                break;
            case BATTERY_STATE_TURN_OFF:
                bs = "turn off";
                break;
        }


        // Dividing by 10f restores the decimal, so 372 prints as 37.2, or as 37,2 where the
        // default locale uses a decimal comma.
        return String.format(Locale.getDefault(), "%.1f %s state: %s unit: %s position: %s battery: %s", temperature / 10f,
                (unit == UNIT_CELSIUS ? "°C" : "°F"),
                (measurementState == MEASUREMENT_IN_PROGRESS ? "in progress" : "done"),
                (unit == UNIT_CELSIUS ? "°C" : "°F"),
                posTemp, bs);
    }


    /**
     * Marker annotations with no members; SOURCE retention means they are absent from the compiled
     * class.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TemperatureTakenPosition {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface TemperatureUnit {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ThermometerBatteryState {


    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ThermometerMeasurementState {

    }
}
