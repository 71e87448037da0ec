/*
 * Event carrying a blood pressure monitor's state for the device with the given MAC address, built
 * by whichever constructor matches the data at hand. It can hold the monitor's own BPMState, the
 * deprecated nested BPMState, a pressure reading and, through one constructor only, the base
 * class's data map. Whatever a constructor doesn't set stays null or zero, so readers should check
 * for null before use.
 */
package prideno.fr.bleframework.event.bpm;

import java.util.HashMap;

import prideno.fr.bleframework.device.BloodPressureMonitor;
import prideno.fr.bleframework.event.common.BLEEvent;

public class BPMStateEvent extends BLEEvent {

    /**
     * Deprecated state codes, each paired with a fixed id from 1 to 9 that getId returns.
     */
    public enum BPMState {
        @Deprecated MEASUREMENT_STARTED(1),
        @Deprecated MEASUREMENT_SUCCEEDED(2),
        @Deprecated MEASUREMENT_FAILED(3),
        @Deprecated MEASUREMENT_IN_PROGRESS(4),
        @Deprecated MEASUREMENT_STARTED_BY_PHYSICAL_BUTTON(5),
        @Deprecated MEASUREMENT_STOPPED_BY_PHYSICAL_BUTTON(6),
        @Deprecated DEVICE_TURNED_OFF_BY_PHYSICAL_BUTTON(7),
        @Deprecated DEVICE_TURNED_OFF_ITSELF(8),
        @Deprecated DEVICE_LOW_BATTERY_LEVEL(9);

        private int id;

        private BPMState(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    private BloodPressureMonitor.BPMState bpmState;
    /**
     * Only the three-argument constructor taking an int sets this; otherwise it reads 0.
     */
    private int pressure;
    private BPMState state;

    public BPMStateEvent(String mac, BloodPressureMonitor.BPMState bpmState) {
        super(mac);
        this.bpmState = bpmState;
    }

    public BPMStateEvent(String mac, BPMState state) {
        super(mac);
        this.state = state;
    }

    public BPMStateEvent(String mac, BPMState state, int pressure) {
        super(mac);
        this.state = state;
        this.pressure = pressure;
    }

    public BPMStateEvent(String mac, BPMState state, BloodPressureMonitor.BPMState bpmState) {
        super(mac);
        this.state = state;
        this.bpmState = bpmState;
    }

    public BPMStateEvent(String mac, BPMState state, BloodPressureMonitor.BPMState bpmState, HashMap<String, Object> dataHashMap) {
        super(mac, dataHashMap);
        this.state = state;
        this.bpmState = bpmState;
    }

    public BloodPressureMonitor.BPMState getBpmState() {
        return bpmState;
    }

    public int getPressure() {
        return pressure;
    }

    public BPMState getState() {
        return state;
    }
}
