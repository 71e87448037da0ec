/*
 * Contract for a store that can delete all of its entries.
 */
package fr.sybenex.bewellconnect.zbase.dao;

public interface ClearableDao {
    void deleteAll();
}
