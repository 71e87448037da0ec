/*
 * Turns GATT callbacks from a PFE device into events posted through pfe.getBleCenter(), and keeps
 * the device state held on the pfe object up to date. Commands follow a write-then-read cycle: a
 * successful write to the characteristic named by the command provider's previousCmdUUID triggers
 * a read of that same characteristic, and the read handler then decodes the device's reply.
 * Replies to commands are checked against state stored on pfe, such as the current or expected
 * intensity and the wanted suspension, and posted as a PFECommandStateEvent whose status is 0 on a
 * match and 1 otherwise. Notifications skip previousCmdUUID entirely and are routed only by their
 * first byte.
 */
package prideno.fr.bleframework.device.pfe;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Locale;

import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.common.BLEConnectionCallback;
import prideno.fr.bleframework.data.SerialNumber;
import prideno.fr.bleframework.event.common.SerialNumberEvent;
import prideno.fr.bleframework.event.pfe.KegelTreatmentStateEvent;
import prideno.fr.bleframework.event.pfe.PFEBatteryLevelEvent;
import prideno.fr.bleframework.event.pfe.PFECommandStateEvent;
import prideno.fr.bleframework.event.pfe.PFEElectrodeConnectionStatusEvent;
import prideno.fr.bleframework.event.pfe.PFETreatmentIntensityEvent;
import prideno.fr.bleframework.event.pfe.PFETreatmentPhaseEvent;
import prideno.fr.bleframework.event.pfe.PFETreatmentTimeLeftEvent;
import prideno.fr.bleframework.event.pfe.PFEWaveformOutputPhaseEvent;
import prideno.fr.bleframework.tool.Tool;

/**
 * This class implements a {@link BLEConnectionCallback} in order to receive callbacks from a PFE device.
 */
public class PFEDataReceiver {
    /**
     * Gives access to the command provider, BLE center, connection and device address, and holds
     * the mutable treatment fields that the handlers below both compare against and overwrite.
     */
    private PFE pfe;
    private PFEGATTCallBack pelvicFloorGATTCallBack;

    /**
     * Constructor of the class.
     *
     * @param pfe                  The PFE object associated to the PFE reader responding to the master
     * @param pfeGATTCallBack instance allowing to receive data
     */
    public PFEDataReceiver(final PFE pfe, final PFEGATTCallBack pfeGATTCallBack) {
        this.pfe = pfe;
        this.pelvicFloorGATTCallBack = pfeGATTCallBack;
    }

    /**
     * Set the PFE response call back interface
     *
     * @param pelvicFloorGATTCallBack the PFE response call back
     */
    public void setPelvicFloorGATTCallBack(PFEGATTCallBack pelvicFloorGATTCallBack) {
        this.pelvicFloorGATTCallBack = pelvicFloorGATTCallBack;
    }

    /**
     * The {@link BLEConnectionCallback} instance of a PFE device
     */
    public BLEConnectionCallback bleConnectionCallback = new BLEConnectionCallback() {
        // Only delegates to the base class; connection changes produce no PFE event here.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
        }

