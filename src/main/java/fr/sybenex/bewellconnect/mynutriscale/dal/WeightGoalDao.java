package fr.sybenex.bewellconnect.mynutriscale.dal;

import com.snappydb.DB;

import fr.sybenex.bewellconnect.mynutriscale.data.WeightGoalData;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class is used to do as many requests to the DB as we need
 * 
 *
 */
public class WeightGoalDao extends BaseDao2<WeightGoalData> {

	WeightGoalDao(final DB db) {
		super(WeightGoalData.class, db);
	}

	/**
	 * Gives one id per user per calendar day, in the default time zone.
	 */
	public static String formatId(final Date mealTime, final String userId) {
		return new SimpleDateFormat("yyyyMMdd").format(mealTime) + "_" + userId;
	}

	@Override
	public String getKey(final WeightGoalData value) {
		return value.getId();
	}
}
