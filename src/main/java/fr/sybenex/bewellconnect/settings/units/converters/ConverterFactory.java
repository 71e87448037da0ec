/*
 * Maps a unit category key to a UnitConverter class and hands out one shared converter per key,
 * creating it on first request and caching it in an ArrayMap. getConverter picks the class and
 * delegates to getOrCreateConverter, which is synchronized, so the cache check and insert happen
 * together. Converters are built through their no-argument constructor.
 */
package fr.sybenex.bewellconnect.settings.units.converters;

import android.util.ArrayMap;

import com.dralerio.utils.Logs;

public class ConverterFactory {

    public static final ConverterFactory INSTANCE = new ConverterFactory();
    private ArrayMap<String, UnitConverter> converters = new ArrayMap<>();

    private ConverterFactory() {}

    public static ConverterFactory getInstance() {
        return INSTANCE;
    }

    /**
     * An unknown key throws IllegalArgumentException, and a null key throws NullPointerException
     * from the string switch; each key equals the getKey value of the class it selects.
     */
    public UnitConverter getConverter(String key) {
        Class<? extends UnitConverter> aClass;
        switch (key) {
            case "length":
                aClass = LengthConverter.class;
                break;
            case "distance":
                aClass = DistanceConverter.class;
                break;
            case "height":
                aClass = HeightConverter.class;
                break;
            case "weight":
                aClass = WeightConverter.class;
                break;
            case "temperature":
                aClass = TemperatureConverter.class;
                break;
            case "glucose":
                aClass = GlucoseConverter.class;
                break;
            case "liquids":
                aClass = LiquidsConverter.class;
                break;
            case "mass":
                aClass = MassConverter.class;
                break;
            case "medication_insulin":
                aClass = MedicationInsulinConverter.class;
                break;
            case "medication_pills":
                aClass = MedicationPillsConverter.class;
                break;
            default:
            throw new IllegalArgumentException("unavailable converter for this key");
        }
        return getOrCreateConverter(key, aClass);
    }

    /**
     * The cache is keyed only by key, so a later call with a different class still returns the
     * stored object; on a failed construction nothing is cached, so the next call tries again.
     */
    public synchronized UnitConverter getOrCreateConverter(String key, Class<? extends UnitConverter> clazz) {
        if (!converters.containsKey(key)) {
            try {
                UnitConverter unitConverter = clazz.newInstance();
                converters.put(key, unitConverter);
                return unitConverter;
            } catch (InstantiationException | IllegalAccessException e) {
                Logs.e(e);
                throw new IllegalArgumentException("imposible to retrive a Units convert for this arguments");
            }
        }
        return converters.get(key);
    }
}
