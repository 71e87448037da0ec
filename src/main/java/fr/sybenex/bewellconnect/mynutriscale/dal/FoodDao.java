/*
 * Stores foods keyed by their id. It builds ids that encode the original id, a quantity scaled by
 * 1000 and a unit, and it lists the foods whose id has the default 100 g suffix.
 */
package fr.sybenex.bewellconnect.mynutriscale.dal;

import com.snappydb.DB;

import fr.sybenex.bewellconnect.mynutriscale.data.FoodData;
import fr.sybenex.bewellconnect.mynutriscale.data.QuantityUnit;

import java.util.ArrayList;
import java.util.List;

public class FoodDao extends BaseDao2<FoodData> {
	FoodDao(final DB db) {
		super(FoodData.class, db);
	}

	public static String formatId(final String originalId) {

		// A null originalId becomes an empty string, so formatId(null) gives "_100000_GRAMS", the
		// default-quantity suffix.
		return formatId(originalId == null ? "" : originalId, 100, QuantityUnit.GRAMS);
	}

	public static String formatId(final String originalId, final double value, final QuantityUnit quantityUnit) {
		// The value is multiplied by 1000 and rounded to an int, so 100 g gives "abc_100000_GRAMS"
		// and 0.25 ml gives "abc_250_ML".
		return originalId + "_" + (int) Math.round(value * 1000) + "_" + quantityUnit;
	}

	@Override
	public String getKey(final FoodData value) {
		return value.getId();
	}

	public List<FoodData> getDefaultQuantityFoods() {
		synchronized (db) {
			final List<FoodData> result = new ArrayList<>();
			final String prefix = getKeyPrefix();
			try {
				final List<String> keysToProcess = new ArrayList<>();
				final String[] keys = db.findKeys(prefix);
				for (final String key : keys) {
					// Only the suffix is matched, so any food whose id contains "_100000_GRAMS" is
					// kept, whatever its original id.
					if (key.contains(formatId(null))) {
						keysToProcess.add(key);
					}
				}
				// Keys are collected first and the objects loaded afterwards, all while holding
				// the db lock.
				for (final String key : keysToProcess) {
					result.add(db.getObject(key, FoodData.class));
				}
			} catch (Exception e) {
				throw new DBException(e);
			}
			return result;
		}
	}
}
