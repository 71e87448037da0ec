/*
 * Serializable wrapper that holds a list of BabyScaleChartData series as one response item, with
 * no logic beyond getting and setting that list.
 */
package fr.sybenex.bewellconnect.mybabyscale.data.holders;

import java.io.Serializable;
import java.util.ArrayList;

public class BabyScaleChartDataResponseItem implements Serializable {

    /**
     * Null when built with the no-argument constructor, until setData is called.
     */
    private ArrayList<BabyScaleChartData> data;

    public BabyScaleChartDataResponseItem() {
    }

    public BabyScaleChartDataResponseItem(ArrayList<BabyScaleChartData> data) {
        this.data = data;
    }

    public ArrayList<BabyScaleChartData> getData() {
        return data;
    }

    public void setData(ArrayList<BabyScaleChartData> data) {
        this.data = data;
    }
}
