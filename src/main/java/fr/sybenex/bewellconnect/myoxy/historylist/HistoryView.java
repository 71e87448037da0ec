/*
 * Callbacks the presenters drive on the main thread: a loaded page, a deleted row's position, or a
 * failure.
 */
package fr.sybenex.bewellconnect.myoxy.historylist;

import fr.sybenex.bewellconnect.myoxy.data.OxyMeasurement;

import java.util.List;

interface HistoryView {

    void showItems(List<OxyMeasurement> items);

    void onItemDeleted(int position);

    void onLoadError();
}
