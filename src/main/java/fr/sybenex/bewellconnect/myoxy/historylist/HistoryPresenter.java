/*
 * Contract the history list uses to request a page of measurements, cancel pending work and delete
 * one entry.
 */
package fr.sybenex.bewellconnect.myoxy.historylist;

import java.util.Date;

interface HistoryPresenter {

    void loadItems(String profileId, Date fromDate, Date toDate, int offset, int limit);

    void cancelRequests();

    void deleteItem(String bundleId, int position);

}
