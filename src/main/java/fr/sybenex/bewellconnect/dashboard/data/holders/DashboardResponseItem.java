package fr.sybenex.bewellconnect.dashboard.data.holders;

import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.DetailsMeasurement;

import java.io.Serializable;
import java.util.List;

public class DashboardResponseItem implements Serializable {
    private String item;
    private List<AggregationVO> aggregation;
    private List<AggregationVO> average;
    private List<Measurements> result;
    private GoalCompletion goalCompletion;
    private List<DetailsMeasurement> details;

    /**
     * Returns the first entry whose item equals the module's item name. Returns null when the
     * array is null or nothing matches. Every entry's item must be non-null.
     */
    public static DashboardResponseItem getDashboardResponseItem(DashboardResponseItem[] responseArray, Module module) {
        if (responseArray == null) {
            return null;
        }
        for (DashboardResponseItem responseItem : responseArray) {
            if (responseItem.getItem().equals(module.itemName)) {
                return responseItem;
            }
        }
        return null;
    }

    public List<AggregationVO> getAggregation() {
        return aggregation;
    }

    public List<AggregationVO> getAverage() {
        return average;
    }

    public List<DetailsMeasurement> getDetails() {
        return details;
    }

    public GoalCompletion getGoalCompletion() {
        return goalCompletion;
    }

    public String getItem() {
        return item;
    }

    public List<Measurements> getMeasurements() {
        // getResult and getMeasurements return the same field.
        return result;
    }

    /**
     * @return null, if item has no detailed matching module
     */
    public Module getModuleItem() {
        // A null item gives null, and BABYSCALE is reported as SCALE. Any other name is returned
        // as fromItemName resolves it.
        Module item = this.item != null ? Module.fromItemName(this.item) : null;
        if (item != null && item == Module.BABYSCALE) {
            return Module.SCALE;
        }
        return item;
    }

    /**
     * Recommendation: Use {@link DashboardResponseItem#getMeasurements()} as the field names of the setter & getter methods match that way.
     */
    public List<Measurements> getResult() {
        return result;
    }

    public boolean hasAggregatedData() {
        // Only checks for null, so an empty aggregation list still counts as aggregated data.
        return aggregation != null;
    }

    /**
     * Setter for aggregation graph data. The List <AggregationVO> contains all graph specific data(i.e value, grading/color)
     * <p>
     * If data is aggregated the response attribute containing the data is "aggregation" otherwise it is "result".
     **/
    public void setAggregation(List<AggregationVO> aggregation) {
        this.aggregation = aggregation;
    }

    public void setAverage(List<AggregationVO> average) {
        this.average = average;
    }

    public void setDetails(List<DetailsMeasurement> details) {
        this.details = details;
    }

    public void setGoalCompletion(GoalCompletion goalCompletion) {
        this.goalCompletion = goalCompletion;
    }

    public void setItem(String item) {
        this.item = item;
    }

    /**
     * Setter for non-aggregated data.
     * <p>
     * If data is aggregated the response attribute containing the data is "aggregation" otherwise it is "result".
     */
    public void setMeasurements(List<Measurements> result) {
        this.result = result;
    }

    public void setResult(List<Measurements> result) {
        // Writes the same field as setMeasurements.
        this.result = result;
    }

}
