/*
 * Creates one shared instance when the class loads and hands it out through get(). Every public
 * DAO field stays null until initialize() runs, and every DAO it builds works on the same DB
 * handle.
 */
package fr.sybenex.bewellconnect.mynutriscale.dal;

import com.snappydb.DB;

import fr.sybenex.bewellconnect.application.BWCApp;

/**
 * This class is responsible with the initialisation and access to the Dao
 * 
 *
 */
public class DaoManager {
	private static DaoManager emInstance = new DaoManager();

	public WeightGoalDao weightGoalDao;
	public MealDao mealDao;
	public FoodDao foodDao;
	public FoodFamilyDao foodFamilyDao;
	public FoodPortionDao foodPortionDao;
	public FavoriteFoodDao favoriteFoodDao;
	public RecentFoodDao recentFoodDao;

	public static DaoManager get() {
		return emInstance;
	}

	public void initialize() {
		try {
			// Any failure here, including an error while opening or building a DAO, is rethrown as
			// a DBException. Fields assigned before the failure stay set.
			final DB daoDB = BWCApp.getDaoDB();
			weightGoalDao = new WeightGoalDao(daoDB);
			mealDao = new MealDao(daoDB);
			foodDao = new FoodDao(daoDB);
			foodFamilyDao = new FoodFamilyDao(daoDB);
			foodPortionDao = new FoodPortionDao(daoDB);
			favoriteFoodDao = new FavoriteFoodDao(daoDB);
			recentFoodDao = new RecentFoodDao(daoDB);
		} catch (Throwable e) {
			throw new DBException(e);
		}
	}
}
