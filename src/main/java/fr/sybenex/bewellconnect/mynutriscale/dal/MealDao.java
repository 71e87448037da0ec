/*
 * Stores meals keyed by an id made of a day or time stamp, the profile id and a MealType code. The
 * static finders build the id for a fixed meal type and read it through the DaoManager singleton,
 * so initialize() must have run first. getUserMeals scans every meal key for user-made meals of
 * one owner.
 */
package fr.sybenex.bewellconnect.mynutriscale.dal;

import com.snappydb.DB;

import fr.sybenex.bewellconnect.mynutriscale.data.MealData;
import fr.sybenex.bewellconnect.mynutriscale.data.MealType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MealDao extends BaseDao2<MealData> {
	MealDao(final DB db) {
		super(MealData.class, db);

	}

	/**
	 * Returns null when no breakfast is stored for that day and profile.
	 */
	public static MealData findBreakfastMeal(final Date date, final String profileId) {
		return DaoManager.get().mealDao.getById(formatId(date, profileId, MealType.BREAKFAST));

	}

	public static MealData findDinnerMeal(final Date date, final String profileId) {
		return DaoManager.get().mealDao.getById(formatId(date, profileId, MealType.DINNER));

	}

	public static MealData findLunchMeal(final Date date, final String profileId) {
		return DaoManager.get().mealDao.getById(formatId(date, profileId, MealType.LUNCH));

	}

	public static MealData findSnackMeal(final Date date, final String profileId) {
		return DaoManager.get().mealDao.getById(formatId(date, profileId, MealType.SNACK));
	}

	/**
	 * The day is formatted with the default time zone, so the id is "<yyyyMMdd>_p1_0" for a
	 * breakfast of profile p1. SimpleDateFormat instances are not thread-safe, and each call
	 * builds its own.
	 */
	public static String formatId(final Date date, final String profileId, final MealType mealType) {
		return new SimpleDateFormat("yyyyMMdd").format(date) + "_" + profileId + "_" + mealType.code;

	}

	/**
	 * The stamp runs to the second, so a profile can have several user meals on one day as long as
	 * they differ by at least a second.
	 */
	public static String formatIdUserMeal(final Date date, final String profileId) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(date) + "_" + profileId + "_" + MealType.USER.code;

	}

	@Override
	public String getKey(final MealData value) {
		return value.getId();
	}

	/**
	 * Matches keys ending in "_<ownerId>_4:", where 4 is MealType.USER.code.
	 */
	public final List<MealData> getUserMeals(final String ownerId) {
		synchronized (db) {
			final List<MealData> result = new ArrayList<>();
			final String prefix = getKeyPrefix();
			try {
				final String[] keys = db.findKeys(prefix);
				for (final String key : keys) {
					// The ':' is needed because BaseDao2 appends KEY_DIVIDER after every id. Owner
					// p1 matches "MealData:<stamp>_p1_4:" but not keys for fixed meal types, which
					// end in 0 to 3.
					if (key.endsWith("_" + ownerId + "_" + MealType.USER.code + KEY_DIVIDER)) {
						result.add(db.getObject(key, MealData.class));
					}
				}
			} catch (Exception e) {
				throw new DBException(e);
			}
			return result;
		}
	}
}
