/*
 * Parses reply packets from a measuring device and turns them into parseDataListener callbacks.
 * The caller sets the expected reply with setStatus and then passes each received packet to
 * parseData. After the length, trailer and checksum checks, a few packet kinds are handled in any
 * state, and the rest are matched against the current MeasureStatus. Many handled replies put
 * status back to Idle and raise parseDataStep, a progress counter that stops repeated packets from
 * firing the same event twice. Results are posted as Messages to ProcHandler, which unpacks the
 * Bundle and calls the matching listener method on the handler's thread.
 */
package com.velveria.tdlink.audiodecodelibrary;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.velveria.tdlink.audiodecodelibrary.util.ByteUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * parseData, setStatus and reInit read and write the same unsynchronized fields, so calls made
 * from several threads need ordering from outside this class.
 */
public class AudioVelveriaCmdProc {
    // 定义用来回调用的interface
    public interface parseDataListener {
        /**
         * errorCode is 40 for the strip-removal and cmd 33 error paths in parseData, or the
         * packet's first parameter byte for a cmd 46 reply handled in the QueryError state.
         */
        void OnError(List<Byte> data, int errorCode);

        /**
         * isFirstBy2Byte is true for a cmd 33 packet with third parameter 65 seen in Idle, and
         * false for a cmd 66 packet with first parameter 0 seen in Idle.
         */
        void OnStripInsert(List<Byte> data, boolean isFirstBy2Byte);

        void OnStripType(List<Byte> data);

        /**
         * Called from the Idle state, where waitingTesting is always passed as true.
         */
        void OnStripPullOut(List<Byte> data, boolean waitingTesting);

        /**
         * Called from the PullOutStrip state for cmd 33 packets whose third parameter is 1 or 4.
         */
        void OnStripPullOut(List<Byte> data);

        void OnResultAvailable(List<Byte> data);

        void OnCodeCard(List<Byte> data);

        void OnCodeCardRemove(List<Byte> data);

        void OnBgmWakeUp(List<Byte> data);

        /**
         * temperature is the first two parameter bytes read little-endian and divided by 10;
         * humidity is the last two bytes read little-endian.
         */
        void OnReadTemperatureValue(List<Byte> data, float temperature, int humidity);

        /**
         * value is a little-endian 16-bit number from the first two parameter bytes; type is the
         * remapped code taken from the fourth byte.
         */
        void OnReadValue(List<Byte> data, int value, int type); // 取得量測結果與量測類型

        /**
         * Carries no packet; it fires when a cmd 38 reply has repeated past the limit tracked in
         * lastMeasureValueMap.
         */
        void OnReadValueTimeout(); // 取得量測逾時

        void OnBgmMeasuring(List<Byte> data);

        void OnSleep(List<Byte> data);

        void OnClear(List<Byte> data);

        void OnReset(List<Byte> data);

        /**
         * code1 is the second and first parameter bytes as four hex digits, code2 is the third
         * byte in decimal, and majorVer is the fourth byte unchanged.
         */
        void OnProjectCode(List<Byte> data, String code1, String code2, int majorVer); // BGM 项目代码

        /**
         * serialNumber holds eight hex digits built from the four parameter bytes in reverse
         * order.
         */
        void OnSerialNumber1(List<Byte> data, String serialNumber);

        /**
         * serialNumber holds the first half followed by eight more hex digits, sixteen in all.
         */
        void OnSerialNumber2(List<Byte> data, String serialNumber);

        void OnFWVersion(List<Byte> data); // 回傳 BGM韌體版本資訊

        void OnBpMeasureTime(List<Byte> data);

        void OnBpMeasureResult(List<Byte> data);
    }

