/*
 * Builds the PFE device's commands, sends them over BLE and supplies fixed parameter tables for
 * its Kegel, massage and electrical-stimulation programs. Every instance command method follows
 * the same path. It checks pfe.hasConnection(), logs the device name and address, and records the
 * characteristic identifier in previousCmdUUID. It may then update state on the shared PFE object,
 * and finally either writes a payload built by PFECommand or starts a characteristic read. State
 * flows between calls through the PFE object: setCustomESProgram stores the program index, and the
 * later clean, decrease, increase and suspension commands read that index back.
 */
package prideno.fr.bleframework.device.pfe;

import android.bluetooth.BluetoothGattCharacteristic;

import prideno.fr.bleframework.command.PFECommand;
import prideno.fr.bleframework.common.DebugLog;

/**
 * Turns high-level PFE actions into characteristic writes and reads on the device's BLE
 * connection, and keeps a few device-state fields on the PFE object in step with what was sent.
 */
public class PFECommandProvider {

    /**
     * Device that owns the connection and the state fields these methods read and assign; it is
     * set once by the constructor and never replaced.
     */
    private PFE pfe;

    /**
     * Identifier of the characteristic targeted by the most recent command or read from this
     * provider. It is null until the first command that runs while connected, is overwritten by
     * each later one and is never cleared here.
     */
    protected String previousCmdUUID;

    /**
     * Stores the reference with no null check. A null argument therefore only fails, with a
     * NullPointerException, when the first command method calls pfe.hasConnection().
     */
    public PFECommandProvider(PFE _pfe) {
        pfe = _pfe;
    }

    /**
     * Maps a Kegel program number to its work and rest durations and cycle count. Only 12 and 13
     * are filled in; any other number returns a fresh KegelProgram whose fields this method leaves
     * untouched. Example: 12 gives work 10, rest 5 and 20 cycles, while 13 gives work 2, rest 2
     * and 20 cycles.
     */
    public static PFE.KegelProgram getKegelProgramInfo(int program) {
        PFE.KegelProgram kegelProgram = new PFE.KegelProgram();

        switch (program) {
            case 12:
                kegelProgram.workDuration =  10;
                kegelProgram.restDuration = 5;
                kegelProgram.cycle = 20;

                break;
            case 13:
                kegelProgram.workDuration = 2;
                kegelProgram.restDuration = 2;
                kegelProgram.cycle = 20;

                break;
        }

        return kegelProgram;
    }

    /**
     * Maps massage programs 1 to 7 to a cycle and pulse duration, and each of them also gets
     * frequency 250 after the switch. Program 1 still ends with frequency 250, even though both
     * durations are 0. Example: program 4 gives cycle 6720, pulse 24 and frequency 250.
     */
    public static PFE.MassageProgram getMassageProgramInfo(int program) {
        PFE.MassageProgram massageProgram = new PFE.MassageProgram();

        switch (program) {
            case 1:
                massageProgram.cycleDuration = 0;
                massageProgram.pulseDuration = 0;

                break;
            case 2:
                massageProgram.cycleDuration = 520;
                massageProgram.pulseDuration = 1;

                break;
            case 3:
                massageProgram.cycleDuration = 1000;
                massageProgram.pulseDuration = 1;

                break;
            case 4:
                massageProgram.cycleDuration = 6720;
                massageProgram.pulseDuration = 24;

                break;
            case 5:
                massageProgram.cycleDuration = 6720;
                massageProgram.pulseDuration = 3;

                break;
            case 6:
                massageProgram.cycleDuration = 6000;
                massageProgram.pulseDuration = 3;

                break;
            case 7:
                massageProgram.cycleDuration = 2720;
                massageProgram.pulseDuration = 4;

                break;
            // Unknown program numbers return early, so they skip the shared frequency assignment
            // below and end up with all three fields at 0.
            default:
                massageProgram.cycleDuration = 0;
                massageProgram.pulseDuration = 0;
                massageProgram.frequency = 0;

                return massageProgram;
        }

        // Reached only through a break from cases 1 to 7, so every known program shares this one
        // frequency value.
        massageProgram.frequency = 250;

        return massageProgram;
    }

