package prideno.fr.bleframework.event.tens;

import java.util.ArrayList;

import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.data.tens.TENSTreatmentData;

/**
 * Every treatment record stored on the device, or null when there is none or the fetch failed.
 */
public class TENSGetTreatmentRecordsEvent extends TENSCommandStateEvent {

    private ArrayList<TENSTreatmentData> treatmentRecords;

    public TENSGetTreatmentRecordsEvent(String mac, CommandFactory.BLECommand command, int status, ArrayList<TENSTreatmentData> treatmentRecords) {
        super(mac, command, status);
        this.treatmentRecords = treatmentRecords;
    }

    public ArrayList<TENSTreatmentData> getTreatmentRecords() {
        return treatmentRecords;
    }
}