    // Message Code
    private final int MESSAGE_ON_ERROR = 0;
    /**
     * Each code selects one listener call in ProcHandler; the two STRIP_INSERT codes both reach
     * OnStripInsert with a different flag, and the two STRIP_PULL_OUT codes reach the two
     * OnStripPullOut overloads.
     */
    private final int MESSAGE_ON_STRIP_INSERT = 1;
    private final int MESSAGE_ON_STRIP_INSERT2 = 2;
    private final int MESSAGE_ON_STRIP_TYPE = 3;
    private final int MESSAGE_ON_STRIP_PULL_OUT = 4;
    private final int MESSAGE_ON_RESULT_AVAILABLE = 5;
    private final int MESSAGE_ON_CODE_CARD = 6;
    private final int MESSAGE_ON_BGM_WAKEUP = 7;
    private final int MESSAGE_ON_READ_TEMPERATURE_VALUE = 8;
    private final int MESSAGE_ON_READ_VALUE = 9;
    private final int MESSAGE_ON_READ_VALUE_TIMEOUT = 10;
    private final int MESSAGE_ON_BGM_MEASURING = 11;
    private final int MESSAGE_ON_SLEEP = 12;
    private final int MESSAGE_ON_CLEAR = 13;
    private final int MESSAGE_ON_RESET = 14;
    private final int MESSAGE_ON_PROJECT_CODE = 15;
    private final int MESSAGE_ON_SERIAL_NUMBER1 = 16;
    private final int MESSAGE_ON_SERIAL_NUMBER2 = 17;
    private final int MESSAGE_ON_FV_VERSION = 18;
    private final int MESSAGE_ON_STRIP_PULL_OUT2 = 19;
    private final int MESSAGE_ON_CODE_CARD_REMOVE = 20;
    private final int MESSAGE_ON_BP_MEASURE_TIME = 21;
    private final int MESSAGE_ON_BP_MEASURE_RESULT = 22;

    // parameters
    private final String MESSAGE_PARAM_LIST = "MESSAGE_PARAM_LIST";
    /**
     * handleMessage reads every one of these keys for every message; a key the sender did not set
     * yields the Bundle default of false, 0, 0.0f or null.
     */
    private final String MESSAGE_PARAM_BOOL1 = "MESSAGE_PARAM_BOOL1";
    private final String MESSAGE_PARAM_FLOAT1 = "MESSAGE_PARAM_FLOAT1";
    private final String MESSAGE_PARAM_INT1 = "MESSAGE_PARAM_INT1";
    private final String MESSAGE_PARAM_INT2 = "MESSAGE_PARAM_INT2";
    private final String MESSAGE_PARAM_STR1 = "MESSAGE_PARAM_STR1";
    private final String MESSAGE_PARAM_STR2 = "MESSAGE_PARAM_STR2";

    /**
     * Only invoked from ProcHandler, never directly from parseData.
     */
    private parseDataListener mListener;
    /**
     * Assigned only on the read-value timeout branch; all checks that add an offset to it take
     * effect only once it exceeds 13.
     */
    private int lastCmd26Idx;
    /**
     * GetSerialNumber2 appends to whatever the GetSerialNumber1 reply stored, so the two requests
     * must be made in that order.
     */
    private String serialNo;
    /**
     * Set by the caller to the expected reply; parseData overwrites it, often back to Idle.
     */
    private MeasureStatus status;
    private ProcHandler procHandler;
    /**
     * Thresholds used: 1 firmware, 2 and 3 serial halves, 4 project code, 5 pull-out, 6 and 7
     * strip type, 8 and 9 strip insert, 10 temperature, 11 and 12 measuring, 13 result, 14 and up
     * readings, 99 error.
     */
    private int parseDataStep; // 封包解析進度
    /**
     * Key is rawData.toString() of a cmd 38 reply; value is how many times that reply has
     * repeated.
     */
    private Map<String, Integer> lastMeasureValueMap;

    /**
     * Starts in FWVersion; ProcHandler is created here, so it binds to the constructing thread's
     * Looper and that thread must have one.
     */
    public AudioVelveriaCmdProc(parseDataListener listener) {
        mListener = listener;
        status = MeasureStatus.FWVersion;
        procHandler = new ProcHandler();
        parseDataStep = 0;
        lastMeasureValueMap = new HashMap<String, Integer>();
    }

    public MeasureStatus getStatus() {
        return status;
    }

    /**
     * Must be called before each request so that parseData's state switch looks for the matching
     * reply.
     */
    public void setStatus(MeasureStatus value) {
        status = value;
    }

    /**
     * 取得列管資料計數的最小值, 無資料時回傳0
     */
    private int getMinMapCnt() {
        // An empty map counts as 0, which lets the next cmd 38 reply be processed.
        if (lastMeasureValueMap.isEmpty()) {
            return 0;
        } else {
            // Starts at 99, so counts at or above 99 come back as 99; for example {A:0, B:2} gives
            // 0.
            int min = 99;
            for (int i : lastMeasureValueMap.values())
                if (i < min)
                    min = i;
            return min;
        }
    }

