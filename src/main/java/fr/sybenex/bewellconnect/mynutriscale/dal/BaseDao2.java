package fr.sybenex.bewellconnect.mynutriscale.dal;

import com.snappydb.DB;
import com.snappydb.SnappydbException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a database access for serializable entities, stored under keys
 * prefixed with the simple name of the entity class.
 *
 * @param <T> entity type.
 */
abstract class BaseDao2<T extends Serializable> implements KeyExtractor<T> {
	protected final DB db;
	protected static final char KEY_DIVIDER = ':';
	private final String entityName;
	/**
	 * Used for both the key prefix and reading values back, so it must match T.
	 */
	private final Class entityClass;

	BaseDao2(final Class entityClass, final DB db) {
		// Stored keys depend on the simple class name. Renaming an entity class leaves its
		// existing records under the old prefix.
		entityName = entityClass.getSimpleName();
		this.db = db;
		this.entityClass = entityClass;
	}

	private String keyFor(final T value) {
		return fullKey(getKey(value));
	}

	/**
	 * Full key layout is "<SimpleName>:<id>:", for example "FoodData:abc:". MealDao.getUserMeals
	 * relies on the trailing divider when it matches key endings.
	 */
	private String fullKey(final String id) {
		return getKeyPrefix() + id + KEY_DIVIDER;
	}

	/**
	 * Fetches an entity from the DB.
	 * 
	 * @param id identifier of the entity to find.
	 * @return the entity if exists, null otherwise.
	 */
	public T getById(final String id) {
		// Returns null when no value is stored under the key. Any storage failure is rethrown as
		// DBException.
		synchronized (db) {
			final String fullKey = fullKey(id);
			try {
				if (db.exists(fullKey)) {
					return (T) db.getObject(fullKey, entityClass);
				}
			} catch (Exception e) {
				throw new DBException(e);
			}
			return null;
		}
	}

	/**
	 * The divider is part of the prefix, so a search for "Food:" cannot match keys of a class such
	 * as "FoodData".
	 */
	protected final String getKeyPrefix() {
		return entityName + KEY_DIVIDER;
	}

	/**
	 * Saves an entity
	 * 
	 * @param o entity to save
	 */
	public void save(final T o) {
		// The key comes from getKey(o). An existing entry with the same id is overwritten.
		synchronized (db) {
			String key = keyFor(o);
			try {
				db.put(key, o);
			} catch (Exception e) {
				throw new DBException(e);
			}
		}
	}

	/**
	 * Retrieves all the entities of the given type from the DB.
	 * 
	 * @return a list of the entities or an empty list.
	 */
	public List<T> getAll() {
		// Returns every stored entity of this class, in the order findKeys returns them. The list
		// is empty when none exist.
		synchronized (db) {
			final List<T> result = new ArrayList<>();
			final String prefix = getKeyPrefix();
			try {
				final String[] keys = db.findKeys(prefix);
				for (String key : keys) {
					result.add((T) db.getObject(key, entityClass));
				}
			} catch (Exception e) {
				throw new DBException(e);
			}
			return result;
		}
	}

	public boolean isEmpty() {
		synchronized (db) {
			final String prefix = getKeyPrefix();
			try {
				return db.countKeys(prefix) == 0;
			} catch (SnappydbException e) {
				throw new DBException(e);
			}
		}
	}

}
