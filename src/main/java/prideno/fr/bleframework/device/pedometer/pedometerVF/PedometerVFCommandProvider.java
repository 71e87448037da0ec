/*
 * Sends commands to one pedometer device over its BLE connection. Every public method follows the
 * same path: it writes an info log line naming the device and the request, asks the shared
 * PedometerVF whether both the device and the connection are ready, and only then has
 * PedometerVFCommand build the payload and hands it to the connection's sendCommand. If either
 * check fails, the request is dropped with no exception, retry or return value, but the log line
 * has already been written. The only shared state is the pedometerVF reference. No ordering
 * between calls is checked here, so end-of-synchronisation or history requests can be sent without
 * any earlier start request.
 */
package prideno.fr.bleframework.device.pedometer.pedometerVF;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Date;

import prideno.fr.bleframework.command.PedometerVFCommand;
import prideno.fr.bleframework.common.DebugLog;
import prideno.fr.bleframework.data.MEDIA_RESOURCE;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFAlarm;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFBindInfo;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFHRInterval;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFHRMode;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFMetric;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFNotificationCenter;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFSedentaryAlarm;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFSynchronisationConfig;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFTarget;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFUserProfile;

/**
 * Each method is void and sends its request without waiting. The get methods therefore only ask
 * the device for a value, and whatever the device answers has to be read somewhere other than the
 * return value.
 */
public class PedometerVFCommandProvider {

    /**
     * This is the device whose name, address, readiness flags and connection every method reads at
     * call time. It is public and not final, so if another object is assigned here, every later
     * command goes to that device.
     */
    public PedometerVF pedometerVF;

    /**
     * The constructor is package-private, so only code in this package can create a provider. It
     * does no null check, and a null device shows up as a NullPointerException on the first
     * command.
     */
    PedometerVFCommandProvider(PedometerVF pedometerVF) {
        this.pedometerVF = pedometerVF;
    }

