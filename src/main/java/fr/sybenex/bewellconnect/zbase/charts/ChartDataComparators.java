/*
 * Orders aggregation values by ascending time date, using the natural ordering of what getTimeDate
 * returns.
 */
package fr.sybenex.bewellconnect.zbase.charts;

import fr.sybenex.bewellconnect.dashboard.data.holders.AggregationVO;

import java.util.Comparator;

public class ChartDataComparators {

    public static class DateComparator implements Comparator<AggregationVO> {
        @Override
        public int compare(AggregationVO o1, AggregationVO o2) {
            // Equal time dates give 0, so a stable sort keeps their original order.
            return o1.getTimeDate().compareTo(o2.getTimeDate());
        }
    }
}
