/*
 * Contract for turning fetched summary measurements into displayable SummaryValues.
 */
package fr.sybenex.bewellconnect.common.summary;

import fr.sybenex.bewellconnect.zbase.data.SummaryMeasurements;

public interface SummaryConverter {
    SummaryValues convertFrom(SummaryMeasurements summaryMeasurements);
}
