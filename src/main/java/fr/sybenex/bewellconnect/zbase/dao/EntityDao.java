/*
 * Generic store of T items that can list them all, save one item, and delete all of them through
 * ClearableDao.
 */
package fr.sybenex.bewellconnect.zbase.dao;

import java.util.List;

public interface EntityDao<T> extends ClearableDao {
    List<T> getAll();
    void save(T item);
}
