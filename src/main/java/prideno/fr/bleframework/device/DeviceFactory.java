/*
 * Picks a device class from the advertised Bluetooth name and builds it by reflection.
 * typeForDevice matches the name against the regular expressions of each supported Device to get a
 * type code. valueOfType maps that code back to a Device, and deviceWithBLEDevice loads the class
 * named there and calls its constructor. Names that match nothing fall back to Unknown, which
 * builds a plain GenericDevice.
 */
package prideno.fr.bleframework.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import prideno.fr.bleframework.common.BLECenter;

public class DeviceFactory {


    /**
     * Every class named in Device must be public with a public constructor taking exactly Context,
     * BLECenter and BluetoothDevice, or this throws NoSuchMethodException. An exception thrown
     * inside that constructor arrives wrapped in InvocationTargetException. None of these
     * exceptions is caught here.
     */
    public static GenericDevice deviceWithBLEDevice(Context context, BLECenter bleCenter, BluetoothDevice bleDevice) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

        int type = typeForDevice(bleDevice);

        Device itemDevice = Device.valueOfType(type);

        Class c = Class.forName(itemDevice.getClassName());

        Constructor<?> cons = c.getConstructor(new Class[]{Context.class, BLECenter.class, BluetoothDevice.class});

        return (GenericDevice) cons.newInstance(context, bleCenter, bleDevice);
    }

    public static int typeForDevice(BluetoothDevice bleDevice) {

        // String.matches needs the whole name to match, so "CVTE" accepts only that exact name
        // while "BW-BA(.*)" also accepts "BW-BA12".
        String deviceName = bleDevice.getName();

        // A null or empty name skips matching and yields the Unknown type, 0.
        if (deviceName != null && deviceName.length() > 0) {

            // Device names are matched as regular expressions
            for (Device item : Device.currentSupportedDevice) {
                // Only devices listed in currentSupportedDevice are tried, and Unknown is not
                // among them.
                for (String name : item.getNames()) {

                    // For example, "C" alone matches PEDOMETER's "^C[0-9]*$" because [0-9]* allows
                    // zero digits.
                    if (deviceName.matches(name)) {

                        return item.getType();

                    }

                }
            }
        }

        return Device.Unknown.getType();
    }


    /**
     * Each constant holds a type code, a scan option, its name patterns and the fully qualified
     * class to instantiate. Type codes run from 0 to 16 with no repeats, so valueOfType finds at
     * most one match. Scan options are distinct powers of two, from 1 for Unknown up to 65536
     * (32768 * 2) for FS20.
     */
    public enum Device {
        THERMOMETER(1, 2, new String[]{"CVTE","BW-CX10","BW-MTX1"}, "prideno.fr.bleframework.device.thermometer.Thermometer"),
        BLOOD_PRESSURE_MONITOR(2, 4, new String[]{"Techtion","BW-BW1","BW-BA(.*)","BW-BT1"}, "prideno.fr.bleframework.device.BloodPressureMonitor"),
        PEDOMETER(3, 8, new String[]{"^C[0-9]*$"}, "prideno.fr.bleframework.device.pedometer.pedometer.Pedometer"),
        OXIMETER(4, 16, new String[]{"iChoice"}, "prideno.fr.bleframework.device.Oximeter"),
        GLUCOMETER(5, 32, new String[]{"Bwell MyGluco"}, "prideno.fr.bleframework.device.Glucometer"),
        SCALE(6, 64, new String[]{"Samico Scales"}, "prideno.fr.bleframework.device.scale.Scale"),
        SCALE_V2(7, 128, new String[]{"Healthcare","BW-SC2W","BW-SC2B","BW-SC3W","BW-SC3B","BW-SC4W","BW-SC4B","BW-SC6W","BW-SC6B"}, "prideno.fr.bleframework.device.scale.ScaleV2"),
        BABY_SCALE(8, 256, new String[]{"MyBabyScale"}, "prideno.fr.bleframework.device.scale.BabyScale"),
        KITCHEN_SCALE(9, 512, new String[]{"BW-SCF5"}, "prideno.fr.bleframework.device.scale.KitchenScale"),
        TENS(10, 1024, new String[]{"BW_TS1A","BW_TS1B","BW-TS1A","BW-TS1B","LT5009"}, "prideno.fr.bleframework.device.TENS"),
        ECG(11, 2048, new String[]{"P10-B (.*)","BW-HR1 (.*)"}, "prideno.fr.bleframework.device.ecg.ECG"),
        PEDOMETER_VF(12, 4096, new String[]{"ID(.*)","BW-HB16","BW-M16"}, "prideno.fr.bleframework.device.pedometer.pedometerVF.PedometerVF"),
        PFE(13, 8192, new String[]{"LT2061","BW-PFX1"}, "prideno.fr.bleframework.device.pfe.PFE"),
        GLUCOMETER_BEURER(14, 16384, new String[]{"Beurer GL50EVO"}, "prideno.fr.bleframework.device.GlucometerBeurer"),
        AOJ20(15, 32768, new String[]{"AOJ-20(.*)"}, "prideno.fr.bleframework.device.thermometer.THERMO_AOJ20"),
        FS20(16, 32768 * 2, new String[]{"VTM 20(.*)"}, "prideno.fr.bleframework.device.oximeter.OXI_FS20"),
        Unknown(0, 1, new String[]{""}, "prideno.fr.bleframework.device.GenericDevice");

        /**
         * The order here decides which device wins when two patterns match the same name.
         */
        public static final Device[] currentSupportedDevice = new Device[]{THERMOMETER, AOJ20, BLOOD_PRESSURE_MONITOR, OXIMETER, FS20, GLUCOMETER, GLUCOMETER_BEURER, SCALE, SCALE_V2, KITCHEN_SCALE, BABY_SCALE, TENS, ECG, PFE, PEDOMETER, PEDOMETER_VF};
        private int type;
        private int scanOption;
        private String[] names;
        private String className;

        Device(int type, int scanOption, String[] names, String className) {
            this.type = type;
            this.scanOption = scanOption;
            this.names = names;
            this.className = className;
        }

        /**
         * Searches all constants linearly, Unknown included; a code with no constant, such as 99,
         * returns Unknown.
         */
        public static Device valueOfType(int type) {
            for (Device deviceType : values()) {
                if (deviceType.getType() == type) {
                    return deviceType;
                }
            }

            return Unknown;
        }

        public String getClassName() {
            return className;
        }

        public String[] getNames() {
            return names;
        }

        public int getScanOption() {
            return scanOption;
        }

        public int getType() {
            return type;
        }
    }

}
