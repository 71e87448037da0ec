/*
 * Drives one BLE ECG device. Each connect overload builds a BLEConnection that writes commands to
 * characteristic FF02 and listens on FF01 of service FF00, then registers it with the BLECenter.
 * Command methods send frames built by CommandFactory, and every reply comes back through the
 * shared bleConnectionCallback. That parser uses two mode flags to choose between real-time wave
 * frames, recorded wave data and short configuration replies, and it reports results to the
 * ECGGATTCallback set by the caller. startRealTimeMode, stopRealTimeMode and
 * getRecordWaveDataAtIndex set those flags before sending, so the flags already match a request
 * when its replies arrive.
 */
package prideno.fr.bleframework.device.ecg;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.command.ECGCommand;
import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEConnection;
import prideno.fr.bleframework.common.BLEConnectionCallback;
import prideno.fr.bleframework.common.DebugLog;
import prideno.fr.bleframework.common.GattPair;
import prideno.fr.bleframework.data.ecg.ECGExamData;
import prideno.fr.bleframework.data.ecg.ECGRealTimeData;
import prideno.fr.bleframework.device.DeviceFactory;
import prideno.fr.bleframework.device.GenericDevice;
import prideno.fr.bleframework.tool.Tool;

public class ECG extends GenericDevice {

    /**
     * Short UUID strings handed to GattPair: FF02 is written with commands and FF01 delivers the
     * notifications parsed below.
     */
    private static final String ECG_SERVICE_UUID               = "FF00";
    private static final String ECG_CONTROL_CHARACTERISTIC_UUID = "FF02";// 设置通道
    private static final String ECG_INFO_CHARACTERISTIC_UUID    = "FF01";// 通知通道

    /**
     * Mode flags read by the notification parser, which tests real-time first; the shown mode
     * methods never leave both set.
     */
    private boolean realTimeWaveDataMode;
    private boolean recordWaveDataMode;

