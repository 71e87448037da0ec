/*
 * Turns a dashboard item into glucose chart data: one point per measurement and one
 * GlucoAggregation per aggregation entry. All the work happens in the constructor, which fills
 * dayResponse first and then aggregationResponse. Each glucose value passes through the glucose
 * UnitValue with one decimal digit before it is stored.
 */
package fr.sybenex.bewellconnect.mygluco.data.holders;

import fr.sybenex.bewellconnect.dashboard.data.holders.AggregationVO;
import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.data.holders.ValueUnitPair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GlucoDashboardResponse implements Serializable {

    /**
     * Unit string that marks the glucose reading among an aggregation entry's pairs; every other
     * unit counts as a band count.
     */
    private static final String GL_UNITS = "mg/dL";
    private List<GlucoGraphResponse> dayResponse = new ArrayList<>();
    private List<GlucoAggregation> aggregationResponse;

    public GlucoDashboardResponse(DashboardResponseItem dashboardResponse) {
        // With a null item, dayResponse stays empty and aggregationResponse stays null, because
        // buildAggregation is never reached.
        if (dashboardResponse == null) {
            return;
        }

        List<Measurements> measures = dashboardResponse.getMeasurements();
        if (measures != null) {
            for (Measurements measure : measures) {
                List<ValueUnitPair> data = measure.getData();
                // A measurement with null or empty data adds no point; only the value of the first
                // pair is used.
                if (data != null && !data.isEmpty()) {
                    GlucoGraphResponse glucoDayResponse = new GlucoGraphResponse();
                    glucoDayResponse.setDate(measure.getDate().getTime());
                    UnitValue unitValue = Units.glucose();
                    unitValue.setFromDefaultUnit(data.get(0).getDoubleValue());
                    unitValue.formatWithDigits(1);
                    glucoDayResponse.setValue(unitValue.getValue());
                    glucoDayResponse.setGradeing(measure.bwGrading);
                    dayResponse.add(glucoDayResponse);
                }
            }
        }
        buildAggregation(dashboardResponse.getAggregation());
    }

    /**
     * Sorts each entry's pairs by unit: mg/dL sets the value, the orange and red units add to
     * those counts, and any other unit adds to green. For example, mg/dL 110, orange_plus 2,
     * red_minus 1 and one other unit with 4 give green 4, orange 2 and red 1, a count of 7. If an
     * entry has several mg/dL pairs, the last one wins.
     */
    private void buildAggregation(List<AggregationVO> aggregation) {
        if (aggregation == null || aggregation.isEmpty()) {
            // Collections.emptyList is immutable, so adding to the returned list throws
            // UnsupportedOperationException.
            aggregationResponse = Collections.emptyList();
            return;
        }

        aggregationResponse = new ArrayList<>();
        for (AggregationVO response : aggregation) {
            GlucoAggregation glucoAggregation = new GlucoAggregation();
            glucoAggregation.setTime(response.getTimeDate());
            for (ValueUnitPair valueUnitPair : response.getData()) {
                switch (valueUnitPair.getUnits()) {
                    case GlucoDashboardResponse.GL_UNITS:
                        UnitValue unitValue = Units.glucose();
                        unitValue.setFromDefaultUnit(valueUnitPair.getDoubleValue());
                        unitValue.formatWithDigits(1);
                        glucoAggregation.setValue(unitValue.getValue());
                        break;

                    case "orange_minus":
                    case "orange_plus":
                        glucoAggregation.addOrange(valueUnitPair.getIntValue());
                        break;

                    case "red_minus":
                    case "red_plus":
                        glucoAggregation.addRed(valueUnitPair.getIntValue());
                        break;

                    default:
                        glucoAggregation.addGreen(valueUnitPair.getIntValue());
                        break;
                }
            }
            aggregationResponse.add(glucoAggregation);
        }
    }

    public List<GlucoAggregation> getAggregationResponse() {
        return aggregationResponse;
    }

    public List<GlucoGraphResponse> getDayResponse() {
        return dayResponse;
    }

    public void setAggregationResponse(List<GlucoAggregation> aggregationResponse) {
        this.aggregationResponse = aggregationResponse;
    }

    public void setDayResponse(List<GlucoGraphResponse> dayResponse) {
        this.dayResponse = dayResponse;
    }
}
