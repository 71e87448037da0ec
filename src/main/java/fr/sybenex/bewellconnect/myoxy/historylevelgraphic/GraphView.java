/*
 * Callbacks through which the presenter hands loaded statistics, day measurements or a failure
 * back to the screen.
 */
package fr.sybenex.bewellconnect.myoxy.historylevelgraphic;

import fr.sybenex.bewellconnect.myoxy.data.OxyMeasurement;
import fr.sybenex.bewellconnect.myoxy.historylist.OxyDataRepository;

import java.util.List;

interface GraphView {

    void showStatistics(int reference, OxyDataRepository.AggregationData aggregationData);

    void showDayItems(List<OxyMeasurement> data);

    void showError();
}