    /**
     * Command used to bind the framework manager to the device.
     */
    public void bind(PedometerVFBindInfo bindInfo) {
        // The log line is built before the readiness check, so it is written even when nothing is
        // sent. Because it calls bindInfo.toString(), a null bindInfo throws a
        // NullPointerException here, before the check, even if the device is not connected.
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") bind " + bindInfo.toString());
        // With && the connection check runs only when the device reports ready. Both must be true
        // for anything to be written. Otherwise the method returns quietly, and callers cannot
        // tell a dropped command from a sent one.
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // Every command writes with WRITE_TYPE_DEFAULT. The UUID is "0AF6" for all commands
            // except the synchronisation ones, which pass "0AF1". A new command should copy the
            // pair used by the group it belongs to.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.bindCommand(bindInfo), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF6");
        }
    }

    /**
     * Command used to get a Alarm(s).
     */
    public void getAlarm(int index) {
        // The index is written into the log as it is. This method does not check its range, and
        // any value, negative ones included, reaches the command builder.
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") get alarm " + index);
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // The index is passed unchanged, so its meaning and valid range are whatever
            // getAlarmCommand encodes.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.getAlarmCommand(index), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF6");
        }
    }

    /**
     * Command used to get Battery information.
     */
    public void getBatteryInfo() {
        // A no-argument request: the payload depends only on what getBatteryInfoCommand builds.
        // Nothing from this class is added to it.
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") get battery information");
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.getBatteryInfoCommand(), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF6");
        }
    }

    /**
     * Command used to get Device information.
     */
    public void getDeviceInfo() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") get device information");
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // Like the other get requests, this one only sends the query. The device information
            // comes back through a separate path and is not returned here.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.getDeviceInfoCommand(), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF6");
        }
    }

    /**
     * Command used to get Heart rate interval.
     */
    public void getHRInterval() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") get HR interval");
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // The request carries no arguments. To change the interval, use setHRInterval, which
            // sends a PedometerVFHRInterval object on the same identifier string.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.getHRIntervalCommand(), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF6");
        }
    }

    /**
     * Command used to get Heart rate mode.
     */
    public void getHRMode() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") get HR mode");
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // The read counterpart of setHRMode. Both go through the same readiness gate and
            // identifier string, so a get right after a set is sent in call order, assuming
            // sendCommand keeps that order.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.getHRModeCommand(), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF6");
        }
    }

    /**
     * Command used to get MAC adress.
     */
    public void getMAC() {
        // The log line already shows the address known to the BLE layer. This request asks the
        // device itself and goes out under the same conditions as the other queries.
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") get MAC");
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.getMACCommand(), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF6");
        }
    }

    /**
     * Command used to get Metric type.
     */
    public void getMetric() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") get metric");
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // Paired with setMetric. The two methods differ only in the builder call and in
            // whether a PedometerVFMetric is logged and passed.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.getMetricCommand(), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF6");
        }
    }

    /**
     * Command used to get Notification menu on watch.
     */
    public void getNotificationCenter() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") get notification center");
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // Reads the notification menu settings that setNotificationCenter writes. No local
            // copy of either value is kept in this class.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.getNotificationCenterCommand(), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF6");
        }
    }

    /**
     * Command used to get Sedentary Alarm.
     */
    public void getSedentaryAlarm() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") get sedentary alarm");
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // The builder method's name is spelled getSeDentaryAlarmCommand, unlike the setter's
            // setSedentaryAlarmCommand. A rename has to match each spelling separately.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.getSeDentaryAlarmCommand(), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF6");
        }
    }

    /**
     * Command used to get MCU Serial number.
     */
    public void getSerialNumber() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") get serial number");
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // A plain query with no arguments. It goes through the same gate and identifier string
            // as the other get requests.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.getSerialNumberCommand(), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF6");
        }
    }

    /**
     * Command used to get MCU Supporting Function.
     */
    public void getSupportFunction() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") get support function");
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // Sends the request for the device's supported functions. This class sends every
            // command no matter what the answer is, because it never reads or stores that answer.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.getSupportFunctionCommand(), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF6");
        }
    }

    /**
     * Command used to get system clock.
     */
    public void getSystemClock() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") get system clock");
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // The read counterpart of setSystemClock. No time value is built or logged for the
            // request itself.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.getSystemClockCommand(), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF6");
        }
    }

    /**
     * Command used to get User Target.
     */
    public void getTarget() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") get target");
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // Reads the target that setTarget writes. The request carries no payload from the
            // caller.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.getTargetCommand(), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF6");
        }
    }

    /**
     * Command used to get User Profile.
     */
    public void getUserProfile() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") get user profile");
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // Paired with setUserProfile. Only the request goes out here; the profile is not
            // returned.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.getUserProfileCommand(), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF6");
        }
    }

    /**
     * Command used to reset MCU.
     */
    public void reset() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") reset");
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // Only the reset command is sent. This class clears no local state, and the
            // pedometerVF reference stays as it was.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.reset(), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF6");
        }
    }

    /**
     * Command used to Send notification for PHONE App.
     */
    public void sendCallNotification(String number, String contactName) {
        // String concatenation prints a null number or contactName as "null" without throwing. The
        // log shows contactName before number, the reverse of the parameter order.
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") send call notification " + contactName + "/" + number);
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // The arguments go to the builder in parameter order, number then contactName.
            // Swapping them at the call site compiles, because both are Strings, but sends the
            // wrong fields.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.sendCallNotificationCommand(number, contactName), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF6");
        }
    }

    /**
     * Command used to Send notification for Message App.
     */
    public void sendMessageNotification(MEDIA_RESOURCE app, String address, String text, String contactName) {
        // app.toString() throws a NullPointerException for a null app before the readiness check.
        // The three strings print as "null" if absent. The full message text and contact go into
        // the info log.
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") send message notification " + contactName + "/" + address + "/" + text + " " + app.toString());
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // The builder gets the same order as this method's parameters: app, address, text,
            // contactName. The three Strings can be swapped at a call site without a compile
            // error.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.sendMessageNotificationCommand(app, address, text, contactName), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF6");
        }
    }

    /**
     * Command used to Set Alarm.
     */
    public void setAlarm(PedometerVFAlarm alarm) {
        // A null alarm throws in this log line, through alarm.toString(), before the readiness
        // check. The alarm object is passed whole to setAlarmCommand, which decides how it is
        // encoded.
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") set alarm " + alarm.toString());
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.setAlarmCommand(alarm), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF6");
        }
    }

    /**
     * Command used to finish synchronisation activity data.
     */
    public void setEndSynchronisatio(PedometerVFSynchronisationConfig synchronisationConfig) {
        // The log labels this request "end synchronisation". As in every setter here,
        // synchronisationConfig.toString() throws on null before anything is checked.
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") end synchronisation " + synchronisationConfig.toString());
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // It takes the same PedometerVFSynchronisationConfig type as setStartSynchronisation,
            // but nothing here checks that a start was sent first or that both calls used the same
            // config.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.setEndSynchronisationCommand(synchronisationConfig), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF1");
        }
    }

    /**
     * Command used to enable/disable the find phone function.
     */
    public void setFindPhoneCommand(boolean enabled) {
        // The boolean is logged as true or false and passed unchanged. Enabling and disabling go
        // through the same command builder.
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") set find phone " + enabled);
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.setFindPhoneCommand(enabled), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF6");
        }
    }

    /**
     * Command used to Set Heart rate interval.
     */
    public void setHRInterval(PedometerVFHRInterval hrInterval) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") set HR interval " + hrInterval.toString());
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // The interval object is handed over as is. Any limits on its values come from
            // PedometerVFHRInterval or the builder, not from this method.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.setHRIntervalCommand(hrInterval), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF6");
        }
    }

    /**
     * Command used to Set Heart rate mode.
     */
    public void setHRMode(PedometerVFHRMode hrMode) {
        // A null hrMode fails in toString() during logging. A non-null one is sent only when both
        // readiness checks pass.
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") set HR mode " + hrMode.toString());
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.setHRModeCommand(hrMode), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF6");
        }
    }

    /**
     * Command used to Set Metric type.
     */
    public void setMetric(PedometerVFMetric metric) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") set metric " + metric.toString());
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // The metric object is passed unchanged to setMetricCommand. getMetric reads it back
            // from the device.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.setMetricCommand(metric), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF6");
        }
    }

    /**
     * Command used to Set Notification menu on watch.
     */
    public void setNotificationCenter(PedometerVFNotificationCenter notificationCenter) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") set notification center " + notificationCenter.toString());
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // The whole notification-center object is sent in one command. This method cannot
            // change a single entry on its own.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.setNotificationCenterCommand(notificationCenter), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF6");
        }
    }

    /**
     * Command used to enable/disable the phone anti lost function.
     */
    public void setPhoneAntiLostCommand(boolean enabled) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") set phone anti lost " + enabled);
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // Like setFindPhoneCommand, this sends the boolean through the same builder for both
            // states, so turning the function off is the same call with false.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.setPhoneAntiLostCommand(enabled), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF6");
        }
    }

    /**
     * Command used to Set Sedentary Alarm.
     */
    public void setSedentaryAlarm(PedometerVFSedentaryAlarm alarm) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") set sedentary alarm " + alarm.toString());
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // The sedentary alarm is passed whole to setSedentaryAlarmCommand. This method does no
            // validation of it.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.setSedentaryAlarmCommand(alarm), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF6");
        }
    }

    /**
     * Command used to start synchronisation with the MCU.
     */
    public void setStartSynchronisation(PedometerVFSynchronisationConfig synchronisationConfig) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") start synchronisation " + synchronisationConfig.toString());
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // Uses the same identifier string as the history and today synchronisation requests
            // and setEndSynchronisatio. Any new step in that flow should use it too.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.setStartSynchronisationCommand(synchronisationConfig), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF1");
        }
    }

    /**
     * Command used to Set system clock.
     */
    public void setSystemClock(long time) {
        // java.util.Date reads time as milliseconds since the epoch and prints it in the default
        // time zone. For example, System.currentTimeMillis() logs the current local time. The Date
        // is made only for this log line.
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") set system clock " + new Date(time).toString());
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // The raw long is passed unchanged. Any conversion from milliseconds into what the
            // device expects happens inside setSystemClockCommand.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.setSystemClockCommand(time), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF6");
        }
    }

    /**
     * Command used to Set User Target.
     */
    public void setTarget(PedometerVFTarget target) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") set target " + target.toString());
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // The target object goes to the builder unchanged. A null target has already thrown in
            // the log line above.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.setTargetCommand(target), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF6");
        }
    }

    /**
     * Command used to Set User Profile.
     */
    public void setUserProfile(PedometerVFUserProfile userProfile) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") set user profile " + userProfile.toString());
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // The profile is sent as one command built from the whole PedometerVFUserProfile
            // object. getUserProfile reads it back.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.setUserProfileCommand(userProfile), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF6");
        }
    }

    /**
     * Command used to enable/disable the wrist sensor with a delay.
     */
    public void setWristSensor(boolean enabled, long interval) {
        // interval is logged with the word "delay" and not converted, so its unit is whatever
        // setWristSensorCommand expects.
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") set wrist sensor " + enabled + " delay " + interval);
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.setWristSensorCommand(enabled, interval), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF6");
        }
    }

    /**
     * Command used to start realtime mode.
     */
    public void startRealTimeMode() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") start real time mode");
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // Sends only the start request, with no arguments. The real-time data that follows
            // arrives outside this method.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.startRealTimeModeCommand(), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF6");
        }
    }

    /**
     * Command used to specify to MCU read historical activity data.
     */
    public void synchronizeHistoryActivityData(byte type, int date) {
        // Unlike most methods, this log line leaves out both type and date, so two calls with
        // different arguments log the same text.
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") synchronize history activity data");
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // type and date are passed unchanged as a byte and an int. Their encoding is left to
            // synchronizeHistoryActivityDataCommand.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.synchronizeHistoryActivityDataCommand(type, date), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF1");
        }
    }

    /**
     * Command used to specify to MCU read historical HR data.
     */
    public void synchronizeHistoryHRData(byte type, int date) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") synchronize history HR data");
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // Same shape as the activity variant: the same argument types, gate and identifier
            // string. Only the builder differs.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.synchronizeHistoryHRDataCommand(type, date), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF1");
        }
    }

    /**
     * Command used to specify to MCU read sleep history data.
     */
    public void synchronizeHistorySleepData(byte type, int date) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") synchronize history sleep data");
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // The sleep-history request forwards type and date unchanged. Like the other
            // synchronisation requests, it is not checked against a prior setStartSynchronisation.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.synchronizeHistorySleepDataCommand(type, date), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF1");
        }
    }

    /**
     * Command used to specify to MCU read today activity data.
     */
    public void synchronizeTodayActivityData(byte type, int date) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") synchronize today activity data");
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // The today requests take the same (byte, int) arguments as the history ones. Only the
            // builder method decides what the date means for "today".
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.synchronizeTodayActivityDataCommand(type, date), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF1");
        }
    }

    /**
     * Command used to specify to MCU read today HR data.
     */
    public void synchronizeTodayHRData(byte type, int date) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") synchronize today HR data");
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // Forwards type and date to synchronizeTodayHRDataCommand. Neither value appears in
            // the log line above.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.synchronizeTodayHRDataCommand(type, date), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF1");
        }
    }

    /**
     * Command used to specify to MCU read sleep today data.
     */
    public void synchronizeTodaySleepData(byte type, int date) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") synchronize today sleep data");
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // This is the last of the six synchronisation requests that share the same identifier
            // string. Each one builds its own payload.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.synchronizeTodaySleepDataCommand(type, date), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF1");
        }
    }

    /**
     * Command used to inform MCU that Framework manager is unbinding with MCU.
     */
    public void unbind() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") unbind");
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // Sends the unbind command only. The readiness gate still applies, so when the
            // connection is not ready the device is never told, and this class keeps no flag
            // marking it unbound.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.unbindCommand(), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF6");
        }
    }

    /**
     * Command used to Update MCU firmware.
     */
    public void updateFirmware() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[PedometerVF:" + pedometerVF.getBleDevice().getName() + "](" + pedometerVF.getBleDevice().getAddress() + ") update FW");
        if (pedometerVF.isDeviceReady() && pedometerVF.isConnectionReady()) {
            // The builder receives no firmware data, so this request carries no image bytes. Any
            // transfer that follows is not handled by this class.
            pedometerVF.getBleConnection().sendCommand(PedometerVFCommand.updateFirmwareCommand(), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, "0AF6");
        }
    }
}
