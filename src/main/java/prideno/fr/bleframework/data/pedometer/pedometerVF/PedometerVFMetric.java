/*
 * User display preferences: stride, clock format, distance, temperature and weight units, and
 * language. Each setting has a nested enum that maps it to one byte. In the three unit enums and
 * the time-mode enum, 0x00 means Invalid and 0x01 the first real choice, and every other byte
 * falls to the second choice. Language is the exception: unknown bytes decode as English, not as
 * Invalid. The outer class only stores the decoded values.
 */
package prideno.fr.bleframework.data.pedometer.pedometerVF;

public class PedometerVFMetric {

    /**
     * Clock format: 0x00 invalid, 0x01 for 24-hour and 0x02 for 12-hour.
     */
    public enum PedoVFTimeMode {
        PedoVFTimeModeInvalid ((byte)0x00),
        PedoVFTimeMode24Hours ((byte)0x01),
        PedoVFTimeMode12Hours ((byte)0x02);

        private byte value;

        PedoVFTimeMode(byte value) {
            this.value = value;
        }

        /**
         * Checks 0x00, then 0x01; every other byte is read as 12-hour.
         */
        public static PedoVFTimeMode modeOf(byte value) {

            if (value == 0x00) {
                return PedoVFTimeModeInvalid;
            }
            else if (value == 0x01) {
                return PedoVFTimeMode24Hours;
            }
            else {
                return PedoVFTimeMode12Hours;
            }

        }

        public byte getValue() {
            return value;
        }
    }

    public enum PedoVFDistanceMetric{
        PedoVFDistanceMetricInvalid ((byte)0x00),
        PedoVFDistanceMetricKm      ((byte)0x01),
        PedoVFDistanceMetricMi      ((byte)0x02);

        private byte value;

        PedoVFDistanceMetric(byte value) {
            this.value = value;
        }

        /**
         * Only 0x00 and 0x01 are tested; any other byte, for example 0x05, decodes as miles.
         */
        public static PedoVFDistanceMetric metricOf(byte value) {
            if (value == 0x00) {
                return PedoVFDistanceMetricInvalid;
            }
            else if (value == 0x01) {
                return PedoVFDistanceMetricKm;
            }
            else {
                return PedoVFDistanceMetricMi;
            }
        }

        public byte getValue() {
            return value;
        }
    }

    public enum PedoVFTemperatureMetric {
        PedoVFTemperatureMetricInvalid   ((byte)0x00),
        PedoVFTemperatureMetricCelsius   ((byte)0x01),
        PedoVFTemperatureMetricFahrenheit ((byte)0x02);

        private byte value;

        PedoVFTemperatureMetric(byte value) {
            this.value = value;
        }

        /**
         * Follows the same rule: 0x00 gives Invalid, 0x01 Celsius, and any other byte Fahrenheit.
         */
        public static PedoVFTemperatureMetric metricOf(byte value) {
            if (value == 0x00) {
                return PedoVFTemperatureMetricInvalid;
            } else if (value == 0x01) {
                return PedoVFTemperatureMetricCelsius;
            } else {
                return PedoVFTemperatureMetricFahrenheit;
            }
        }

        public byte getValue() {
            return value;
        }
    }

    public enum PedoVFWeightMetric {
        PedoVFWeightMetricInvalid ((byte)0x00),
        PedoVFWeightMetricKg      ((byte)0x01),
        PedoVFWeightMetricLb      ((byte)0x02);

        private byte value;

        PedoVFWeightMetric(byte value) {
            this.value = value;
        }

        /**
         * Follows the same rule: 0x00 gives Invalid, 0x01 kilograms, and any other byte pounds.
         */
        public static PedoVFWeightMetric metricOf(byte value) {
            if (value == 0x00) {
                return PedoVFWeightMetricInvalid;
            }
            else if (value == 0x01) {
                return PedoVFWeightMetricKg;
            }
            else {
                return PedoVFWeightMetricLb;
            }
        }

        public byte getValue() {
            return value;
        }
    }

    /**
     * Language codes 0x00 to 0x03, where 0x00 means invalid.
     */
    public enum PedoVFLanguage {
        PedoVFLanguageInvalid ((byte)0x00),
        PedoVFLanguageChinese ((byte)0x01),
        PedoVFLanguageEnglish ((byte)0x02),
        PedoVFLanguageFrench  ((byte)0x03);

        private byte value;

        PedoVFLanguage(byte value) {
            this.value = value;
        }

        public static PedoVFLanguage languageOf(byte value) {
            if (value == 0x00) {
                return PedoVFLanguageInvalid;
            }
            else if (value == 0x01) {
                return PedoVFLanguageChinese;
            }
            else if (value == 0x02) {
                return PedoVFLanguageEnglish;
            }
            else if (value == 0x03) {
                return PedoVFLanguageFrench;
            } else {
                return PedoVFLanguageEnglish;
            }

        }

        public byte getValue() {
            return value;
        }
    }

    /**
     * Stride is a plain int with no unit or range enforced here.
     */
    private int stride;
    /**
     * All the enum fields stay null until their setters run, even though each enum defines an
     * Invalid constant.
     */
    private PedoVFTimeMode timeMode;
    private PedoVFDistanceMetric distanceMetric;
    private PedoVFTemperatureMetric temperatureMetric;
    private PedoVFWeightMetric weightMetric;
    private PedoVFLanguage language;

    public PedoVFDistanceMetric getDistanceMetric() {
        return distanceMetric;
    }

    public PedoVFLanguage getLanguage() {
        return language;
    }

    public int getStride() {
        return stride;
    }

    public PedoVFTemperatureMetric getTemperatureMetric() {
        return temperatureMetric;
    }

    public PedoVFTimeMode getTimeMode() {
        return timeMode;
    }

    public PedoVFWeightMetric getWeightMetric() {
        return weightMetric;
    }

    public void setDistanceMetric(PedoVFDistanceMetric distanceMetric) {
        this.distanceMetric = distanceMetric;
    }

    public void setLanguage(PedoVFLanguage language) {
        this.language = language;
    }

    public void setStride(int stride) {
        this.stride = stride;
    }

    public void setTemperatureMetric(PedoVFTemperatureMetric temperatureMetric) {
        this.temperatureMetric = temperatureMetric;
    }

    public void setTimeMode(PedoVFTimeMode timeMode) {
        this.timeMode = timeMode;
    }

    public void setWeightMetric(PedoVFWeightMetric weightMetric) {
        this.weightMetric = weightMetric;
    }
}
