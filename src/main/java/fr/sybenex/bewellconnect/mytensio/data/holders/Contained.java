/*
 * Groups one Device with a list of Observation entries; the list starts empty until setObservation
 * replaces it.
 */
package fr.sybenex.bewellconnect.mytensio.data.holders;

import java.util.ArrayList;
import java.util.List;

public class Contained {
    private Device device;
    private List<Observation> observation = new ArrayList<>();

    public Device getDevice() {
        return device;
    }

    public List<Observation> getObservation() {
        return observation;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setObservation(List<Observation> observation) {
        this.observation = observation;
    }
}