        // Decodes the answer to the last command, picking the branch from previousCmdUUID, so the
        // read must come from the write-then-read cycle started in onCharacteristicWrite.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            byte[] value = characteristic.getValue();
            // With no command recorded there is nothing to match the value against, and the
            // equalsIgnoreCase calls below would fail on null.
            if (pfe.getCommandProvider().previousCmdUUID == null) return;
            // The serial number is 20 bytes long, and only its last 10 bytes count. Each byte
            // gives one decimal digit from its low nibble, with byte 19 as the units digit and
            // byte 10 as the 10^9 digit; ASCII digits 0x30 to 0x39 thus yield 0 to 9.
            if (pfe.getCommandProvider().previousCmdUUID.equalsIgnoreCase("2A25") && value.length == 20) {
                int currentPower;
                long serialNumber = 0;
                for (int i = 0; i < 10; i++) {
                    currentPower = Tool.uint(value[19 - i]) & 0x0F;
                    serialNumber += (currentPower * (int) Math.pow(10, i));
                }

                SerialNumber.Builder builder = new SerialNumber.Builder();
                // The decimal number is then split as a binary value: bits 24 and up give the
                // year, the next byte the month and the low 16 bits the device number. For
                // example, digits 0335872007 give 0x14050007, which means year 20, month 5 and
                // device 7.
                builder.year((int) serialNumber >> 24);
                builder.month((int) ((serialNumber >> 16) & 0xFF));
                builder.deviceNumber((int) (serialNumber & 0xFFFF));
                pfe.getBleCenter().postBLEEvent(new SerialNumberEvent(pfe.getBleDevice().getAddress(), CommandFactory.BLECommand.PFE_GET_SN, 0, builder.build()));
            }
            // A reply counts only when its first byte echoes the command id, that is, when it
            // matches the last two hex digits of previousCmdUUID. For "64668735", value[0] must be
            // 0x35. %02X prints a negative byte as unsigned, so 0xA0 gives "A0".
            if (pfe.getCommandProvider().previousCmdUUID.endsWith(String.format("%02X", value[0]))) {
                if (pfe.getCommandProvider().previousCmdUUID.equalsIgnoreCase("64668735")) {
                    // No success check is made; the level is always posted as a battery event.
                    final int currentBatteryLevel = Tool.uint(value[1]); // The second byte contains the level
                    pfe.getBleCenter().postBLEEvent(new PFEBatteryLevelEvent(pfe.getBleDevice().getAddress(), currentBatteryLevel));
                } else if (pfe.getCommandProvider().previousCmdUUID.equalsIgnoreCase("64668733")) {
                    int electricalStimulationIntensity = Tool.uint(value[1]);
                    // Stores the reported level as the baseline that the later increase and
                    // decrease replies are checked against.
                    pfe.currentESIntensity = electricalStimulationIntensity;
                    pfe.getBleCenter().postBLEEvent(new PFETreatmentIntensityEvent(pfe.getBleDevice().getAddress(), electricalStimulationIntensity));
                } else if (pfe.getCommandProvider().previousCmdUUID.equalsIgnoreCase("646687A0")) {
                    int program = Tool.uint(value[1]);
                    // Only 12 to 15 are accepted as custom Kegel programs. A value outside that
                    // range posts status 1 and leaves currentVibrationProgram unchanged.
                    if (program > 11 && program < 16) {
                        pfe.currentVibrationProgram = program;
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(), CommandFactory.BLECommand.PFE_SET_CUSTOM_KEGEL_PROGRAM, 0));
                    } else {
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(), CommandFactory.BLECommand.PFE_SET_CUSTOM_KEGEL_PROGRAM, 1));
                    }
                } else if (pfe.getCommandProvider().previousCmdUUID.equalsIgnoreCase("646687A1")) {
                    int program = Tool.uint(value[1]);
                    // Massage programs are accepted from 1 to 7. They share
                    // currentVibrationProgram with the custom Kegel programs, so whichever was
                    // confirmed last wins.
                    if (program > 0 && program < 8) {
                        pfe.currentVibrationProgram = program;
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(), CommandFactory.BLECommand.PFE_SET_MASSAGE_PROGRAM, 0));
                    } else {
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(), CommandFactory.BLECommand.PFE_SET_MASSAGE_PROGRAM, 1));
                    }
                } else if (pfe.getCommandProvider().previousCmdUUID.equalsIgnoreCase("646687A2")) {
                    int intensity = Tool.uint(value[1]);
                    // Success means the reply equals pfe.expectedVibrationIntensity, not a value
                    // derived from the previous intensity.
                    if (intensity == pfe.expectedVibrationIntensity) {
                        pfe.currentVibrationIntensity = intensity;
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(), CommandFactory.BLECommand.PFE_SET_VIBRATION_INTENSITY, 0));
                    } else {
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(), CommandFactory.BLECommand.PFE_SET_VIBRATION_INTENSITY, 1));
                    }
                } else if (pfe.getCommandProvider().previousCmdUUID.equalsIgnoreCase("6466873A")) {
                    int intensity = Tool.uint(value[1]);
                    // Success requires exactly one step up. With a current value of 4, a reply of
                    // 5 posts 0, while a reply of 4 or 6 posts 1. Both branches adopt the reported
                    // value, so pfe keeps tracking the device even after a failure.
                    if (intensity == pfe.currentESIntensity + 1) {
                        pfe.currentESIntensity = intensity;
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(), CommandFactory.BLECommand.PFE_ES_INCREASE_TREATMENT_INTENSITY, 0));
                    } else {
                        pfe.currentESIntensity = intensity;
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(), CommandFactory.BLECommand.PFE_ES_INCREASE_TREATMENT_INTENSITY, 1));
                    }
                } else if (pfe.getCommandProvider().previousCmdUUID.equalsIgnoreCase("6466873B")) {
                    int intensity = Tool.uint(value[1]);
                    // This mirrors the increase check. With a current value of 4, only a reply of
                    // 3 counts as success, and both branches store the reply.
                    if (intensity == pfe.currentESIntensity - 1) {
                        pfe.currentESIntensity = intensity;
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(), CommandFactory.BLECommand.PFE_ES_DECREASE_TREATMENT_INTENSITY, 0));
                    } else {
                        pfe.currentESIntensity = intensity;
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(), CommandFactory.BLECommand.PFE_ES_DECREASE_TREATMENT_INTENSITY, 1));
                    }
                } else if (pfe.getCommandProvider().previousCmdUUID.equalsIgnoreCase("6466873C")) {
                    int intensity = Tool.uint(value[1]);
                    // Cleaning succeeds only when the device reports 0. Otherwise status 1 is
                    // posted and the stored intensity is left as it was.
                    if (intensity == 0) {
                        pfe.currentESIntensity = 0;
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(), CommandFactory.BLECommand.PFE_ES_CLEAN_TREATMENT_INTENSITY, 0));
                    } else {
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(), CommandFactory.BLECommand.PFE_ES_CLEAN_TREATMENT_INTENSITY, 1));
                    }
                } else if (pfe.getCommandProvider().previousCmdUUID.equalsIgnoreCase("64668748")) {
                    // Only the byte 0x01 means suspended; any other value is read as running. The
                    // reported state is stored whether or not it matches shouldBeSuspended.
                    boolean suspended = value[1] == (byte) 0x01;
                    if (suspended == pfe.shouldBeSuspended) {
                        pfe.esTreatmentSuspension = suspended;
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(), CommandFactory.BLECommand.PFE_ES_SET_TREATMENT_SUSPENSION, 0));
                    } else {
                        pfe.esTreatmentSuspension = suspended;
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(), CommandFactory.BLECommand.PFE_ES_SET_TREATMENT_SUSPENSION, 1));
                    }
                } else if (pfe.getCommandProvider().previousCmdUUID.equalsIgnoreCase("6466873D")) {
                    int messageStatus = Tool.uint(value[1]);
                    // Standard ES programs are accepted from 1 to 7. A rejected value leaves
                    // currentESProgram unchanged.
                    if (messageStatus > 0 && messageStatus < 8) {
                        pfe.currentESProgram = messageStatus;
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(), CommandFactory.BLECommand.PFE_ES_SET_TREATMENT_PROGRAM, 0));
                    } else {
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(), CommandFactory.BLECommand.PFE_ES_SET_TREATMENT_PROGRAM, 1));
                    }
                } else if (pfe.getCommandProvider().previousCmdUUID.equalsIgnoreCase("64668745")) {
                    int messageStatus = Tool.uint(value[1]);
                    // Custom ES programs are 8 and 9. Unlike the standard programs, a rejection
                    // here resets currentESProgram to 0.
                    if (messageStatus == 8 || messageStatus == 9) {
                        pfe.currentESProgram = messageStatus;
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(), CommandFactory.BLECommand.PFE_ES_SET_CUSTOM_PROGRAM, 0));
                    } else {
                        pfe.currentESProgram = 0;
                        pfe.getBleCenter().postBLEEvent(new PFECommandStateEvent(pfe.getBleDevice().getAddress(), CommandFactory.BLECommand.PFE_ES_SET_CUSTOM_PROGRAM, 1));
                    }
                }
            }
        }

        // The check upper-cases the full 128-bit UUID string and tests whether it starts with
        // previousCmdUUID, so the stored id must be the UUID's leading hex digits. The read that
        // follows delivers the reply to onCharacteristicRead. A failed write triggers no read, and
        // so posts no command event.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Read back the written characteristic to get the device's answer
            if (status == BluetoothGatt.GATT_SUCCESS && pfe.getCommandProvider().previousCmdUUID != null)
                if (characteristic.getUuid().toString().toUpperCase(Locale.ROOT).startsWith(pfe.getCommandProvider().previousCmdUUID))
                    pfe.getBleConnection().readCharacteristic(pfe.getCommandProvider().previousCmdUUID);
        }

        // Notifications are routed only by value[0], whichever characteristic sent them, and each
        // fixed id is compared with its last two hex digits. For example, "64668735" matches a
        // first byte of 0x35.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            if ("64668735".endsWith(String.format("%02X", value[0]))) {
                // If the received message is a battery level value
                int currentPower = Tool.uint(value[1]);
                // Battery notifications carry the level in the second byte, in the same layout as
                // the battery read reply.
                pfe.getBleCenter().postBLEEvent(new PFEBatteryLevelEvent(pfe.getBleDevice().getAddress(), currentPower));
            } else if ("64668736".endsWith(String.format("%02X", value[0]))) {
                // The raw second byte is handed to phaseOf, which maps it to a waveform phase.
                pfe.getBleCenter().postBLEEvent(new PFEWaveformOutputPhaseEvent(pfe.getBleDevice().getAddress(), PFEWaveformOutputPhaseEvent.PFEWaveformOutputPhase.phaseOf(value[1])));
            } else if ("64668731".endsWith(String.format("%02X", value[0]))) {
                // Only 0x01 counts as connected. The flag is stored on pfe as well as posted.
                boolean isElectrodeConnected = value[1] == (byte) 0x01;
                pfe.electrodeConnected = isElectrodeConnected;
                pfe.getBleCenter().postBLEEvent(new PFEElectrodeConnectionStatusEvent(pfe.getBleDevice().getAddress(), isElectrodeConnected));
            } else if ("64668734".endsWith(String.format("%02X", value[0]))) {
                int timeLeft = Tool.uint(value[1]);
                // When no time is left, the stored intensity drops to 0, so a later increase reply
                // is checked against 0 + 1.
                if (timeLeft == 0) {
                    pfe.currentESIntensity = 0;
                }
                pfe.getBleCenter().postBLEEvent(new PFETreatmentTimeLeftEvent(pfe.getBleDevice().getAddress(), timeLeft));
            } else if ("64668747".endsWith(String.format("%02X", value[0]))) {
                // The most significant nibble represents the program phase and the less significant nibble represents
                // the number of the current phase
                int sequenceNumber = (value[1] & 0xFF) >> 4;
                // For example, 0x23 gives sequence 2 and phase 3. The 0xFF mask applied before the
                // shift stops a byte such as 0xA3 from sign-extending, so it yields sequence 10.
                int phaseNumber = value[1] & 0x0F;
                pfe.getBleCenter().postBLEEvent(new PFETreatmentPhaseEvent(pfe.getBleDevice().getAddress(), sequenceNumber, phaseNumber));
            } else if ("646687A4".endsWith(String.format("%02X", value[0]))) {
                // This notification uses three bytes: value[1] equal to 1 marks the Kegel
                // treatment as finished, and value[2] holds the time left before the next state.
                boolean finished = Tool.uint(value[1]) == 1;
                int remainingTimeBeforeNextState = Tool.uint(value[2]);
                pfe.getBleCenter().postBLEEvent(new KegelTreatmentStateEvent(pfe.getBleDevice().getAddress(), finished, remainingTimeBeforeNextState));
            }
        }
    };
}