    /**
     * Receives every parsed result and is dereferenced without a null check, so it must be set
     * before notifications arrive.
     */
    private ECGGATTCallback    ecgGattCallback;
    /**
     * Exam record shared by the single-record reply and the wave transfer; callbacks receive
     * copy() results of it.
     */
    private ECGExamData        currentOperatedExamData;
    /**
     * Real-time frame under assembly: replaced by each prefixed packet and grown by later
     * fragments.
     */
    private ECGRealTimeData    currentOperatedRealTimeData;
    private BLEConnectionCallback bleConnectionCallback = new BLEConnectionCallback(){

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // Empty and one-byte notifications are ignored in every mode.
            if(value == null || value.length <= 1) return;
            if(realTimeWaveDataMode) {// 实时波形模式
                byte[] realTimeWaveDataModePrefix = ECGCommand.START_REAL_TIME_MODE_PREFIX;
                // A packet that starts with the three-byte real-time prefix opens a new frame; any
                // other packet is treated as a continuation fragment.
                if((value.length >= 3)
                        && (value[0] == realTimeWaveDataModePrefix[0])
                        && (value[1] == realTimeWaveDataModePrefix[1])
                        && (value[2] == realTimeWaveDataModePrefix[2])){// 前缀匹配
                    // Eight header bytes are required; a shorter prefixed packet is dropped and
                    // the previous frame stays current.
                    if(value.length < 8) return;
                    currentOperatedRealTimeData = new ECGRealTimeData();

                    // Heart rate is big-endian in bytes 6 and 7, combined as high * 256 + low
                    // through Tool.uint (results 0 and 72 give 72); both bytes -1 or both 0 mean
                    // no reading and give -1.
                    currentOperatedRealTimeData.setHeartRate((((value[6] == -1) && (value[7] == -1))
                            || ((value[6] == 0) && (value[7] == 0)))
                            ? -1 : (Tool.uint(value[6]) * 256 + Tool.uint(value[7])));

                    // Everything from byte 8 onward is the first wave segment of the frame.
                    byte[] waveDataSegment = new byte[value.length - 8];
                    System.arraycopy(value, 8, waveDataSegment, 0, value.length - 8);
                    currentOperatedRealTimeData.setWaveData(waveDataSegment);
                }
                else{// 追加波形片段
                    // Fragments are ignored while no frame is open or once the frame has reached
                    // 52 bytes, so appends stop until the next prefixed packet.
                    if(currentOperatedRealTimeData == null
                            || currentOperatedRealTimeData.getWaveData() == null
                            || currentOperatedRealTimeData.getWaveData().length >= 52) return;
                    byte[] buffer = new byte[currentOperatedRealTimeData.getWaveData().length + value.length];
                    System.arraycopy(currentOperatedRealTimeData.getWaveData(), 0, buffer, 0, currentOperatedRealTimeData.getWaveData().length);
                    System.arraycopy(value, 0, buffer, currentOperatedRealTimeData.getWaveData().length, value.length);
                    currentOperatedRealTimeData.setWaveData(buffer);

                    // The callback fires only when the total lands exactly on 52, and then the
                    // frame is trimmed to its first 51 bytes. For example, 40 + 12 = 52 is
                    // delivered, but 48 + 12 = 60 skips the callback and, being over 52, blocks
                    // further appends.
                    if(currentOperatedRealTimeData.getWaveData().length == 52){
                        byte[] realData = new byte[51];
                        System.arraycopy(buffer, 0, realData, 0, realData.length);
                        currentOperatedRealTimeData.setWaveData(realData);

                        // 回调
                        ecgGattCallback.onGetRealTimeData(currentOperatedRealTimeData.copy());
                    }
                }
            }
            else if(recordWaveDataMode){// 历史记录波形模式
                // Same prefix test as above, using the record-wave prefix.
                byte[] recordWaveDataModePrefix = ECGCommand.GET_RECORD_WAVE_DATA_PREFIX;
                if((value.length >= 3)
                        && (value[0] == recordWaveDataModePrefix[0])
                        && (value[1] == recordWaveDataModePrefix[1])
                        && (value[2] == recordWaveDataModePrefix[2])){// 前缀匹配
                    // Five header bytes precede the wave data; a shorter prefixed packet is
                    // dropped.
                    if(value.length < 5) return;
                    // A prefixed packet restarts accumulation and discards whatever earlier
                    // fragments stored.
                    currentOperatedExamData = new ECGExamData();

                    byte[] waveDataSegment = new byte[value.length - 5];
                    System.arraycopy(value, 5, waveDataSegment, 0, waveDataSegment.length);
                    currentOperatedExamData.setWaveData(waveDataSegment);

                    // 回调
                    ecgGattCallback.onGetRecordWaveDataSegment(waveDataSegment);
                }
                else{// 追加波形片段
                    // Continuations need an exam object with wave data, which
                    // getRecordWaveDataAtIndex or a prefixed packet provides.
                    if(currentOperatedExamData == null || currentOperatedExamData.getWaveData() == null) return;
                    // 11250 bytes is the completion threshold. The fragment that reaches or
                    // crosses it ends record mode, so later notifications go to the configuration
                    // parser.
                    if((currentOperatedExamData.getWaveData().length + value.length) >= 11250){
                        recordWaveDataMode = false;// 接收完毕
                        // A 15-byte final fragment is kept whole; for example, 11235 + 15 = 11250
                        // bytes are stored.
                        if(value.length == 15){
                            byte[] buffer = new byte[value.length + currentOperatedExamData.getWaveData().length];
                            System.arraycopy(currentOperatedExamData.getWaveData(), 0, buffer, 0, currentOperatedExamData.getWaveData().length);
                            System.arraycopy(value, 0, buffer, currentOperatedExamData.getWaveData().length, value.length);
                            currentOperatedExamData.setWaveData(buffer);

                            // 回调
                            ecgGattCallback.onGetRecordWaveData(currentOperatedExamData.copy());
                            // As in the other branches, this segment callback receives just the
                            // last fragment.
                            ecgGattCallback.onGetRecordWaveDataSegment(value);
                        }
                        else {
                            byte[] buffer = new byte[value.length + currentOperatedExamData.getWaveData().length];
                            System.arraycopy(currentOperatedExamData.getWaveData(), 0, buffer, 0, currentOperatedExamData.getWaveData().length);
                            System.arraycopy(value, 0, buffer, currentOperatedExamData.getWaveData().length, value.length);
                            // Any other final fragment loses its last byte; for example, 11240 +
                            // 12 = 11252 leaves 11251 stored bytes.
                            byte[] realData = new byte[buffer.length - 1];
                            System.arraycopy(buffer, 0, realData, 0, realData.length);
                            currentOperatedExamData.setWaveData(realData);

                            // 回调
                            ecgGattCallback.onGetRecordWaveData(currentOperatedExamData.copy());

                            // The segment callback drops that same trailing byte, so the sizes of
                            // all reported segments add up to the stored record.
                            byte[] waveDataSegment = new byte[value.length - 1];
                            System.arraycopy(value, 0, waveDataSegment, 0, waveDataSegment.length);
                            // 回调
                            ecgGattCallback.onGetRecordWaveDataSegment(waveDataSegment);
                        }
                    }
                    else{
                        // Below the threshold the fragment is appended whole and reported as a
                        // segment.
                        byte[] buffer = new byte[value.length + currentOperatedExamData.getWaveData().length];
                        System.arraycopy(currentOperatedExamData.getWaveData(), 0, buffer, 0, currentOperatedExamData.getWaveData().length);
                        System.arraycopy(value, 0, buffer, currentOperatedExamData.getWaveData().length, value.length);
                        currentOperatedExamData.setWaveData(buffer);

                        // 回调
                        ecgGattCallback.onGetRecordWaveDataSegment(value);
                    }
                }
            }
            else{// 正常配置模式
                // Configuration replies are told apart by exact length plus the three-byte prefix;
                // a reply that matches none of them is dropped silently.
                byte[] getRecordNumberPrefix = ECGCommand.GET_RECORD_NUMBER_PREFIX;
                if((value.length == 7)
                        && (value[0] == getRecordNumberPrefix[0])
                        && (value[1] == getRecordNumberPrefix[1])
                        && (value[2] == getRecordNumberPrefix[2])){// 前缀匹配
                    // The record count is taken from byte 5 of the seven-byte reply.
                    ecgGattCallback.onGetRecordNumber(Tool.uint(value[5]));
                }
                else{// 响应单个记录
                    byte[] getRecordPrefix = ECGCommand.GET_RECORD_PREFIX;
                    if((value.length == 18)
                            && (value[0] == getRecordPrefix[0])
                            && (value[1] == getRecordPrefix[1])
                            && (value[2] == getRecordPrefix[2])){// 前缀匹配
                        // An 18-byte summary starts a fresh exam object, without wave data.
                        currentOperatedExamData = new ECGExamData();

                        // 时间戳
                        Calendar calendar = Calendar.getInstance(Locale.getDefault());
                        // Bytes 5 to 10 hold day, month, year counted from 2000, then second,
                        // minute and hour, read in the default time zone.
                        calendar.set(Calendar.YEAR, 2000 + Tool.uint(value[7]));
                        // Calendar months are zero-based, so device month 1 becomes JANUARY (0).
                        calendar.set(Calendar.MONTH, Tool.uint(value[6]) - 1);
                        calendar.set(Calendar.DAY_OF_MONTH, Tool.uint(value[5]));
                        calendar.set(Calendar.HOUR_OF_DAY, Tool.uint(value[10]));
                        calendar.set(Calendar.MINUTE, Tool.uint(value[9]));
                        calendar.set(Calendar.SECOND, Tool.uint(value[8]));
                        // Clearing milliseconds stops the timestamp from carrying the current
                        // time's millisecond part. The heart rate set next is little-endian, with
                        // byte 15 low and byte 16 high, and it has no -1 sentinel, unlike the
                        // real-time header.
                        calendar.set(Calendar.MILLISECOND, 0);
                        currentOperatedExamData.setTimestamp(calendar.getTimeInMillis());
                        // 心率
                        currentOperatedExamData.setHeartRate(Tool.uint(value[15]) + Tool.uint(value[16]) * 256);

                        // 回调
                        ecgGattCallback.onGetRecord(currentOperatedExamData.copy());

                        // Logs the raw fields at error level, printing the month already reduced
                        // by one.
                        Log.e("TAG", "raw data: " + Tool.uint(value[10]) + "h" + Tool.uint(value[9]) + "m" + Tool.uint(value[8]) + "s " + Tool.uint(value[5]) + "/" + (Tool.uint(value[6]) - 1) + "/" + (Tool.uint(value[7]) + 2000));
                    }
                    else{// 设置日期、时间回应
                        byte[] setDatePrefix = ECGCommand.SET_DATE_PREFIX;
                        byte[] setTimePrefix = ECGCommand.SET_TIME_PREFIX;
                        if((value.length == 10)
                                && (value[0] == setDatePrefix[0])
                                && (value[1] == setDatePrefix[1])
                                && (value[2] == setDatePrefix[2])){// 前缀匹配
                            // Byte 8 of the ten-byte reply is the status; zero means success.
                            boolean success = value[8] == 0;

                            // 回调
                            ecgGattCallback.onSetDate(success);
                        }
                        else if((value.length == 10)
                                && (value[0] == setTimePrefix[0])
                                && (value[1] == setTimePrefix[1])
                                && (value[2] == setTimePrefix[2])){// 前缀匹配
                            // Same layout as the date reply, told apart only by its prefix.
                            boolean success = value[8] == 0;

                            // 回调
                            ecgGattCallback.onSetTime(success);
                        }
                    }
                }
            }
        }
    };

    /**
     * No connection is created here; a connect overload must run before any command method,
     * because each of them uses getBleConnection().
     */
    public ECG(Context context, BLECenter bleCenter, BluetoothDevice bleDevice){
        super(context, bleCenter, bleDevice);
    }

    /**
     * All three overloads wire the same write and notify pairs and the same parser. They differ
     * only in the autoConnect and runOnUIThread builder settings, which this one leaves at the
     * builder's defaults.
     */
    @Override
    public void connect() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + getBleDevice().getName());
        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(ECG_SERVICE_UUID, ECG_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(ECG_SERVICE_UUID, ECG_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(bleConnectionCallback)
                .build());
        // The newly built connection is stored first and then registered, so each call replaces
        // the connection the command methods use.
        getBleCenter().registerBLEConnection(getBleConnection());
    }

    @Override
    public void connect(boolean autoConnect) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + getBleDevice().getName());
        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(ECG_SERVICE_UUID, ECG_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(ECG_SERVICE_UUID, ECG_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(bleConnectionCallback)
                .autoConnect(autoConnect)
                .build());
        getBleCenter().registerBLEConnection(getBleConnection());
    }

    @Override
    public void connect(boolean runOnUiThread, boolean autoConnect) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + getBleDevice().getName());
        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(ECG_SERVICE_UUID, ECG_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(ECG_SERVICE_UUID, ECG_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(bleConnectionCallback)
                .runOnUIThread(runOnUiThread)
                .autoConnect(autoConnect)
                .build());
        getBleCenter().registerBLEConnection(getBleConnection());
    }

    /**
     * The index goes under key UNIT, as in the other record commands. The parser has no branch for
     * a delete reply, so nothing reports the outcome.
     */
    public void deleteRecordAtIndex(int index) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[ECG:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") delete record at index:" + index);
        HashMap<String, Object> args = new HashMap<>();
        args.put("UNIT", index);
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.ECG_DELETE_RECORD, args), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    }

    public void emptyOperation() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[ECG:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") empty operation");
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.ECG_EMPTY_OPERATION, null), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    }

    public void getDeviceInfo() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[ECG:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") get device info");
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.ECG_GET_DEVICE_INFO, null), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    }

    public ECGGATTCallback getEcgGattCallback() {
        return ecgGattCallback;
    }

    /**
     * The answer is the 18-byte summary, delivered through onGetRecord only while neither wave
     * mode is active.
     */
    public void getRecordAtIndex(int index) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[ECG:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") get record at index:" + index);
        HashMap<String, Object> args = new HashMap<>();
        args.put("UNIT", index);
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.ECG_GET_RECORD, args), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    }

    /**
     * The answer is the seven-byte reply reported by onGetRecordNumber, parsed only while neither
     * wave mode is active.
     */
    public void getRecordNumber() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[ECG:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") get record number");
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.ECG_GET_RECORD_NUMBER, null), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    }

    public void getRecordWaveDataAtIndex(int index) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[ECG:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") get record wave data at index:" + index);
        // Flags change before the request so the first wave packet is parsed as record data;
        // real-time is cleared because the parser would test it first.
        recordWaveDataMode = true;
        realTimeWaveDataMode = false;
        // A fresh object lets continuation fragments be appended even if the prefixed packet never
        // arrives.
        currentOperatedExamData = new ECGExamData();
        HashMap<String, Object> args = new HashMap<>();
        args.put("UNIT", index);
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.ECG_GET_RECORD_WAVE_DATA, args), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    }

    @Override
    public String displayName() {
        return "MyECG";
    }

    @Override
    public String displayType() {
        return "ECG";
    }

    @Override
    public int getType() {
        return DeviceFactory.Device.ECG.getType();
    }

    /**
     * Values are passed to CommandFactory unchanged under YEAR, MONTH and DAY; the outcome comes
     * back through onSetDate.
     */
    public void setDate(int year, int month, int day) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[ECG:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") set date");
        HashMap<String, Object> args = new HashMap<>();
        args.put("YEAR", year);
        args.put("MONTH", month);
        args.put("DAY", day);
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.ECG_SET_DATE, args), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    }

    public void setEcgGattCallback(ECGGATTCallback ecgGattCallback) {
        this.ecgGattCallback = ecgGattCallback;
    }

    /**
     * Values are passed unchanged under HOUR, MINUTE and SECOND; the outcome comes back through
     * onSetTime.
     */
    public void setTime(int hour, int minute, int second) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[ECG:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") set time");
        HashMap<String, Object> args = new HashMap<>();
        args.put("HOUR", hour);
        args.put("MINUTE", minute);
        args.put("SECOND", second);
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.ECG_SET_TIME, args), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    }

    public void startRealTimeMode() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[ECG:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") start real time mode");
        // Flags flip before sending so the first streamed packet is already parsed as real-time,
        // and record mode is cleared so an unfinished transfer doesn't resume.
        realTimeWaveDataMode = true;
        recordWaveDataMode = false;
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.ECG_START_REAL_TIME_MODE, null), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    }

    public void stopRealTimeMode() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[ECG:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") stop real time mode");
        // The flag is cleared before the stop command is sent, so frames still in flight fall
        // through to the configuration parser, which drops them unless they match a reply shape.
        realTimeWaveDataMode = false;
        getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.ECG_STOP_REAL_TIME_MODE, null), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    }
}
