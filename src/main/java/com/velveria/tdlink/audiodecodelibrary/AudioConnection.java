/*
 * Runs a meter exchange carried over audio. Samples passed to addData go to an AudioProcess, which
 * hands back byte commands; only 8-byte commands reach the AudioVelveriaCmdProc parser. The parser
 * calls back into mParseDataListener, where each callback decodes its command, forwards the raw
 * bytes to the ReadDataListener, reports decoded values to the audioConnectionListener and usually
 * moves the parser to a new MeasureStatus. Reading results arrive as several commands and are
 * merged through the HCTCombine bit mask. While the meter reports it is measuring, a watchdog
 * thread and its Handler report a timeout if the status stops changing. init() must run before
 * addData or reInit, since it creates both helper objects.
 */
package com.velveria.tdlink.audiodecodelibrary;

import android.os.Handler;
import android.os.Message;

import com.velveria.tdlink.audiodecodelibrary.constant.Enums;
import com.velveria.tdlink.audiodecodelibrary.meter.record.BloodPressureRecord;
import com.velveria.tdlink.audiodecodelibrary.meter.record.CmdRecord;
import com.velveria.tdlink.audiodecodelibrary.meter.service.MeterCmdService;
import com.velveria.tdlink.audiodecodelibrary.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public class AudioConnection {

    /** AudioLib Debug 開關 */
    public static final boolean AUDIOLIB_DEBUG = true;

    /**
     * OnBgmMeasuring gets 0 while measuring, 1 for meter code 44, 2 for code 0, 3 for any other
     * code, and 4 when the watchdog times out.
     */
    public interface audioConnectionListener {
        public void OnStripInsert();
        public void OnStripType(int bgStripType, Enums.BloodGlucoseType mBgDataType, boolean isCodeCard);
        public void OnFWVersion(int fw_ver, boolean isAutoQC);
        public void OnSerialNo(String serialNo);
        public void OnReadValue(float value, int hct, int hb, Enums.BloodGlucoseType bgType);
        public void OnBgmMeasuring(int status);
        public void OnProjectCode(String projectCode);
        public void OnBpMeasureResult(CmdRecord cmdRec);
        public void OnReadTemperatureValue(float value);
        public void OnCodeCard();
        public void OnCodeCardRemove();
        public void OnError(int error);
    }

    /**
     * onReceiveCommand gets the raw bytes of the commands the parser callbacks handle, usually
     * after the decoded value has been reported.
     */
    public interface ReadDataListener {
        public void onReceive(short[] receiveData, int size);
        public void onReceiveCommand(List<Byte> commands);
    }

    private AudioProcess mAudioProcess;
    private AudioVelveriaCmdProc mAudioVelveriaCmdProc;
    private ReadDataListener mReadDataListener;
    private audioConnectionListener mConnectionListener;
    private measureThread mMeasureThread;
    private measureHandler mMeasureHandler;
    /**
     * 0 when the firmware date decoded in OnFWVersion is on or before the FW_TH_ threshold, 1 when
     * it is later; 0 makes OnReadValue accept readings without waiting for HCT.
     */
    private int fw_ver;
    /**
     * Cleared on every firmware-version reply and set when an HCT command carries 0xA55A; it
     * decides which QC or non-QC reading codes are accepted.
     */
    private boolean isAutoQC;
    /**
     * isError lets only the first nonzero error move to PullOutStrip; isErrorReStart lets a
     * pull-out after that error restart the exchange just once.
     */
    private boolean isError;
    private boolean isErrorReStart;
    /**
     * Set by the first out-of-range HCT after a reading; while set, OnReadValue will not finish
     * the measurement.
     */
    private boolean isHCTErr;
    /**
     * Switches OnStripType to code-card decoding and makes strip pull-outs restart the exchange.
     */
    private boolean isCodeCard;
    /**
     * Set from outside through setDataType; OnReadValue treats null as General and may overwrite
     * it with QC, which then stays until setDataType is called again.
     */
    private Enums.BloodGlucoseType mBgDataType;
    /**
     * Type passed with reported values: AC and PC are reported as General, QC readings as QC.
     */
    private Enums.BloodGlucoseType mBgMachineOrgType;
    private int mBgValue;
    private int mKeytoneValue;
    private float mUaValue;
    private int mCholValue;
    private int mHctValue;
    private int mHbValue;
    private int mBpUser;
    /**
     * Copy of the last blood-pressure time command, paired with the following result command in
     * OnBpMeasureResult.
     */
    private List<Byte> mBpMeasureTimeList;
    private Enums.BloodGlucoseType mStripType;
    /**
     * Test time byte from the strip-type command; the watchdog allows this many seconds, or 10
     * when it is 0, plus 10 more.
     */
    private int measureTime;
    /**
     * Bit mask of parts of one reading seen so far: 0x01 glucose, 0x02 ketone, 0x04 uric acid,
     * 0x08 cholesterol, 0x10 HCT stored, 0x20 out-of-range HCT that came before any reading.
     */
    private int HCTCombine;
    private int eng_Mdata;
    private int eng_dcCurrent;
    private int eng_acCurrent;
    private int eng_rcode;
    private int eng_HCT;
    private int wait_count;
    /**
     * True only when the strip-type command's Ct byte is 0x36; when false every reported HCT and
     * Hb is zeroed.
     */
    private boolean enHCT;

    /**
     * HCT values above this are treated as invalid and reported as 0.
     */
    private final int HCT_VALUE_MAX = 80;
    /**
     * Hb is HCT times this factor, truncated: HCT 42 gives 42 * 0.34 = 14.28, so Hb 14.
     */
    private final float HCT_TO_HB_FACTOR = 0.34f;
    private final int FW_TH_YEAR = 2015;
    private final int FW_TH_MONTH = 12;
    private final int FW_TH_DAY = 3;
    private final int MESSAGE_TIMEOUT = 1;
    private final int MESSAGE_STOP = 2;

    public AudioConnection(ReadDataListener readDataListener,  audioConnectionListener connectionListener) {
        this.mReadDataListener = readDataListener;
        this.mConnectionListener = connectionListener;
    }

    /**
     * Watchdog for a running measurement: once a second it compares the parser status with the
     * last one seen and restarts its timer on any change. If the status stays the same longer than
     * the allowed time it posts MESSAGE_TIMEOUT and ends; after stopThread it posts MESSAGE_STOP.
     * Either message lets the Handler clear the thread reference.
     */
    private class measureThread extends Thread {

        private AudioVelveriaCmdProc.MeasureStatus currentStatus = null, lastStatus = null;
        private long startTime = System.currentTimeMillis();
        private boolean stop = false;

        @Override
        public void run() {

            while (true) {
                try {
                    // An interrupt is ignored, so a stop request is only noticed after the current
                    // one-second sleep.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {

                }

                if (stop) {
                    break;
                }

                currentStatus = mAudioVelveriaCmdProc.getStatus();

                if (currentStatus != lastStatus) {
                    lastStatus = currentStatus;

                    startTime = System.currentTimeMillis();

                } else {
                    // With measureTime 5 the limit is 5000 ms plus the 10000 ms margin below, so
                    // the timeout fires once the status has been unchanged for more than 15 s.
                    int timeout = (measureTime==0) ? 10*1000 : measureTime*1000;

                    if (System.currentTimeMillis()-startTime > timeout + 10*1000) {
                        mMeasureHandler.sendEmptyMessage(MESSAGE_TIMEOUT);
                        // Returning here skips MESSAGE_STOP; the timeout message alone clears the
                        // references.
                        return;
                    }
                }
            }

            mMeasureHandler.sendEmptyMessage(MESSAGE_STOP);

        }

        public void stopThread() {
            stop = true;
        }

    }

    /**
     * Starts at most one watchdog. new Handler() binds to the Looper of the calling thread, so
     * this must run on a thread that has one, and the messages are handled there.
     */
    private void startMeasureThread() {
        if (mMeasureThread==null) {
            mMeasureHandler = new measureHandler();
            mMeasureThread = new measureThread();
            mMeasureThread.start();
        }
    }

    /**
     * Only raises the stop flag; mMeasureThread stays set until the Handler gets MESSAGE_STOP, so
     * a start request in that gap does not create a second thread.
     */
    private void stopMeasureThread() {
        if (mMeasureThread!=null) {
            mMeasureThread.stopThread();
        }
    }

    /**
     * Runs on the thread that created it; clears both references for either message so the next
     * measurement builds a fresh thread and Handler, and reports status 4 only on timeout.
     */
    private class measureHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            mMeasureThread = null;
            mMeasureHandler = null;

            if (msg.what == MESSAGE_TIMEOUT) {
                mConnectionListener.OnBgmMeasuring(4);
            }
        }

    };

    /**
     * Must run before addData, startRead or reInit; the AudioProcess feeds
     * mReceiveCommandListener, and the parser calls mParseDataListener.
     */
    public void init() {
        mAudioProcess = new AudioProcess(mReceiveCommandListener);
        mAudioVelveriaCmdProc = new AudioVelveriaCmdProc(mParseDataListener);
        HCTCombine = 0;
    }

    /**
     * Drops any partly merged reading and resets the parser, which init must already have created.
     */
    public void reInit() {
        HCTCombine = 0;
        mAudioVelveriaCmdProc.reInit();
    }

    /**
     * Only the AudioProcess is dropped, so init must be called again before addData; the parser
     * and its state are kept.
     */
    public void destroy() {
        if (mAudioProcess!=null) {
            mAudioProcess.stopRead();
            mAudioProcess = null;
        }

        if (mMeasureThread!=null) {
            stopMeasureThread();
        }
    }

    public void addData(short[] data) {
        mAudioProcess.addData(data);
    }

    private AudioProcess.ReceiveCommandListener mReceiveCommandListener = new AudioProcess.ReceiveCommandListener() {
        @Override
        public void onReceiveCommand(List<Byte> commands) {
            // Commands of any other length are dropped without notice.
            if (commands.size() == 8) {
                mAudioVelveriaCmdProc.parseData(commands);
            }
        }
    };

    private AudioVelveriaCmdProc.parseDataListener mParseDataListener = new AudioVelveriaCmdProc.parseDataListener() {
        @Override
        public void OnResultAvailable(List<Byte> commands) {

            mReadDataListener.onReceiveCommand(commands);

            stopMeasureThread();
            wait_count = 0;
            mAudioVelveriaCmdProc.setStatus(AudioVelveriaCmdProc.MeasureStatus.ReadMeasureValue);

            mBgValue = 0;
            mKeytoneValue = 0;
            mUaValue = 0;
            mCholValue = 0;
            mHctValue = 0;
            mHbValue = 0;
            eng_Mdata = -1;
            eng_dcCurrent = -1;
            eng_acCurrent = -1;
            eng_rcode = -1;
            eng_HCT = -1;
        }

        @Override
        public void OnClear(List<Byte> commands) {
            mReadDataListener.onReceiveCommand(commands);
        }

        @Override
        public void OnSleep(List<Byte> commands) {
            mReadDataListener.onReceiveCommand(commands);
        }

        @Override
        public void OnReset(List<Byte> commands) {
            mReadDataListener.onReceiveCommand(commands);
        }

        @Override
        public void OnBgmWakeUp(List<Byte> commands) {
            mReadDataListener.onReceiveCommand(commands);

            // After wake-up the exchange continues with the two serial-number parts.
            mAudioVelveriaCmdProc.setStatus(AudioVelveriaCmdProc.MeasureStatus.GetSerialNumber1);
        }

        @Override
        public void OnStripInsert(List<Byte> commands, boolean insert) {

            if (insert) {
                mConnectionListener.OnStripInsert();
                mReadDataListener.onReceiveCommand(commands);
            }

            mAudioVelveriaCmdProc.setStatus(AudioVelveriaCmdProc.MeasureStatus.RequestTemperature);
        }

        @Override
        public void OnStripType(List<Byte> commands) {
            int pos = 2;
            int ModeLow = ByteUtils.byteToInt(commands.get(pos++));
            int ModeHigh = ByteUtils.byteToInt(commands.get(pos++));
            int Time = ByteUtils.byteToInt(commands.get(pos++));
            int Ct = ByteUtils.byteToInt(commands.get(pos++));

            Enums.BloodGlucoseType stripType = Enums.BloodGlucoseType.UNKNOWN;
            // Example: mode bytes 0x10 and 0x0C give 16 + (12 << 8) = 3088.
            int bgStripType = ModeLow + (ModeHigh << 8);
            measureTime = Time;
            enHCT = (Ct == 0x36) ? true : false;

            if (!isCodeCard) {
                // Without a code card a zero mode means no strip: nothing is reported, and neither
                // mStripType nor the parser status changes.
                if (bgStripType == 0) {
                    return;
                }

                if (Ct == 0x00) {
                    stripType = Enums.BloodGlucoseType.General;
                } else {

                    // Ct values outside 0x36 to 0x39 leave the type UNKNOWN.
                    switch (Ct) {
                        case 0x36:
                            stripType = Enums.BloodGlucoseType.General;
                            break;

                        case 0x37:
                            stripType = Enums.BloodGlucoseType.KETONE;
                            break;

                        case 0x38:
                            stripType = Enums.BloodGlucoseType.UA;
                            break;

                        case 0x39:
                            stripType = Enums.BloodGlucoseType.CHOL;
                            break;
                    }
                }

            } else {
                // For these non-negative values this equals bgStripType / 1000; 3088 gives 3, so
                // KETONE, and anything but 3, 4 or 5 gives General.
                int bgStripType2 = (int) ((bgStripType / 1000) == 0 ? 0 : Math
                        .floor(bgStripType / 1000));

                if (bgStripType2 == 3) {
                    stripType = Enums.BloodGlucoseType.KETONE;
                } else if (bgStripType2 == 4) {
                    stripType = Enums.BloodGlucoseType.UA;
                } else if (bgStripType2 == 5) {
                    stripType = Enums.BloodGlucoseType.CHOL;
                } else {
                    stripType = Enums.BloodGlucoseType.General;
                }
            }

            mStripType = stripType;

            // Without a code card a positive test time goes to Idle and a zero time asks for the
            // strip type again; with a code card the parser moves to CodeCard.
            if (!isCodeCard) {

                if (measureTime > 0)
                    mAudioVelveriaCmdProc.setStatus(AudioVelveriaCmdProc.MeasureStatus.Idle);
                else
                    mAudioVelveriaCmdProc.setStatus(AudioVelveriaCmdProc.MeasureStatus.StripType);

            } else {
                mAudioVelveriaCmdProc.setStatus(AudioVelveriaCmdProc.MeasureStatus.CodeCard);
            }

            mConnectionListener.OnStripType(bgStripType, stripType, isCodeCard);
            mReadDataListener.onReceiveCommand(commands);

        }

        @Override
        public void OnReadValueTimeout() {
            float val = 0;

            switch (mStripType) {
                case KETONE:
                    val = mKeytoneValue;
                    break;

                case UA:
                    val = mUaValue;
                    break;

                case CHOL:
                    val = mCholValue;
                    break;

                default:
                    val = mBgValue;
                    break;
            }

            if (val > 0) {
                mConnectionListener.OnReadValue(val, mHctValue, mHbValue, mBgMachineOrgType);
                mAudioVelveriaCmdProc.setStatus(AudioVelveriaCmdProc.MeasureStatus.FWVersion);
            } else {
                mConnectionListener.OnReadValue(val, mHctValue, mHbValue, mBgMachineOrgType);
                mAudioVelveriaCmdProc.setStatus(AudioVelveriaCmdProc.MeasureStatus.FWVersion);
            }

        }

        @Override
        public void OnReadValue(List<Byte> commands, int value, int pdataType) {

            if (mBgDataType == null) {
                mBgDataType = Enums.BloodGlucoseType.General;
            }
            mBgMachineOrgType = (mBgDataType == Enums.BloodGlucoseType.AC || mBgDataType == Enums.BloodGlucoseType.PC) ?
                    Enums.BloodGlucoseType.General : mBgDataType;

            // true: the measure value is requested again
            boolean retry = false;

            switch (pdataType) {
                case 0://blood glucose
                case 2:

                    // Firmware 0 accepts the reading at once; code 2 turns the data type into QC.
                    if (fw_ver==0) {
                        if (pdataType == 2) {
                            mBgDataType = Enums.BloodGlucoseType.QC;
                            mBgMachineOrgType = Enums.BloodGlucoseType.QC;
                        }

                    } else {
                        // Newer firmware needs an HCT first (bit 0x10 or 0x20) and, in auto-QC
                        // mode, code 2 only, otherwise code 0 only; anything else is asked for
                        // again.
                        if ((HCTCombine & 0x30) > 0
                                && !((isAutoQC && pdataType == 0) || (!isAutoQC && pdataType == 2))) {
                            if (pdataType == 2) {
                                mBgDataType = Enums.BloodGlucoseType.QC;
                                mBgMachineOrgType = Enums.BloodGlucoseType.QC;
                            }

                        } else {
                            retry = true;
                            break;
                        }
                    }

                    HCTCombine = HCTCombine | 0x01;
                    mBgValue = value;

                    // Without a stored HCT the value is kept and the HCT case reports it later.
                    if ((HCTCombine & 0x10) > 0) {

                        if (mBgDataType == Enums.BloodGlucoseType.QC || !enHCT) {
                            //清空舊的HCT
                            mHctValue = 0;
                            mHbValue = 0;
                        }

                        mConnectionListener.OnReadValue(mBgValue, mHctValue, mHbValue, mBgMachineOrgType);
                        mReadDataListener.onReceiveCommand(commands);
                    } else {
                        retry = true;
                    }

                    if (AudioConnection.AUDIOLIB_DEBUG) {
                        eng_Mdata = value;
                        wait_count++;
                    }

                    break;

                case 9:
                case 1://ketone
                    if (fw_ver==0) {
                        if (pdataType == 9) {
                            mBgDataType = Enums.BloodGlucoseType.QC;
                            mBgMachineOrgType = Enums.BloodGlucoseType.QC;
                        }

                    } else {
                        if ((HCTCombine & 0x30) > 0
                                && !((isAutoQC && pdataType == 1) || (!isAutoQC && pdataType == 9))) {
                            if (pdataType == 9) {
                                mBgDataType = Enums.BloodGlucoseType.QC;
                                mBgMachineOrgType = Enums.BloodGlucoseType.QC;
                            }
                        } else {
                            retry = true;
                            break;
                        }
                    }

                    HCTCombine = HCTCombine | 0x02;
                    // Unlike the other readings, the ketone report uses mBgDataType as is, so AC
                    // and PC are not mapped to General here.
                    mBgMachineOrgType = mBgDataType;
                    mKeytoneValue = value;

                    if ((HCTCombine & 0x10) > 0) {

                        if (mBgDataType == Enums.BloodGlucoseType.QC || !enHCT) {
                            //清空舊的HCT
                            mHctValue = 0;
                            mHbValue = 0;
                        }

                        mConnectionListener.OnReadValue(mKeytoneValue, mHctValue, mHbValue, mBgMachineOrgType);
                        mReadDataListener.onReceiveCommand(commands);
                    } else {
                        retry = true;
                    }

                    if (AudioConnection.AUDIOLIB_DEBUG) {
                        eng_Mdata = value;
                        wait_count++;
                    }

                    break;

                case 11://uric acid
                case 13:
                    // No firmware check: code 11 is accepted only for non-QC data and code 13 only
                    // for QC data. The value is in tenths, so 65 becomes 6.5.
                    if (!((pdataType == 11 && mBgDataType == Enums.BloodGlucoseType.QC)
                                || (pdataType == 13 && mBgDataType != Enums.BloodGlucoseType.QC))) {
                        HCTCombine = HCTCombine | 0x04;
                        mUaValue = (float) value / 10f;

                        if ((HCTCombine & 0x10) > 0) {

                            if (mBgDataType == Enums.BloodGlucoseType.QC || !enHCT) {
                                //清空舊的HCT
                                mHctValue = 0;
                                mHbValue = 0;
                            }

                            mConnectionListener.OnReadValue(mUaValue, mHctValue, mHbValue, mBgMachineOrgType);
                            mReadDataListener.onReceiveCommand(commands);
                        } else {
                            retry = true;
                        }

                        if (AudioConnection.AUDIOLIB_DEBUG) {
                            eng_Mdata = value;
                            wait_count++;
                        }
                    } else {
                        retry = true;
                    }
                    break;

                case 12://cholesterol
                case 14:
                    if (fw_ver==0) {
                        if (pdataType == 14) {
                            mBgDataType = Enums.BloodGlucoseType.QC;
                            mBgMachineOrgType = Enums.BloodGlucoseType.QC;
                        }

                    } else {
                        // In auto-QC mode only code 14 passes and is not marked QC; without
                        // auto-QC both codes pass and code 14 marks QC.
                        if ((HCTCombine & 0x30) > 0 && !(isAutoQC && pdataType == 12)) {
                            if (!isAutoQC && pdataType == 14) {
                                mBgDataType = Enums.BloodGlucoseType.QC;
                                mBgMachineOrgType = Enums.BloodGlucoseType.QC;
                            }
                        } else {
                            retry = true;
                            break;
                        }
                    }

                    HCTCombine = HCTCombine | 0x08;
                    mCholValue = value;

                    if ((HCTCombine & 0x10) > 0) {

                        if (mBgDataType == Enums.BloodGlucoseType.QC || !enHCT) {
                            //清空舊的HCT
                            mHctValue = 0;
                            mHbValue = 0;
                        }

                        mConnectionListener.OnReadValue(mCholValue, mHctValue, mHbValue, mBgMachineOrgType);
                        mReadDataListener.onReceiveCommand(commands);
                    } else {
                        retry = true;
                    }

                    if (AudioConnection.AUDIOLIB_DEBUG) {
                        eng_Mdata = value;
                        wait_count++;
                    }

                    break;

                case 8://HCT

                    // The auto-QC marker 0xA55A skips the range checks and is then stored as HCT 0
                    // because it exceeds the maximum.
                    if (value == 0xA55A) {
                        isAutoQC = true;
                    } else if (value > HCT_VALUE_MAX) {
                        // An out-of-range HCT before any reading only sets 0x20, which lets newer
                        // firmware accept the reading that follows.
                        if ((HCTCombine & 0x0f) <= 0) {
                            HCTCombine = HCTCombine | 0x20;
                            retry = true;
                            break;
                        }

                        // The first out-of-range non-QC HCT after a reading is asked for again; a
                        // second one (or 0xFFFF) is accepted as HCT 0.
                        if (mBgDataType != Enums.BloodGlucoseType.QC && !isHCTErr && value != 0xFFFF) {
                            isHCTErr = true;
                            retry = true;
                            break;
                        }
                    }

                    if (value > HCT_VALUE_MAX || (value == 0xFFFF)) {
                        mHctValue = 0;
                        mHbValue = 0;

                    } else {
                        mHctValue = value;
                        mHbValue = (int) (mHctValue * HCT_TO_HB_FACTOR);
                    }

                    // Clearing isHCTErr here is what allows the completion check below to pass.
                    HCTCombine = HCTCombine | 0x10;
                    isHCTErr = false;

                    // After HCT, the report carries the glucose, uric acid or cholesterol value
                    // for whichever of those bits is set, and the ketone value when only the
                    // ketone bit is set.
                    if ((HCTCombine & 0x01) == 0x01 || (HCTCombine & 0x04) == 0x04 || (HCTCombine & 0x08) == 0x08) {

                        if (mBgDataType == Enums.BloodGlucoseType.QC || !enHCT) {

                            //清空舊的HCT
                            mHctValue = 0;
                            mHbValue = 0;
                        }

                        // Glucose takes precedence over uric acid, and uric acid over cholesterol,
                        // when several bits are set.
                        mConnectionListener.OnReadValue((HCTCombine & 0x01) == 0x01 ? mBgValue
                                : ((HCTCombine & 0x04) == 0x04 ? mUaValue : mCholValue),
                                mHctValue, mHbValue, mBgMachineOrgType);
                        mReadDataListener.onReceiveCommand(commands);

                    } else if ((HCTCombine & 0x02) == 0x02) {

                        if (mBgDataType == Enums.BloodGlucoseType.QC || !enHCT) {
                            //清空舊的HCT
                            mHctValue = 0;
                            mHbValue = 0;
                        }

                        mConnectionListener.OnReadValue(mKeytoneValue, mHctValue, mHbValue, mBgMachineOrgType);
                        mReadDataListener.onReceiveCommand(commands);
                    } else {
                        retry = true;
                    }

                    if (AudioConnection.AUDIOLIB_DEBUG) {
                        eng_HCT = value;
                    }

                    break;

                case 4://eng_dcCurrent
                    if (AudioConnection.AUDIOLIB_DEBUG) {
                        eng_dcCurrent = value;
                    }
                    retry = true;

                    break;

                case 5://eng_acCurrent
                    if (AudioConnection.AUDIOLIB_DEBUG) {
                        eng_acCurrent = value;
                    }
                    retry = true;

                    break;

                case 6://eng_rcode
                    if (AudioConnection.AUDIOLIB_DEBUG) {
                        eng_rcode = value;
                    }
                    retry = true;

                    break;

                default:
                    retry = true;
                    break;
            }

            // Finished when a reading bit sits beside the HCT bit: 0x11 is above 0x10, while 0x10
            // alone or 0x20 alone is not. The mask is then cleared and the exchange starts again
            // at FWVersion.
            if (((HCTCombine & 0x1F) > 0x10) && !isHCTErr) {
                HCTCombine = 0;
                mAudioVelveriaCmdProc.setStatus(AudioVelveriaCmdProc.MeasureStatus.FWVersion);
            } else {
                if (retry) {
                    mAudioVelveriaCmdProc.setStatus(AudioVelveriaCmdProc.MeasureStatus.ReadMeasureValue);
                }
            }

        }

        @Override
        public void OnProjectCode(List<Byte> commands, String projectCode, String model, int dataType) {

            mConnectionListener.OnProjectCode(projectCode);
            mReadDataListener.onReceiveCommand(commands);


            if (projectCode.equals("3026")) {
                mBpUser = commands.get(5);

                mAudioVelveriaCmdProc.setStatus(AudioVelveriaCmdProc.MeasureStatus.BpMeasureTime);
            } else {
                mBpUser = -1;

                mAudioVelveriaCmdProc.setStatus(AudioVelveriaCmdProc.MeasureStatus.Idle);
            }

        }

        @Override
        public void OnFWVersion(List<Byte> commands) {
            int pos = 2;
            int dateLow = ByteUtils.byteToInt(commands.get(pos++));
            int dateHigh = ByteUtils.byteToInt(commands.get(pos++));

            // Packed date: day in the low 5 bits of the low byte, month from its top 3 bits plus
            // bit 0 of the high byte as 8, year from the rest of the high byte; low byte 0x83
            // gives day 3 and month 4.
            int fw_ver1 = dateLow & 0x1f;  //day
            int fw_ver2 = ((dateHigh & 0x01) << 3) + (dateLow >> 5);  //month
            int fw_ver3 = (dateHigh >> 1) + 2000;  //year

            fw_ver = 0;

            if ((fw_ver3 > FW_TH_YEAR) || (fw_ver3 == FW_TH_YEAR && fw_ver2 > FW_TH_MONTH)
                    || (fw_ver3 == FW_TH_YEAR && fw_ver2 == FW_TH_MONTH && fw_ver1 > FW_TH_DAY)) {
                fw_ver = 1;
            }

            // Auto-QC is cleared on every firmware reply and only an HCT value of 0xA55A turns it
            // on again.
            isAutoQC = false;

            mConnectionListener.OnFWVersion(fw_ver, isAutoQC);
            mReadDataListener.onReceiveCommand(commands);

            mAudioVelveriaCmdProc.setStatus(AudioVelveriaCmdProc.MeasureStatus.GetSerialNumber1);

        }

        @Override
        public void OnSerialNumber1(List<Byte> commands, String serialNo) {

            mReadDataListener.onReceiveCommand(commands);

            mAudioVelveriaCmdProc.setStatus(AudioVelveriaCmdProc.MeasureStatus.GetSerialNumber2);

        }

        @Override
        public void OnSerialNumber2(List<Byte> commands, String serialNo) {
            mConnectionListener.OnSerialNo(serialNo);

            mReadDataListener.onReceiveCommand(commands);

            mAudioVelveriaCmdProc.setStatus(AudioVelveriaCmdProc.MeasureStatus.GetProjectCode);

        }

        @Override
        public void OnReadTemperatureValue(List<Byte> commands, float value, int humidity) {
            mConnectionListener.OnReadTemperatureValue(value);
            mReadDataListener.onReceiveCommand(commands);

            if (value > 0 && value < 600) {
                mAudioVelveriaCmdProc.setStatus(AudioVelveriaCmdProc.MeasureStatus.BgmMeasure);
            } else {
                mAudioVelveriaCmdProc.setStatus(AudioVelveriaCmdProc.MeasureStatus.QueryError);
            }

        }

        @Override
        public void OnBpMeasureTime(List<Byte> commands) {
            if (mBpMeasureTimeList == null) {
                mBpMeasureTimeList = new ArrayList<Byte>();
            } else {
                mBpMeasureTimeList.clear();
            }

            mBpMeasureTimeList.addAll(commands.subList(0, commands.size()));

            mReadDataListener.onReceiveCommand(commands);

            mAudioVelveriaCmdProc
                    .setStatus(AudioVelveriaCmdProc.MeasureStatus.BpMeasureResult);

        }

        @Override
        public void OnBpMeasureResult(List<Byte> commands) {

            try {
                int[] worldbpRx25Command = new int[8];
                int[] worldbpRx26Command = new int[8];

                for (int i = 0; i < mBpMeasureTimeList.size(); i++) {
                    worldbpRx25Command[i] = mBpMeasureTimeList.get(i) & 0xff;
                }
                for (int i = 0; i < commands.size(); i++) {
                    worldbpRx26Command[i] = commands.get(i) & 0xff;
                }

                BloodPressureRecord bpRecord = MeterCmdService
                        .parseRx25CmdAndRx26CmdToBloodPressureRec(
                                Enums.User.values()[mBpUser],
                                worldbpRx25Command, worldbpRx26Command);

                mConnectionListener.OnBpMeasureResult(bpRecord);
                mReadDataListener.onReceiveCommand(commands);

            } catch (Exception e) {

            }

            mAudioVelveriaCmdProc.setStatus(AudioVelveriaCmdProc.MeasureStatus.FWVersion);
        }

        @Override
        public void OnStripPullOut(List<Byte> commands) {

            mReadDataListener.onReceiveCommand(commands);

            if (isError) {
                isError = false;
            }

            if (mAudioVelveriaCmdProc.getStatus() == AudioVelveriaCmdProc.MeasureStatus.PullOutStrip && !isErrorReStart) {
                isErrorReStart = true;
                mAudioVelveriaCmdProc.setStatus(AudioVelveriaCmdProc.MeasureStatus.FWVersion);
            } else if (isCodeCard) {
                mAudioVelveriaCmdProc.setStatus(AudioVelveriaCmdProc.MeasureStatus.FWVersion);
            }

        }

        @Override
        public void OnStripPullOut(List<Byte> commands, boolean waitingTesting) {

            mReadDataListener.onReceiveCommand(commands);

            if (isError) {
                isError = false;
            }

            if (mAudioVelveriaCmdProc.getStatus() == AudioVelveriaCmdProc.MeasureStatus.PullOutStrip && !isErrorReStart) {
                isErrorReStart = true;
                mAudioVelveriaCmdProc.setStatus(AudioVelveriaCmdProc.MeasureStatus.Idle);
            } else if (isCodeCard) {
                mAudioVelveriaCmdProc.setStatus(AudioVelveriaCmdProc.MeasureStatus.Idle);
            }

        }

        @Override
        public void OnError(List<Byte> commands, int type) {
            mConnectionListener.OnError(type);
            mReadDataListener.onReceiveCommand(commands);

            if (!isError && type != 0) {
                isError = true;
                isErrorReStart = false;
                mAudioVelveriaCmdProc.setStatus(AudioVelveriaCmdProc.MeasureStatus.PullOutStrip);
            }

        }

        @Override
        public void OnCodeCard(List<Byte> commands) {
            mConnectionListener.OnCodeCard();
            mReadDataListener.onReceiveCommand(commands);

            isCodeCard = true;
            mAudioVelveriaCmdProc.setStatus(AudioVelveriaCmdProc.MeasureStatus.StripType);
        }

        @Override
        public void OnCodeCardRemove(List<Byte> commands) {
            mConnectionListener.OnCodeCardRemove();
            mReadDataListener.onReceiveCommand(commands);

            isCodeCard = false;
            mAudioVelveriaCmdProc.setStatus(AudioVelveriaCmdProc.MeasureStatus.FWVersion);
        }

        @Override
        public void OnBgmMeasuring(List<Byte> commands) {
            int code = ByteUtils.byteToInt(commands.get(2));

            switch (code) {
                case 0:
                    mConnectionListener.OnBgmMeasuring(2);
                    break;

                case 26://測量中
                    mConnectionListener.OnBgmMeasuring(0);
                    mReadDataListener.onReceiveCommand(commands);
                    startMeasureThread();
                    return;

                case 44:
                    mConnectionListener.OnBgmMeasuring(1);
                    break;

                default://測量錯誤
                    mConnectionListener.OnBgmMeasuring(3);
                    mReadDataListener.onReceiveCommand(commands);
                    mAudioVelveriaCmdProc.setStatus(AudioVelveriaCmdProc.MeasureStatus.QueryError);
                    return;
            }

            mReadDataListener.onReceiveCommand(commands);
        }

    };

    /**
     * Does nothing before init or after destroy.
     */
    public void startRead() {
        if (mAudioProcess != null) {
            mAudioProcess.startRead();
        }
    }

    /**
     * Returns false when there is no AudioProcess, that is before init or after destroy.
     */
    public boolean stopRead() {
        if (mAudioProcess != null) {
            mAudioProcess.stopRead();
            return true;
        }
        return false;
    }

    public void setAudioConnectionListener(audioConnectionListener listener) {
        this.mConnectionListener = listener;
    }

    /**
     * Takes effect on the next OnReadValue; a QC type set there stays until this is called again.
     */
    public void setDataType(Enums.BloodGlucoseType type){
        this.mBgDataType = type;
    }

}
