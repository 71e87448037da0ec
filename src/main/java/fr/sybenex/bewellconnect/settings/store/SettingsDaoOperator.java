/*
 * Reads the stored distance, temperature and weight unit ids from the settings store that
 * DaoFactory supplies. Each read falls back to the Units default when nothing is stored.
 */
package fr.sybenex.bewellconnect.settings.store;

import android.content.Context;

import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.dao.DaoFactory;
import fr.sybenex.bewellconnect.zbase.data.BaseDaoOperator;

import java.util.concurrent.ExecutorService;

public class SettingsDaoOperator extends BaseDaoOperator<SettingsStore> {

    public SettingsDaoOperator(Context ctx, ExecutorService execService) {
        super(ctx,
              DaoFactory.getFactory().getSettingsDao(),
              execService);

    }

    public int getDistanceUnit() {
        // The literal keys equal Units.LABEL_DISTANCE, LABEL_TEMPERATURE and LABEL_WEIGHT, so
        // these reads see the values putInt stored under those keys.
        return dao.getInt("distance", Units.DISTANCE_DEFAULT);
    }

    public int getTemperatureUnit() {
        return dao.getInt("temperature", Units.TEMPERATURE_DEFAULT);
    }

    public int getWeightUnit() {
        return dao.getInt("weight", Units.WEIGHT_DEFAULT);
    }

}