    public void cleanESTreatmentIntensity() {
        // When there is no connection the method returns at once, without logging, sending or
        // changing any state; the same guard opens every command method below.
        if (pfe.hasConnection()) {
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PFE:" + pfe.getBleDevice().getName() + "](" + pfe.getBleDevice().getAddress() + ") clean electrical stimulation treatment intensity");

            // Assigned before the write is issued, so it already names this command by the time
            // sendCommand runs.
            previousCmdUUID = "6466873C";

            // The payload carries pfe.currentESProgram, so it acts on whatever index
            // setCustomESProgram last stored. WRITE_TYPE_DEFAULT asks the device to acknowledge
            // the write.
            pfe.getBleConnection().sendCommand(PFECommand.cleanESTreatmentIntensityCommand(pfe.currentESProgram), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "6466873C");
        }
    }

    public void decreaseESTreatmentIntensity() {
        if (pfe.hasConnection()) {
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PFE:" + pfe.getBleDevice().getName() + "](" + pfe.getBleDevice().getAddress() + ") decrease electrical stimulation intensity");

            // The flag is set to true as soon as the command is issued, before any reply from the
            // device is seen.
            pfe.electrodeConnected = true;

            previousCmdUUID = "6466873B";

            // Like the increase command, this targets pfe.currentESProgram rather than taking a
            // program argument.
            pfe.getBleConnection().sendCommand(PFECommand.decreaseESTreatmentIntensityCommand(pfe.currentESProgram), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "6466873B");
        }
    }

    /**
     * Only starts a read of the battery characteristic; the method is void and hands no value back
     * to the caller.
     */
    public void getBatteryLevel() {
        if (pfe.hasConnection()) {
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PFE:" + pfe.getBleDevice().getName() + "](" + pfe.getBleDevice().getAddress() + ") get battery level");

            previousCmdUUID = "64668735";

            pfe.getBleConnection().readCharacteristic("64668735");
        }
    }

    /**
     * Returns the phases of a built-in electrical-stimulation program in run order, one ESPhase
     * per phase. Programs 1 to 7 have 1, 1, 3, 2, 5, 5 and 1 phases. Summing the duration fields
     * gives, for example, 10 + 10 + 5 = 25 for program 3 and 5 + 10 + 5 + 10 + 5 = 35 for program
     * 5. The method reads no instance state, so its result depends on the argument alone.
     */
    public PFE.ESPhase[] getESProgramInfo(int program) {
        PFE.ESPhase[] intensities;

        switch (program) {
            case 1:
                intensities = new PFE.ESPhase[1];

                intensities[0] = new PFE.ESPhase();
                intensities[0].duration = 20;
                intensities[0].mode = 0;
                intensities[0].workFrequency = 35;
                intensities[0].restFrequency = 0;
                intensities[0].pulseDuration = 250;
                intensities[0].rampUpDuration = (float) 1;
                intensities[0].rampDownDuration = (float) 1;
                intensities[0].workDuration = 6;
                intensities[0].restDuration = 10;

                break;

            case 2:
                intensities = new PFE.ESPhase[1];

                intensities[0] = new PFE.ESPhase();
                intensities[0].duration = 25;
                intensities[0].mode = 0;
                intensities[0].workFrequency = 10;
                intensities[0].restFrequency = 0;
                intensities[0].pulseDuration = 240;
                intensities[0].rampUpDuration = (float) 1.0;
                intensities[0].rampDownDuration = (float) 1.0;
                intensities[0].workDuration = 6;
                intensities[0].restDuration = 8;

                break;

            case 3:
                // Three phases: two with work frequency 10 around a middle phase at 35, each with
                // its own pulse duration and ramps.
                intensities = new PFE.ESPhase[3];

                intensities[0] = new PFE.ESPhase();
                intensities[0].duration = 10;
                intensities[0].mode = 0;
                intensities[0].workFrequency = 10;
                intensities[0].restFrequency = 0;
                intensities[0].pulseDuration = 240;
                intensities[0].rampUpDuration = (float) 1;
                intensities[0].rampDownDuration = (float) 1;
                intensities[0].workDuration = 5;
                intensities[0].restDuration = 7;

                intensities[1] = new PFE.ESPhase();
                intensities[1].duration = 10;
                intensities[1].mode = 0;
                intensities[1].workFrequency = 35;
                intensities[1].restFrequency = 0;
                intensities[1].pulseDuration = 220;
                intensities[1].rampUpDuration = (float) 0.8;
                intensities[1].rampDownDuration = (float) 1;
                intensities[1].workDuration = 5;
                intensities[1].restDuration = 8;

                intensities[2] = new PFE.ESPhase();
                intensities[2].duration = 5;
                intensities[2].mode = 0;
                intensities[2].workFrequency = 10;
                intensities[2].restFrequency = 0;
                intensities[2].pulseDuration = 200;
                intensities[2].rampUpDuration = (float) 1;
                intensities[2].rampDownDuration = (float) 1;
                intensities[2].workDuration = 5;
                intensities[2].restDuration = 8;

                break;

            case 4:
                // Both phases of program 4 use mode 1 and leave ramp, work and rest durations at
                // zero; they differ only in duration and work frequency.
                intensities = new PFE.ESPhase[2];

                intensities[0] = new PFE.ESPhase();
                intensities[0].duration = 20;
                // Mode 1 appears only in program 4; every other phase in this table uses mode 0.
                intensities[0].mode = 1;
                intensities[0].workFrequency = 3;
                intensities[0].restFrequency = 0;
                intensities[0].pulseDuration = 200;
                intensities[0].rampUpDuration = (float) 0.0;
                intensities[0].rampDownDuration = (float) 0.0;
                intensities[0].workDuration = 0;
                intensities[0].restDuration = 0;

                intensities[1] = new PFE.ESPhase();
                intensities[1].duration = 10;
                intensities[1].mode = 1;
                intensities[1].workFrequency = 10;
                intensities[1].restFrequency = 0;
                intensities[1].pulseDuration = 200;
                intensities[1].rampUpDuration = (float) 0.0;
                intensities[1].rampDownDuration = (float) 0.0;
                intensities[1].workDuration = 0;
                intensities[1].restDuration = 0;

                break;

            case 5:
                // Five phases with work frequency rising 4, 10, 15, 40, then falling back to 10.
                intensities = new PFE.ESPhase[5];

                intensities[0] = new PFE.ESPhase();
                intensities[0].duration = 5;
                intensities[0].mode = 0;
                intensities[0].workFrequency = 4;
                intensities[0].restFrequency = 0;
                intensities[0].pulseDuration = 240;
                intensities[0].rampUpDuration = (float) 1.0;
                intensities[0].rampDownDuration = (float) 1.0;
                intensities[0].workDuration = 6;
                intensities[0].restDuration = 8;

                intensities[1] = new PFE.ESPhase();
                intensities[1].duration = 10;
                intensities[1].mode = 0;
                intensities[1].workFrequency = 10;
                intensities[1].restFrequency = 0;
                intensities[1].pulseDuration = 300;
                intensities[1].rampUpDuration = (float) 1.0;
                intensities[1].rampDownDuration = (float) 1.0;
                intensities[1].workDuration = 6;
                intensities[1].restDuration = 8;

                intensities[2] = new PFE.ESPhase();
                intensities[2].duration = 5;
                intensities[2].mode = 0;
                intensities[2].workFrequency = 15;
                intensities[2].restFrequency = 0;
                intensities[2].pulseDuration = 280;
                intensities[2].rampUpDuration = (float) 0.8;
                intensities[2].rampDownDuration = (float) 1.0;
                intensities[2].workDuration = 6;
                intensities[2].restDuration = 8;

                intensities[3] = new PFE.ESPhase();
                intensities[3].duration = 10;
                intensities[3].mode = 0;
                intensities[3].workFrequency = 40;
                // This phase is the only one in the table with a nonzero rest frequency; all other
                // phases set it to 0.
                intensities[3].restFrequency = 20;
                intensities[3].pulseDuration = 270;
                intensities[3].rampUpDuration = (float) 1.0;
                intensities[3].rampDownDuration = (float) 1.0;
                intensities[3].workDuration = 5;
                intensities[3].restDuration = 8;

                intensities[4] = new PFE.ESPhase();
                intensities[4].duration = 5;
                intensities[4].mode = 0;
                intensities[4].workFrequency = 10;
                intensities[4].restFrequency = 0;
                intensities[4].pulseDuration = 200;
                intensities[4].rampUpDuration = (float) 1.0;
                intensities[4].rampDownDuration = (float) 1.0;
                intensities[4].workDuration = 5;
                intensities[4].restDuration = 8;

                break;

            case 6:
                // Five phases with work frequency stepping 3, 10, 20, 35, then back to 10; their
                // durations sum to 28.
                intensities = new PFE.ESPhase[5];

                intensities[0] = new PFE.ESPhase();
                intensities[0].duration = 5;
                intensities[0].mode = 0;
                intensities[0].workFrequency = 3;
                intensities[0].restFrequency = 0;
                intensities[0].pulseDuration = 250;
                intensities[0].rampUpDuration = (float) 1.0;
                intensities[0].rampDownDuration = (float) 1.0;
                intensities[0].workDuration = 6;
                intensities[0].restDuration = 7;

                intensities[1] = new PFE.ESPhase();
                intensities[1].duration = 6;
                intensities[1].mode = 0;
                intensities[1].workFrequency = 10;
                intensities[1].restFrequency = 0;
                intensities[1].pulseDuration = 220;
                intensities[1].rampUpDuration = (float) 1.0;
                intensities[1].rampDownDuration = (float) 1.0;
                intensities[1].workDuration = 6;
                intensities[1].restDuration = 9;

                intensities[2] = new PFE.ESPhase();
                intensities[2].duration = 6;
                intensities[2].mode = 0;
                intensities[2].workFrequency = 20;
                intensities[2].restFrequency = 0;
                intensities[2].pulseDuration = 220;
                intensities[2].rampUpDuration = (float) 0.8;
                intensities[2].rampDownDuration = (float) 1.0;
                intensities[2].workDuration = 7;
                intensities[2].restDuration = 7;

                intensities[3] = new PFE.ESPhase();
                intensities[3].duration = 6;
                intensities[3].mode = 0;
                intensities[3].workFrequency = 35;
                intensities[3].restFrequency = 0;
                intensities[3].pulseDuration = 200;
                intensities[3].rampUpDuration = (float) 1.0;
                intensities[3].rampDownDuration = (float) 1.0;
                intensities[3].workDuration = 6;
                intensities[3].restDuration = 10;

                intensities[4] = new PFE.ESPhase();
                intensities[4].duration = 5;
                intensities[4].mode = 0;
                intensities[4].workFrequency = 10;
                intensities[4].restFrequency = 0;
                intensities[4].pulseDuration = 220;
                intensities[4].rampUpDuration = (float) 1.0;
                intensities[4].rampDownDuration = (float) 1.0;
                intensities[4].workDuration = 6;
                intensities[4].restDuration = 8;

                break;

            case 7:
                intensities = new PFE.ESPhase[1];

                intensities[0] = new PFE.ESPhase();
                intensities[0].duration = 25;
                intensities[0].mode = 0;
                intensities[0].workFrequency = 10;
                intensities[0].restFrequency = 0;
                intensities[0].pulseDuration = 250;
                intensities[0].rampUpDuration = (float) 1.0;
                intensities[0].rampDownDuration = (float) 1.0;
                intensities[0].workDuration = 6;
                intensities[0].restDuration = 10;

                break;

            // Any number outside 1 to 7 still yields a one-element array, so callers get no null.
            // Its single phase is freshly constructed and none of its fields are assigned here.
            default:
                intensities = new PFE.ESPhase[1];

                intensities[0] = new PFE.ESPhase();

                return intensities;
        }

        return intensities;
    }

    /**
     * Starts a read of the stimulation-intensity characteristic; no value is returned from this
     * method.
     */
    public void getESTreatmentIntensity() {
        if (pfe.hasConnection()) {
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PFE:" + pfe.getBleDevice().getName() + "](" + pfe.getBleDevice().getAddress() + ") get electrical stimulation treatment intensity");

            previousCmdUUID = "64668733";

            pfe.getBleConnection().readCharacteristic("64668733");
        }
    }

    /**
     * Starts a read of the characteristic named by the identifier below; like the other getters
     * here, it returns nothing itself.
     */
    public void getSN() {
        if (pfe.hasConnection()) {
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PFE:" + pfe.getBleDevice().getName() + "](" + pfe.getBleDevice().getAddress() + ") get serial number");

            previousCmdUUID = "2A25";

            pfe.getBleConnection().readCharacteristic("2A25");
        }
    }

    public void increaseESTreatmentIntensity() {
        if (pfe.hasConnection()) {
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PFE:" + pfe.getBleDevice().getName() + "](" + pfe.getBleDevice().getAddress() + ") increase electrical stimulation intensity");

            // Marked true on issue, the same as in decreaseESTreatmentIntensity, whatever the
            // device answers.
            pfe.electrodeConnected = true;

            previousCmdUUID = "6466873A";

            pfe.getBleConnection().sendCommand(PFECommand.increaseESTreatmentIntensityCommand(pfe.currentESProgram), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "6466873A");
        }
    }

    /**
     * Sends every timing and frequency parameter of one custom stimulation program in a single
     * write. It logs all ten arguments first and checks none of their ranges here.
     */
    public void setCustomESProgram(int index, int duration, int workFrequency, int restFrequency, int onPulseDuration, int offPulseDuration, int rampUpDuration, int steadyDuration, int rampDownDuration, int restDuration) {
        if (pfe.hasConnection()) {
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PFE:" + pfe.getBleDevice().getName() + "](" + pfe.getBleDevice().getAddress() + ") set custom electrical stimulation program index " + index + " duration " + duration + " work frequency " + workFrequency + " rest frequency " + restFrequency + " on pulse duration " + onPulseDuration + " off pulse duration " + offPulseDuration + " ramp up duration " + rampUpDuration + " steady duration " + steadyDuration + " ramp down duration " + rampDownDuration + " rest duration " + restDuration);

            previousCmdUUID = "64668745";

            // Stored before the send so that later clean, decrease, increase and suspension
            // commands target this index. In this class it is the only method that assigns
            // currentESProgram.
            pfe.currentESProgram = index;

            pfe.getBleConnection().sendCommand(PFECommand.setCustomESProgramCommand(index, duration, workFrequency, restFrequency, onPulseDuration, offPulseDuration, rampUpDuration, steadyDuration, rampDownDuration, restDuration), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "64668745");
        }
    }

    /**
     * Writes custom Kegel work time, rest time and cycle count for the given program. It changes
     * no state on pfe beyond previousCmdUUID.
     */
    public void setCustomKegelProgram(int program, int workTime, int restTime, int cycle) {
        if (pfe.hasConnection()) {
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PFE:" + pfe.getBleDevice().getName() + "](" + pfe.getBleDevice().getAddress() + ") set kegel program  " + program + " work time " + workTime + " rest time " + restTime + " cycle " + cycle);

            previousCmdUUID = "646687A0";

            pfe.getBleConnection().sendCommand(PFECommand.setCustomKegelProgramCommand(program, workTime, restTime, cycle), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "646687A0");
        }
    }

    /**
     * Selects a built-in stimulation program on the device. Unlike setCustomESProgram, it does not
     * assign pfe.currentESProgram.
     */
    public void setESTreatmentProgram(int program) {
        if (pfe.hasConnection()) {
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PFE:" + pfe.getBleDevice().getName() + "](" + pfe.getBleDevice().getAddress() + ") set electrical stimulation program " + program);

            previousCmdUUID = "6466873D";

            pfe.getBleConnection().sendCommand(PFECommand.setESTreatmentProgramCommand(program), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "6466873D");
        }
    }

    /**
     * Suspends or resumes stimulation for pfe.currentESProgram, and first records the requested
     * state on the device object.
     */
    public void setESTreatmentSuspension(boolean suspension) {
        if (pfe.hasConnection()) {
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PFE:" + pfe.getBleDevice().getName() + "](" + pfe.getBleDevice().getAddress() + ") set electrical stimulation suspension " + suspension);

            previousCmdUUID = "64668748";

            // Holds what was asked for, set before the write, so it can differ from the device's
            // actual state until a reply confirms it.
            pfe.shouldBeSuspended = suspension;

            pfe.getBleConnection().sendCommand(PFECommand.setESTreatmentSuspensinCommand(suspension, pfe.currentESProgram), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "64668748");
        }
    }

    /**
     * Sends the massage program number unchanged. It does not look up or send the parameters from
     * getMassageProgramInfo.
     */
    public void setMassageProgram(int program) {
        if (pfe.hasConnection()) {
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PFE:" + pfe.getBleDevice().getName() + "](" + pfe.getBleDevice().getAddress() + ") set massage program " + program);

            previousCmdUUID = "646687A1";

            pfe.getBleConnection().sendCommand(PFECommand.setMassageProgramCommand(program), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "646687A1");
        }
    }

    /**
     * Requests a vibration intensity for pfe.currentVibrationProgram, a field this class reads but
     * never assigns.
     */
    public void setVibrationIntensity(int intensity) {
        if (pfe.hasConnection()) {
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PFE:" + pfe.getBleDevice().getName() + "](" + pfe.getBleDevice().getAddress() + ") set vibration intensity " + intensity);

            previousCmdUUID = "646687A2";

            // The requested value is kept as expected rather than current, because it is stored
            // before the write goes out.
            pfe.expectedVibrationIntensity = intensity;

            pfe.getBleConnection().sendCommand(PFECommand.setVibrationIntensityCommand(intensity, pfe.currentVibrationProgram), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "646687A2");
        }
    }

}