    /**
     * Used only for the timeout event, whose handler reads nothing from the empty Bundle.
     */
    private void sendMsg(int messageCode) {
        Message msg = procHandler.obtainMessage(messageCode);
        procHandler.sendMessage(msg);
    }

    /**
     * Used only for temperature readings: a float temperature, an int humidity and the packet.
     */
    private void sendMsg(int messageCode, String paramName, float paramVal, String paramName2, int paramVal2, String paramName3, List<Byte> paramVal3) {
        Message msg = procHandler.obtainMessage(messageCode);
        Bundle bundle = new Bundle();
        bundle.putFloat(paramName, paramVal);
        bundle.putInt(paramName2, paramVal2);
        // The List must also implement Serializable, such as ArrayList, or this cast throws
        // ClassCastException.
        bundle.putSerializable(paramName3, (Serializable) paramVal3);
        msg.setData(bundle);
        procHandler.sendMessage(msg);
    }

    /**
     * Used for read values, with the value under INT1 and the mapped type under INT2.
     */
    private void sendMsg(int messageCode, String paramName, int paramVal, String paramName2, int paramVal2, String paramName3, List<Byte> paramVal3) {
        Message msg = procHandler.obtainMessage(messageCode);
        Bundle bundle = new Bundle();
        bundle.putInt(paramName, paramVal);
        bundle.putInt(paramName2, paramVal2);
        bundle.putSerializable(paramName3, (Serializable) paramVal3);
        msg.setData(bundle);
        procHandler.sendMessage(msg);
    }

    /**
     * Used for errors, with the error code under INT1.
     */
    private void sendMsg(int messageCode, String paramName, int paramVal, String paramName2, List<Byte> paramVal2) {
        Message msg = procHandler.obtainMessage(messageCode);
        Bundle bundle = new Bundle();
        bundle.putInt(paramName, paramVal);
        bundle.putSerializable(paramName2, (Serializable) paramVal2);
        msg.setData(bundle);
        procHandler.sendMessage(msg);
    }

    /**
     * Used for the project code: two strings, the fourth parameter byte as an int, and the packet.
     */
    private void sendMsg(int messageCode, String paramName, String paramVal, String paramName2, String paramVal2, String paramName3, int paramVal3, String paramName4, List<Byte> paramVal4) {
        Message msg = procHandler.obtainMessage(messageCode);
        Bundle bundle = new Bundle();
        bundle.putString(paramName, paramVal);
        bundle.putString(paramName2, paramVal2);
        bundle.putInt(paramName3, paramVal3);
        bundle.putSerializable(paramName4, (Serializable) paramVal4);
        msg.setData(bundle);
        procHandler.sendMessage(msg);
    }

    /**
     * Used for both serial-number halves.
     */
    private void sendMsg(int messageCode, String paramName, String paramVal, String paramName2, List<Byte> paramVal2) {
        Message msg = procHandler.obtainMessage(messageCode);
        Bundle bundle = new Bundle();
        bundle.putString(paramName, paramVal);
        bundle.putSerializable(paramName2, (Serializable) paramVal2);
        msg.setData(bundle);
        procHandler.sendMessage(msg);
    }

    private void sendMsg(int messageCode, String paramName, List<Byte> paramVal) {
        Message msg = procHandler.obtainMessage(messageCode);
        Bundle bundle = new Bundle();
        bundle.putSerializable(paramName, (Serializable) paramVal);
        msg.setData(bundle);
        procHandler.sendMessage(msg);
    }

    /**
     * Used only for the Idle-state pull-out event, with the flag under BOOL1.
     */
    private void sendMsg(int messageCode, String paramName, boolean paramVal, String paramName2, List<Byte> paramVal2) {
        Message msg = procHandler.obtainMessage(messageCode);
        Bundle bundle = new Bundle();
        bundle.putBoolean(paramName, paramVal);
        bundle.putSerializable(paramName2, (Serializable) paramVal2);
        msg.setData(bundle);
        procHandler.sendMessage(msg);
    }

