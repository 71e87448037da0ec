/*
 * Holds a list of Metric entries that starts empty rather than null; the getter returns the live
 * list.
 */
package fr.sybenex.bewellconnect.mytensio.data.holders;

import java.util.ArrayList;
import java.util.List;

public class Channel {
    private List<Metric> metric = new ArrayList<>();

    public List<Metric> getMetric() {
        return metric;
    }
}
