/*
 * Contract for loading oxygen-saturation and pulse history, either raw day measurements or
 * aggregated statistics, with cancellation and redraw.
 */
package fr.sybenex.bewellconnect.myoxy.historylevelgraphic;

import java.util.Date;

interface GraphPresenter {

    void cancel();

    void loadStatistics(int reference, String userId, Date startDate, Date endDate, int page, int perPage);

    void loadDayItems(String deviceId, Date startDate, Date endDate, int page, int perPage);

    void refresh();
}