    /**
     * 檢測資料是否合理，並做後續處理
     *
     * @param rawData 原始封包資料
     */
    public void parseData(List<Byte> rawData) {
        // Rejects packets shorter than 8 bytes, packets whose second-to-last byte is not 165, and
        // packets that fail the ByteUtils checksum; a rejected packet also forces status to Idle.
        if (rawData.size() < 8 || ByteUtils.byteToInt(rawData.get(rawData.size() - 2)) != 165 || !ByteUtils.confirmCheckSum(rawData)) {
            status = MeasureStatus.Idle;
            return;
        }
        // Byte 1 is the command and bytes 2 to 5 are its four parameters; both are read as
        // unsigned ints through ByteUtils.
        int cmd = ByteUtils.byteToInt(rawData.get(1));
        int parr1 = ByteUtils.byteToInt(rawData.get(2));
        int parr2 = ByteUtils.byteToInt(rawData.get(3));
        int parr3 = ByteUtils.byteToInt(rawData.get(4));
        int parr4 = ByteUtils.byteToInt(rawData.get(5));
        // A cmd 46 packet outside PullOutStrip switches to QueryError once, so the state switch
        // below reports it with the packet's first parameter as the error code; after step 99 it
        // goes to the current state's case instead.
        if (cmd == 46 && status != MeasureStatus.PullOutStrip && parseDataStep < 99) {
            parseDataStep = 99;
            status = MeasureStatus.QueryError;
        }
        // 監測在量測試紙時拔出試紙
        if (cmd == 33 & (parr3 & 96) == 0 & status == MeasureStatus.BgmMeasure) {
            // parr3 & 96 is zero for 0, 1, 3, 4 and 129 and non-zero for 65, 66 and 68, so a cmd
            // 33 packet without those bits during BgmMeasure counts as removal of the strip.
            status = MeasureStatus.PullOutStrip;
            sendMsg(MESSAGE_ON_ERROR, MESSAGE_PARAM_INT1, 40, MESSAGE_PARAM_LIST, rawData);
        } else if (cmd == 66 & parr1 == 44) {
            // Every cmd 66 packet with first parameter 44 ends in this branch even when this test
            // fails, so such packets never reach the state switch.
            if (lastCmd26Idx > 13 && parseDataStep < lastCmd26Idx + 1) {
                parseDataStep = lastCmd26Idx + 1;
                status = MeasureStatus.PullOutStrip;
                sendMsg(MESSAGE_ON_ERROR, MESSAGE_PARAM_INT1, 40, MESSAGE_PARAM_LIST, rawData);
            }
        } else if (cmd == 66 & parr1 == 0 && status == MeasureStatus.Idle && (parseDataStep == 99 || parseDataStep < 8)) {
            // Fires again only after step has gone back below 8 or reached the error value 99.
            parseDataStep = 8;
            sendMsg(MESSAGE_ON_STRIP_INSERT2, MESSAGE_PARAM_LIST, rawData);
        } else {
            // Each case below handles only the reply expected for that state; packets that match
            // no case leave status and step unchanged.
            switch (status) {
                case INIT:
                case Idle:
                    if (cmd == 33) {
                        // Third parameter 0, 1 or 3 reports removal; it repeats only after a read
                        // timeout, when step still equals lastCmd26Idx.
                        if (parr3 == 0 || parr3 == 1 || parr3 == 3) {
                            if (parseDataStep < 5 || (lastCmd26Idx > 13 && parseDataStep == lastCmd26Idx)) {
                                parseDataStep = 5;
                                sendMsg(MESSAGE_ON_STRIP_PULL_OUT, MESSAGE_PARAM_BOOL1, true, MESSAGE_PARAM_LIST, rawData);
                            }
                        } else if (parr3 == 4 || parr3 == 68) {
                            // Raised at most once until step is reset, since it moves step to 99.
                            if (parseDataStep < 99) {
                                parseDataStep = 99;
                                sendMsg(MESSAGE_ON_ERROR, MESSAGE_PARAM_INT1, 40, MESSAGE_PARAM_LIST, rawData);
                            }
                        } else if (parr3 == 65) {
                            if (parseDataStep < 9) {
                                parseDataStep = 9;
                                sendMsg(MESSAGE_ON_STRIP_INSERT, MESSAGE_PARAM_LIST, rawData);
                            }
                        } else if (parr3 == 66) {
                            if (parseDataStep < 13) {
                                parseDataStep = 13;
                                sendMsg(MESSAGE_ON_RESULT_AVAILABLE, MESSAGE_PARAM_LIST, rawData);
                            }
                        } else if (parr3 == 129) {
                            // Only active after a read timeout; it moves step two past
                            // lastCmd26Idx.
                            if (lastCmd26Idx > 13 && parseDataStep < lastCmd26Idx + 2) {
                                parseDataStep = lastCmd26Idx + 2;
                                sendMsg(MESSAGE_ON_CODE_CARD, MESSAGE_PARAM_LIST, rawData);
                            }
                        }
                    } else if (cmd == 44 && parseDataStep < 6) {
                        parseDataStep = 6;
                        sendMsg(MESSAGE_ON_STRIP_TYPE, MESSAGE_PARAM_LIST, rawData);
                    }
                    break;
                case FWVersion:
                    // The firmware reply keeps status FWVersion, so a following cmd 36 or cmd 66
                    // packet is still handled here.
                    if (cmd == 41) {
                        if (parseDataStep < 1) {
                            parseDataStep = 1;
                            sendMsg(MESSAGE_ON_FV_VERSION, MESSAGE_PARAM_LIST, rawData);
                        }
                    } else if (cmd == 66) {
                        parseDataStep = 0;
                        status = MeasureStatus.Idle;
                    } else if (cmd == 36 && parr1 == 38) {
                        // Unlike GetProjectCode, this path has no step check and needs first
                        // parameter 38 and second 48; with those bytes projectCode is "3026".
                        if (parr2 == 48) {
                            status = MeasureStatus.Idle;
                            String projectCode = String.format("%02x%02x", parr2, parr1);
                            String version = String.format("%d", parr3);
                            sendMsg(MESSAGE_ON_PROJECT_CODE, MESSAGE_PARAM_STR1, projectCode, MESSAGE_PARAM_STR2, version, MESSAGE_PARAM_INT1, parr4, MESSAGE_PARAM_LIST, rawData);
                        }
                    }
                    break;
                case GetSerialNumber1:
                    if (cmd == 39 && parseDataStep < 2) {
                        parseDataStep = 2;
                        status = MeasureStatus.Idle;
                        // Parameter bytes 0x12, 0x34, 0x56 and 0x78 give "78563412", so the byte
                        // order is reversed.
                        serialNo = String.format("%02x%02x%02x%02x", parr4, parr3, parr2, parr1);
                        sendMsg(MESSAGE_ON_SERIAL_NUMBER1, MESSAGE_PARAM_STR1, serialNo, MESSAGE_PARAM_LIST, rawData);
                    }
                    break;
                case GetSerialNumber2:
                    if (cmd == 40 && parseDataStep < 3) {
                        parseDataStep = 3;
                        status = MeasureStatus.Idle;
                        // Appends the second half to the first, giving a 16-digit string.
                        serialNo = serialNo + String.format("%02x%02x%02x%02x", parr4, parr3, parr2, parr1);
                        sendMsg(MESSAGE_ON_SERIAL_NUMBER2, MESSAGE_PARAM_STR1, serialNo, MESSAGE_PARAM_LIST, rawData);
                    }
                    break;
                case GetProjectCode:
                    if (cmd == 36) {//SPEC 0x24
                        if (parseDataStep < 4) {
                            parseDataStep = 4;
                            status = MeasureStatus.Idle;
                            String projectCode = String.format("%02x%02x", parr2, parr1);
                            String version = String.format("%d", parr3);
                            sendMsg(MESSAGE_ON_PROJECT_CODE, MESSAGE_PARAM_STR1, projectCode, MESSAGE_PARAM_STR2, version, MESSAGE_PARAM_INT1, parr4, MESSAGE_PARAM_LIST, rawData);
                        }
                    }
                    break;
                case BgmMeasure:
                    // First parameter 26 ends measuring and moves to Idle; first parameter 0, or
                    // 26 once step is already 12, reports measuring while staying in BgmMeasure if
                    // step is below 11.
                    if (cmd == 66 && (parr1 == 26 || parr1 == 0)) {
                        if (parr1 == 26 && parseDataStep < 12) {
                            parseDataStep = 12;
                            status = MeasureStatus.Idle;
                            sendMsg(MESSAGE_ON_BGM_MEASURING, MESSAGE_PARAM_LIST, rawData);
                        } else if (parseDataStep < 11) {
                            parseDataStep = 11;
                            sendMsg(MESSAGE_ON_BGM_MEASURING, MESSAGE_PARAM_LIST, rawData);
                        }
                    }
                    break;
                case CodeCard:
                    if (cmd == 33) {
                        // Only active after a read timeout; it moves step four past lastCmd26Idx.
                        if (parr3 == 1 && lastCmd26Idx > 13 && parseDataStep < lastCmd26Idx + 4) {
                            parseDataStep = lastCmd26Idx + 4;
                            sendMsg(MESSAGE_ON_CODE_CARD_REMOVE, MESSAGE_PARAM_LIST, rawData);
                        }
                    }
                    break;
                case StripType:
                    if (cmd == 44) {
                        // Before step 7 a strip type needs a non-zero third parameter; after it, a
                        // second report is allowed only after a timeout, when step is exactly
                        // lastCmd26Idx + 2.
                        if (parseDataStep >= 7) {
                            if (lastCmd26Idx > 13 && parseDataStep == lastCmd26Idx + 2) {
                                parseDataStep = lastCmd26Idx + 3;
                                sendMsg(MESSAGE_ON_STRIP_TYPE, MESSAGE_PARAM_LIST, rawData);
                            }
                        } else if (parr3 > 0) {
                            parseDataStep = 7;
                            sendMsg(MESSAGE_ON_STRIP_TYPE, MESSAGE_PARAM_LIST, rawData);
                        }
                    }
                    break;
                case ReadMeasureValue:
                    if (cmd == 38) { //SPEC 0x26
                        // Once the smallest repeat count reaches 3, the next cmd 38 reply goes to
                        // the timeout branch instead of being reported.
                        if (getMinMapCnt() < 3) {
                            if (parseDataStep < 14) {
                                parseDataStep = 14;
                                // The first reply of a read phase clears counts from any earlier
                                // phase.
                                if (lastMeasureValueMap.size() > 0)
                                    lastMeasureValueMap.clear();
                                lastMeasureValueMap.put(rawData.toString(), 0);
                            } else {
                                if (lastMeasureValueMap.containsKey(rawData.toString())) {
                                    // Uses the smallest count plus one, not this key's own count:
                                    // with {A:2, B:0}, a repeat of A stores A=1.
                                    int c = getMinMapCnt() + 1;
                                    lastMeasureValueMap.put(rawData.toString(), c);
                                    // Trace for one reply A: first seen stores 0 and is reported,
                                    // repeats store 1 and 2 and are reported, the fourth copy
                                    // stores 3 and is dropped here.
                                    if (c >= 3) return;
                                } else {
                                    lastMeasureValueMap.put(rawData.toString(), 0);
                                    // Each new distinct reply in the same phase moves step up by
                                    // one.
                                    parseDataStep++;
                                }
                            }
                            // Example: parr1 123 and parr2 1 give 1 * 256 + 123 = 379.
                            int value = (parr2 << 8 | parr1);
                            // Keeps the top six bits of the fourth parameter, so type ranges from
                            // 0 to 63; parr4 193 gives 192 >> 2 = 48.
                            int type = (parr4 & 0xFC) >> 2;
                            // 將裝置回傳的類型碼轉換為量測類型
                            switch (type) {
                                case 0:
                                    break;
                                case 7:
                                    type = 1;
                                    break;
                                case 8:
                                case 9:
                                    type += 3;
                                    break;
                                case 48:
                                case 49:
                                case 50:
                                case 51:
                                case 52:
                                case 53:
                                case 54:
                                case 55:
                                    type -= 46;
                                    break;
                                case 56:
                                case 57:
                                    type -= 43;
                                    break;
                                default:
                                    type = 10;
                                    break;
                            }
                            // Status goes to Idle after every report, so another cmd 38 reply is
                            // counted here only after the caller sets ReadMeasureValue again.
                            status = MeasureStatus.Idle;
                            sendMsg(MESSAGE_ON_READ_VALUE, MESSAGE_PARAM_INT1, value, MESSAGE_PARAM_INT2, type, MESSAGE_PARAM_LIST, rawData);
                        } else {
                            // 同一筆資料已重複收到, 視為量測逾時
                            lastCmd26Idx = parseDataStep;
                            lastMeasureValueMap.clear();
                            status = MeasureStatus.Idle;
                            sendMsg(MESSAGE_ON_READ_VALUE_TIMEOUT);
                        }
                    } else if (cmd == 66) {
                        // A cmd 66 reply in this state ends the read phase and drops all repeat
                        // counts.
                        parseDataStep = 0;
                        status = MeasureStatus.Idle;
                        lastMeasureValueMap.clear();
                    }
                    break;
                case RequestTemperature:
                    if (cmd == 68 && parseDataStep < 10) {
                        parseDataStep = 10;
                        status = MeasureStatus.Idle;
                        // Example: parr1 250 and parr2 0 give 250 / 10 = 25.0; parr3 60 and parr4
                        // 0 give humidity 60.
                        float temperature = ((parr2 << 8) | parr1) / 10.0f;
                        int humidity = (parr4 << 8) | parr3;
                        sendMsg(MESSAGE_ON_READ_TEMPERATURE_VALUE, MESSAGE_PARAM_FLOAT1, temperature, MESSAGE_PARAM_INT2, humidity, MESSAGE_PARAM_LIST, rawData);
                    }
                    break;
                case WakeUp:
                    // Only a cmd 33 packet whose third parameter is 0, 1, 3 or 65 counts as the
                    // wake-up reply.
                    if (cmd == 33 && (parr3 == 0 || parr3 == 1 || parr3 == 3 || parr3 == 65)) {
                        status = MeasureStatus.Idle;
                        sendMsg(MESSAGE_ON_BGM_WAKEUP, MESSAGE_PARAM_LIST, rawData);
                    }
                    break;
                case ClearStatus:
                    if (cmd == 49) {
                        status = MeasureStatus.Idle;
                        sendMsg(MESSAGE_ON_CLEAR, MESSAGE_PARAM_LIST, rawData);
                    }
                    break;
                case QueryError:
                    // Reached after the pre-switch cmd 46 check moves status here; parr1 is passed
                    // through as the error code.
                    if (cmd == 46) {
                        status = MeasureStatus.Idle;
                        sendMsg(MESSAGE_ON_ERROR, MESSAGE_PARAM_INT1, parr1, MESSAGE_PARAM_LIST, rawData);
                    }
                    break;
                case Sleep:
                    if (cmd == 80) {
                        status = MeasureStatus.Idle;
                        sendMsg(MESSAGE_ON_SLEEP, MESSAGE_PARAM_LIST, rawData);
                    }
                    break;
                case BgmRest:
                    if (cmd == 176) {
                        status = MeasureStatus.Idle;
                        sendMsg(MESSAGE_ON_RESET, MESSAGE_PARAM_LIST, rawData);
                    }
                    break;
                case BpMeasureTime:
                    if (cmd == 37) {
                        status = MeasureStatus.Idle;
                        sendMsg(MESSAGE_ON_BP_MEASURE_TIME, MESSAGE_PARAM_LIST, rawData);
                    }
                    break;
                case BpMeasureResult:
                    if (cmd == 38) {
                        status = MeasureStatus.Idle;
                        sendMsg(MESSAGE_ON_BP_MEASURE_RESULT, MESSAGE_PARAM_LIST, rawData);
                    }
                    break;
                case PullOutStrip:
                    if (cmd == 33) {
                        // Third parameter 1 or 4 reports removal and keeps status PullOutStrip;
                        // once step is 99 it falls through to the reset below instead.
                        if (parr3 == 4 || parr3 == 1) {
                            if (parseDataStep != 99) {
                                sendMsg(MESSAGE_ON_STRIP_PULL_OUT2, MESSAGE_PARAM_LIST, rawData);
                                // Resets step only when it sits exactly two past lastCmd26Idx, the
                                // value set by the code-card branch after a timeout.
                                if (lastCmd26Idx > 13 && parseDataStep == lastCmd26Idx + 2) {
                                    parseDataStep = 0;
                                }
                                return;
                            }
                        } else return;
                    } else if (cmd != 66) return;
                    // Reached for a cmd 66 packet, or for cmd 33 with third parameter 1 or 4 at
                    // step 99; any other packet in this state is ignored.
                    parseDataStep = 0;
                    status = MeasureStatus.Idle;
                    break;
            } // switch (status)
        }
    }

