/*
 * Contract for turning a list of raw measurements into one displayable MeasurementValue.
 */
package fr.sybenex.bewellconnect.common.summary;

import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;

import java.util.List;

public interface MeasurementListConverter {
    MeasurementValue convertFrom(List<Measurements> measurements);
}