    /**
     * 重設解析狀態
     */
    public void reInit() {
        // Leaves lastCmd26Idx and serialNo as they are; only status, step and the repeat counts
        // start over.
        status = MeasureStatus.FWVersion;
        parseDataStep = 0;
        lastMeasureValueMap = new HashMap<>();
    }

    // 創建handler事件
    private class ProcHandler extends Handler {
        /**
         * Runs on the Looper thread the processor was created on, so listener calls arrive there
         * rather than on the thread that called parseData.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Null for the timeout message, whose listener call takes no packet.
            List<Byte> rawData = (List<Byte>) msg.getData().getSerializable(MESSAGE_PARAM_LIST);
            boolean paramBool = msg.getData().getBoolean(MESSAGE_PARAM_BOOL1);
            float paramFloat = msg.getData().getFloat(MESSAGE_PARAM_FLOAT1);
            int paramInt = msg.getData().getInt(MESSAGE_PARAM_INT1);
            int paramInt2 = msg.getData().getInt(MESSAGE_PARAM_INT2);
            String paramStr1 = msg.getData().getString(MESSAGE_PARAM_STR1);
            String paramStr2 = msg.getData().getString(MESSAGE_PARAM_STR2);

            // Each message code maps to one listener method; every code defined above has a case
            // here, and unknown codes are ignored.
            switch (msg.what) {
                case MESSAGE_ON_ERROR:
                    mListener.OnError(rawData, paramInt);
                    break;
                case MESSAGE_ON_STRIP_INSERT:
                    mListener.OnStripInsert(rawData, true);
                    break;
                case MESSAGE_ON_STRIP_INSERT2:
                    mListener.OnStripInsert(rawData, false);
                    break;
                case MESSAGE_ON_STRIP_TYPE:
                    mListener.OnStripType(rawData);
                    break;
                case MESSAGE_ON_STRIP_PULL_OUT:
                    mListener.OnStripPullOut(rawData, paramBool);
                    break;
                case MESSAGE_ON_RESULT_AVAILABLE:
                    mListener.OnResultAvailable(rawData);
                    break;
                case MESSAGE_ON_CODE_CARD:
                    mListener.OnCodeCard(rawData);
                    break;
                case MESSAGE_ON_BGM_WAKEUP:
                    mListener.OnBgmWakeUp(rawData);
                    break;
                case MESSAGE_ON_READ_TEMPERATURE_VALUE:
                    mListener.OnReadTemperatureValue(rawData, paramFloat, paramInt2);
                    break;
                case MESSAGE_ON_READ_VALUE:
                    mListener.OnReadValue(rawData, paramInt, paramInt2);
                    break;
                case MESSAGE_ON_READ_VALUE_TIMEOUT:
                    mListener.OnReadValueTimeout();
                    break;
                case MESSAGE_ON_BGM_MEASURING:
                    mListener.OnBgmMeasuring(rawData);
                    break;
                case MESSAGE_ON_SLEEP:
                    mListener.OnSleep(rawData);
                    break;
                case MESSAGE_ON_CLEAR:
                    mListener.OnClear(rawData);
                    break;
                case MESSAGE_ON_RESET:
                    mListener.OnReset(rawData);
                    break;
                case MESSAGE_ON_PROJECT_CODE:
                    mListener.OnProjectCode(rawData, paramStr1, paramStr2, paramInt);
                    break;
                case MESSAGE_ON_SERIAL_NUMBER1:
                    mListener.OnSerialNumber1(rawData, paramStr1);
                    break;
                case MESSAGE_ON_SERIAL_NUMBER2:
                    mListener.OnSerialNumber2(rawData, paramStr1);
                    break;
                case MESSAGE_ON_FV_VERSION:
                    mListener.OnFWVersion(rawData);
                    break;
                case MESSAGE_ON_STRIP_PULL_OUT2:
                    mListener.OnStripPullOut(rawData);
                    break;
                case MESSAGE_ON_CODE_CARD_REMOVE:
                    mListener.OnCodeCardRemove(rawData);
                    break;
                case MESSAGE_ON_BP_MEASURE_TIME:
                    mListener.OnBpMeasureTime(rawData);
                    break;
                case MESSAGE_ON_BP_MEASURE_RESULT:
                    mListener.OnBpMeasureResult(rawData);
                    break;
            }
        }
    }

    /**
     * 量測過程狀態
     */
    enum MeasureStatus {
        /**
         * INIT is handled like Idle in parseData; None and RequestCode have no case, so in those
         * states only the checks before the switch act on a packet.
         */
        INIT, None,
        WakeUp,
        Sleep,
        RequestTemperature,
        RequestCode,
        BgmMeasure,
        ReadMeasureValue,
        ClearStatus,
        QueryError,
        PullOutStrip,
        BgmRest,
        /**
         * The cmd 36 reply moves status to Idle, so the caller sets the next request's state after
         * each reply.
         */
        GetProjectCode, // 得到專案代碼
        GetSerialNumber1, // 得到序列號碼的前半段
        GetSerialNumber2, // 得到序列號碼的後半段

        Idle,
        FWVersion,
        StripType,
        CodeCard,
        BpMeasureTime,
        BpMeasureResult
    }
}
