/*
 * Turns a stream of 16-bit audio samples into 8-byte packets and passes each packet to a listener.
 * Callers queue sample arrays with addData. The thread started by startRead takes them oldest
 * first and hands each to soundDecode. soundDecode filters the samples, appends them to a rolling
 * list and switches between two modes that share the instance fields across calls: measuring quiet
 * and noise levels, then, after enough quiet, finding a start edge and reading bits one window at
 * a time. Bits are packed low bit first into bytes, and a packet goes to the listener once its
 * first byte matches the header and eight bytes are collected.
 */
package com.velveria.tdlink.audiodecodelibrary;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.velveria.tdlink.audiodecodelibrary.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 音頻譯碼器.
 */
@SuppressWarnings({"UnusedDeclaration", "unused", "WeakerAccess"})
public class AudioProcess {
    /**
     * 接收到匯流排上傳送的資料時回撥此介面.
     */
    public interface ReceiveCommandListener {
        /**
         * 當有從匯流排上解碼出來的資料之後回撥此方法.
         *
         * @param data 解碼出來的8個位元組, 校驗失敗時尾端另附一個錯誤碼2
         */
        void onReceiveCommand(List<Byte> data);
    }

    /**
     * 構造器.
     *
     * @param listener 外部對於回調方法
     */
    public AudioProcess(ReceiveCommandListener listener) {
        // The listener is invoked from whatever thread runs soundDecode, which is the ReadThread
        // for data queued through addData.
        mReceiveCommandListener = listener;

        soundwave = new short[MAXBUFSIZE];
        // Receives a 2048-sample snapshot of triggerBuffer once trigger_flag is set.
        debugwave = new short[2048];

        // Every list starts empty; recordbuf grows as buffers arrive and is consumed from its
        // front by soundDecode.
        recordbuf = new ArrayList<>();
        recordbuf_pre = new ArrayList<>();
        decodeBit = new ArrayList<>();
        decodeByteBuf = new ArrayList<>();
        decodeByteArray = new ArrayList<>();
        triggerBuffer = new ArrayList<>();

        trigger_flag = false;

        decode_num = 0;
        bit_num = 0;

        detectStart = false;
        clockSync = false;
        headerMatch = false;

        silent_count = 0;
        pktCount = 0;

        // One slot per soundDecode call in the quiet-detection mode, indexed by pktCount from 0 to
        // PKT_PER_SEC - 1.
        pkt_max_array = new int[PKT_PER_SEC];
        pkt_min_array = new int[PKT_PER_SEC];

        initialTime = 0;
        diff_max_p = 0;
        diff_max_n = 0;
        diff_max_temp = 0;
        diff_sum = 0;
        diff_mean = 0;
        // The last three filter inputs and outputs, index 2 newest; they persist across calls so
        // the filter runs on without a break at buffer boundaries.
        buffer_x = new double[]{0, 0, 0};
        buffer_y = new double[]{0, 0, 0};
    }

    /**
     * 停止執行緒的訊息.
     */
    private final int MESSAGE_STOP_THREAD = 1;

    /**
     * 輸入的緩衝大小.
     */
    private final int MAXBUFSIZE = 1024;

    /**
     * 訊號緩衝在第一次填滿時, 需要計算相關輸出參數, 在這裡表示1秒小包數量.
     */
    private final int PKT_PER_SEC = 44;

    /**
     * 每個位元的取樣點數.
     */
    private final int POINT_PER_BIT = 37;

    private final int ONE_EDGE_DEFAULT = 10;

    private final int ZERO_EDGE_DEFAULT = 5;

    /**
     * 正向噪音準位.
     */
    private final int NOISE_LEVEL_P = 2000;

    /**
     * 此負值同上.
     */
    private final int NOISE_LEVEL_N = -2000;

    /**
     * 判定為安靜所需的連續安靜取樣數.
     */
    private final int SILENT_TIME = 2000;

    /**
     * 安靜時峰間值最小數值.
     */
    private final int DIFF_P_MIN = 200;

    /**
     * 安靜時峰谷數值--負數--最小常數.
     */
    private final int DIFF_N_MIN = -200;

    /**
     * 正偏移最小常數.
     */
    private final int NOISE_MIN_P = 200;

    /**
     * 負偏移最小常數.
     */
    private final int NOISE_MIN_N = -200;

    /**
     * 是否開啟NOTCH.
     */
    private final boolean NOTCH_FILTER = true;

    /**
     * 封包第0個byte應有的值.
     */
    private final int TDBUS_HEADER = 0b01010001; // 81

    // Created in startRead with the no-argument Handler constructor, so it posts to the Looper of
    // the thread that called startRead, which must have one.
    private ReadHandler mReadHandler; // The handler that is used to response MESSAGE
    private ReadThread mReadThread; // The thread that decodes the queued audio buffers
    private ReceiveCommandListener mReceiveCommandListener; // 外部接收對調方法

    private short[] soundwave;

    /**
     * For debug.
     */
    private short[] debugwave;

    /**
     * 待解碼的取樣緩衝.
     */
    private List<Short> recordbuf;
    /**
     * 前處理出來的.
     */
    private List<Short> recordbuf_pre;
    /**
     * 8位bit.
     */
    private List<Byte> decodeBit;
    /**
     * 完整解碼出來且校驗通過的數據.
     */
    private List<Byte> decodeByteBuf;
    /**
     * 全部解碼出來的資料.
     */
    private List<Byte> decodeByteArray;
    /**
     * 判定起始資料.
     */
    private List<Short> triggerBuffer;


    /**
     * 紀錄是否觸發解碼資料的flag.
     */
    private boolean trigger_flag;

    /**
     * 已解碼但尚未組成byte的位元數.
     */
    private int decode_num;
    /**
     * 如果bitnum == 0 判定 bytesync.
     * 如果判定有收到1根bit則進 bitnum++.
     */
    private int bit_num;

    /**
     * 紀錄是否已經進入解碼.
     */
    private boolean detectStart;

    /**
     * 是否已找到起始邊緣(時脈同步).
     */
    private boolean clockSync;

    /**
     * 收到通訊匯流排且收到HEAD BYTE一致的話, 就不在濾第0個byte.
     */
    private boolean headerMatch;

    /**
     * 連續安靜(靜音)的取樣數.
     */
    private int silent_count;
    /**
     * 一秒封包中的其中一個封包.
     */
    private int pktCount;
    /**
     * 封包內max_array.
     */
    private int[] pkt_max_array;
    /**
     * 封包內min_array.
     */
    private int[] pkt_min_array;

    private int initialTime;
    /**
     * 靜音正銳值最大數值.
     */
    private int diff_max_p;
    /**
     * 靜音負銳值最大數值.
     */
    private int diff_max_n;
    /**
     * 同步前出現過的最小差值.
     */
    private int diff_max_temp;
    /**
     * 安靜取樣絕對值的總和, 用來求平均數.
     */
    private int diff_sum;
    /**
     * 安靜取樣絕對值的平均值.
     */
    private double diff_mean;

    /**
     * NOISE_min.
     */
    private int noiseStd_N;
    /**
     * NOISE_max.
     */

    private int noiseStd_P;
    /**
     * 封包過濾遺失數量.
     */
    private int missCount;
    /**
     * 封包CROSS SIGN CHECK中的HEADER不過的數量統計.
     */
    private int HdErrCount;
    /**
     * 環境噪音值.
     */
    private int envNoise;

    /**
     * notch filter function 變數.
     */
    private float gain;
    /**
     * notch filter function 變數.
     */
    private float theta;
    /**
     * notch filter function 變數.
     */
    private double[] buffer_x;
    /**
     * notch filter function 變數.
     */
    private double[] buffer_y;
    /**
     * 代表SIGNAL/NOISE.
     */
    private float SNR;

    /**
     * 將陣列資料塞入指定List.
     */
    private boolean addArrayToList(List<Short> dstList, short[] srcArr, int offset, int count) {
        // Writes with set, so dstList must already hold at least count elements; the source is
        // read from offset, but the destination is always filled from index 0. Bad arguments
        // return false and leave dstList unchanged.
        boolean flag = false;
        int mRcvCnt = 0;
        if (dstList == null || offset < 0 || count <= 0) {
            flag = mRcvCnt != 0;
        } else {
            for (int i = 0; i < count; i++) {
                dstList.set(i, srcArr[offset + i]);
            }

            flag = true;
        }

        return flag;
    }

    /**
     * 將指定List資料塞入陣列.
     */
    private boolean addListToArray(short[] dstArr, List<Short> srcList, int offset, int count) {
        // Copies srcList[offset, offset + count) into dstArr[0, count); dstArr must hold count
        // elements. soundDecode uses it to copy triggerBuffer into debugwave.
        boolean flag = false;
        int mRcvCnt = 0;
        if (srcList == null || offset < 0 || count <= 0) {
            flag = mRcvCnt != 0;
        } else {
            for (int i = 0; i < count; i++) {
                dstArr[i] = srcList.get(offset + i);
            }

            flag = true;
        }

        return flag;
    }

    /**
     * 將指定list右邊新增到指定list左邊處理方式為, 進入的list長度 + 通過後的list長度 <= 目標list長度則直接新增, 否則將目標list左邊清除資料, 再將要加入的list新增到目標list.
     */
    private boolean addToListEnd(List<Short> dstList, List<Short> srcList, int offset, int count, int temp_length) {
        // Appends the source range and then trims the oldest elements so at most temp_length
        // remain. Example: a 2000-element list plus 1024 new samples reaches 3024, and the first
        // 976 are removed to leave 2048.
        boolean flag = false;
        int mRcvCnt = 0;
        if (srcList == null || dstList == null || offset < 0 || count <= 0) {
            flag = mRcvCnt != 0;
        } else {
            dstList.addAll(srcList.subList(offset, count + offset));

            if (dstList.size() > temp_length) {
                dstList.subList(0, dstList.size() - temp_length).clear();
            }

            flag = true;
        }

        return flag;
    }

    /**
     * 清除起始~個數的ArrayList資料, 如果起始+個數大於list.size() 或不是ArrayList則回傳false.
     */
    private boolean clearListRange(Object list_a, int fromIndex, int toCount) {
        // Removes toCount elements starting at fromIndex only when the object's class is exactly
        // ArrayList and the list holds all of them. Otherwise nothing is removed and false is
        // returned. For instance, asking for 1500 from a shorter triggerBuffer leaves it as it is.
        boolean temp_flag = false;

        if (fromIndex >= 0 && toCount > 0) {
            if (list_a.getClass().equals(new ArrayList<>().getClass())) {
                if (((List<?>) list_a).size() > fromIndex + toCount - 1) {
                    ((List<?>) list_a).subList(fromIndex, fromIndex + toCount).clear();
                    temp_flag = true;
                }
            } else if (list_a.getClass().equals(new ArrayList<>().getClass())) {
                if (((List<?>) list_a).size() > fromIndex + toCount - 1) {
                    ((List<?>) list_a).subList(fromIndex, fromIndex + toCount).clear();
                    temp_flag = true;
                }
            }
        }

        return temp_flag;
    }

    /**
     * 預處理, 使用notch filter, 資料帶入後會返還一個已經過濾過的list.
     *
     * @param soundBuf  源陣列
     * @param soundBufN 數值長度
     * @return now: Arraylist
     */
    private List<Short> preProcess(short[] soundBuf, int soundBufN) {
        // Runs a second-order recursive filter, y[n] = b0·x[n] + b1·x[n-1] + b2·x[n-2] - a1·y[n-1]
        // - a2·y[n-2]. The filter state comes from buffer_x and buffer_y, and the output goes to a
        // new list.
        List<Short> mOutPutList = new ArrayList<>();
        int i;
        double[] dFilteringFactors_B = new double[]{0.8704, 1.7214, 0.8704};
        double[] dFilteringFactors_A = new double[]{1, 1.7214, 0.7409};

        for (i = 0; i < soundBufN; i++) {
            // The histories are shifted left before the new sample is stored, so index 0 always
            // holds the oldest of the three.
            buffer_x[0] = buffer_x[1];
            buffer_x[1] = buffer_x[2];
            buffer_x[2] = soundBuf[i];
            buffer_y[0] = buffer_y[1];
            buffer_y[1] = buffer_y[2];
            buffer_y[2] = (dFilteringFactors_B[0] * buffer_x[2] + dFilteringFactors_B[1]
                    * buffer_x[1] + dFilteringFactors_B[2] * buffer_x[0]
                    - dFilteringFactors_A[1] * buffer_y[1] - dFilteringFactors_A[2]
                    * buffer_y[0]);

            // Rounds half up before narrowing to short; for example, 12.5 becomes 13 and -12.5
            // becomes -12.
            mOutPutList.add((short) Math.floor(buffer_y[2] + 0.5));
        }
        return mOutPutList;
    }

    /**
     * 外部源要將資料丟入, 用來解碼.
     *
     * @param dataBuffer 資料源
     */
    public void addData(short[] dataBuffer) {
        // Data is dropped when no thread is running. Otherwise the call waits while the thread is
        // touching its queue, then enqueues the array.
        if (mReadThread != null) {
            while (mReadThread.isSync()) {
                Thread.yield();
            }
            mReadThread.setData(dataBuffer);
        }
    }


    /**
     * 解碼開始.
     *
     * @param soundBuf  取樣資料
     * @param soundBufN 取樣數
     */
    public void soundDecode(short[] soundBuf, int soundBufN) {
        // Scratch arrays for the noise estimate that runs after every PKT_PER_SEC quiet-mode
        // calls.
        int[] pos_max_array = new int[PKT_PER_SEC];
        int[] neg_min_array = new int[PKT_PER_SEC];
        // preProcess returns a new list each call, and the filter state carries over from the
        // previous buffer.
        recordbuf_pre = preProcess(soundBuf, soundBufN);

        // Filtered samples accumulate here across calls until the branches below consume them from
        // the front.
        recordbuf.addAll(recordbuf_pre);

        // Until a sync edge sets trigger_flag, triggerBuffer keeps the newest 2048 filtered
        // samples. After that, once it again holds 2048 or more, those are copied into debugwave
        // instead of being refreshed.
        if (trigger_flag && triggerBuffer.size() >= 2048) {
            addListToArray(debugwave, triggerBuffer, 0, 2048);
        } else {
            addToListEnd(triggerBuffer, recordbuf_pre, 0, recordbuf_pre.size(), 2048);
        }

        // Its elements have already been copied into recordbuf and triggerBuffer.
        recordbuf_pre.clear();

        if (detectStart) {
            // 已偵測到足夠的安靜期, 開始逐位元解碼
            if (diff_max_p < DIFF_P_MIN) {
                diff_max_p = DIFF_P_MIN;
            }

            if (diff_max_n > DIFF_N_MIN) {
                diff_max_n = DIFF_N_MIN;
            }

            // Keeps more than 57 samples in hand, because the edge test reads up to index 38 and a
            // step can remove up to 55 samples.
            while (recordbuf.size() > POINT_PER_BIT + 20) {
                // Stops decoding once the thread has ended, leaving all state for any later call.
                if (mReadThread != null && !mReadThread.isAlive()) {
                    return;
                }
                if (clockSync == true) {
                    int i = 0;
                    boolean flag = false;
                    // Scans at most one bit window (37 positions) for the first sample triple that
                    // drops sharply.
                    while (((i < POINT_PER_BIT)
                            & (!flag))) {
                        if (mReadThread != null && !mReadThread.isAlive()) {
                            return;
                        }
                        // 在一個位元內找到明顯的下降邊緣, 則此位元為1
                        if (((recordbuf.get(i + 1) + recordbuf.get(i + 2) - recordbuf.get(i)) < 0)
                                & ((recordbuf.get(i + 1) + recordbuf.get(i + 2) - recordbuf
                                .get(i)) < diff_max_n * 10)
                                ) {
                            // Because diff_max_n is at most -200 here, the second clause implies
                            // the first. With diff_max_n = -300, s[i+1] + s[i+2] - s[i] must fall
                            // below -3000. Unlike the sync test, s[i] is subtracted only once.
                            flag = true;
                        }
                        i++;
                    }
                    if (flag == true) {
                        // bit_num is the position in a 10-slot frame: 0 waits for a start edge, 1
                        // to 8 are data bits, and 9 is a trailing slot. Only positions 1 to 8 are
                        // stored.
                        if (bit_num >= 1 & bit_num <= 8) {
                            decodeBit.add((byte) 0x01);
                            decode_num = decode_num + 1;

                        }

                        // i is one past the edge because it was incremented after the match. An
                        // edge found early (i below 28), or while idle, re-centres the next window
                        // by dropping i + 18 samples; for example, an edge at index 5 gives i = 6,
                        // so 24 samples are removed. Otherwise a whole window of 37 is dropped.
                        if (bit_num == 0 | i < POINT_PER_BIT - 9) {
                            clearListRange(recordbuf, 0, (int) (i + Math.floor(POINT_PER_BIT * 0.50)));
                        } else {
                            clearListRange(recordbuf, 0, POINT_PER_BIT);
                        }
                        // A 1 advances the frame even from 0, so an edge while idle starts a new
                        // frame.
                        bit_num = bit_num + 1;

                    } else {

                        if (bit_num >= 1 & bit_num <= 8) {
                            decodeBit.add((byte) 0x00);
                            decode_num = decode_num + 1;
                        }

                        // A 0 advances only inside a frame, so an idle line between frames counts
                        // nothing.
                        if (bit_num > 0) {
                            bit_num = bit_num + 1;
                        }
                        clearListRange(recordbuf, 0, POINT_PER_BIT);
                    }
                    // Position 9 is consumed without being stored, then the frame wraps to 0 to
                    // wait for the next start edge.
                    if (bit_num > 9) {
                        bit_num = 0;
                    }

                    if (decodeBit.size() >= 8) {
                        // 低位元在前組成一個byte
                        int mDecodeByte = 0;
                        // Bit k is shifted left by k, so the first bit received is the least
                        // significant. Example: bits 1,0,0,0,1,0,1,0 give 1 + 16 + 64 = 81, the
                        // header value.
                        for (int k = 0; k < 8; k++) {
                            if (mReadThread != null && !mReadThread.isAlive()) {
                                return;
                            }

                            mDecodeByte += decodeBit.get(k) << k;
                        }
                        // The cast keeps the low 8 bits, so values of 128 or more become negative
                        // bytes. The header comparison works because 81 is below 128.
                        decodeByteArray.add((byte) mDecodeByte);
                        clearListRange(decodeBit, 0, 8);
                        // decode_num counts bits received but not yet packed into a byte.
                        decode_num = decode_num - 8;
                        // Only the first byte of a packet is checked against TDBUS_HEADER.
                        if (headerMatch == false) {
                            if (decodeByteArray.get(0) == TDBUS_HEADER) {
                                headerMatch = true;
                                // Skipping the reset below lets bit_num carry on into the next
                                // byte's frame.
                                continue;
                            } else {
                                // On a wrong header, the bits, bytes and samples are all discarded
                                // and the decoder returns to quiet detection. Emptying recordbuf
                                // also ends this loop.
                                HdErrCount++;
                                clearListRange(decodeBit, 0, decodeBit.size());
                                clearListRange(decodeByteArray, 0, decodeByteArray.size());
                                clearListRange(recordbuf, 0, recordbuf.size());
                                detectStart = false;
                                clockSync = false;

                            }
                        } else if (decodeByteArray.size() == 8) {
                            // Eight bytes, including the header, have been collected; what counts
                            // as a valid checksum is decided by ByteUtils.confirmCheckSum.
                            if (ByteUtils.confirmCheckSum(decodeByteArray)) {
                                // decodeByteBuf keeps the last packet that passed the check.
                                decodeByteBuf.clear();
                                decodeByteBuf.addAll(decodeByteArray);
                                // The listener gets its own list, so the clearing below does not
                                // change what it received.
                                List<Byte> copyDecodeByteList = new ArrayList<>();
                                copyDecodeByteList.addAll(decodeByteArray);
                                mReceiveCommandListener.onReceiveCommand(copyDecodeByteList);
                            } else {
                                List<Byte> copyDecodeByteList = new ArrayList<>();
                                copyDecodeByteList.addAll(decodeByteArray);
                                // A failed check is reported as nine bytes, the eighth byte
                                // followed by the error code 2.
                                copyDecodeByteList.add((byte) 0x02);
                                mReceiveCommandListener.onReceiveCommand(copyDecodeByteList);
                            }
                            // After every packet the decoder needs another run of more than
                            // SILENT_TIME quiet samples before it accepts the next one.
                            clearListRange(decodeBit, 0, decodeBit.size());
                            clearListRange(decodeByteArray, 0, decodeByteArray.size());
                            clearListRange(recordbuf, 0, recordbuf.size());

                            detectStart = false;
                            clockSync = false;
                            headerMatch = false;
                        } else {
                            // 尚未收滿8個byte, 繼續解碼
                            continue;
                        }
                        // Reached after a header mismatch or a finished packet, so the next frame
                        // starts from position 0 with no pending bits.
                        bit_num = 0;
                        decode_num = 0;

                    }

                } else {// 這邊是在找byte起始點
                    // Sync test: s1 + s2 - 2·s0. Example: with s0 = 1000, s1 = -500 and s2 = -600,
                    // the result is -3100, which is below -2000 when diff_max_n is -200, so the
                    // clock locks.
                    int diff = recordbuf.get(1) + recordbuf.get(2) - recordbuf.get(0) * 2;
                    if (diff < diff_max_temp) {
                        diff_max_temp = diff;
                    }
                    if (diff < 0 && diff < diff_max_n * 10) {
                        // Setting bit_num to 1 makes the next window data bit 1. Dropping
                        // floor(18.5) = 18 samples puts window starts about half a bit after the
                        // edge.
                        clockSync = true;
                        bit_num = bit_num + 1;
                        trigger_flag = true;
                        clearListRange(triggerBuffer, 0, 1500);
                        clearListRange(recordbuf, 0, (int) Math.floor(POINT_PER_BIT * 0.5f));
                    } else {
                        // With no edge, the search advances two samples at a time.
                        clearListRange(recordbuf, 0, 2);
                    }
                }
            }

        } else {
            // 尚未偵測到起始: 統計連續安靜的取樣數, 並記下每個視窗(1024)的正峰負峰值
            int max_level = recordbuf.get(0);
            int min_level = recordbuf.get(0);
            // The scan reads up to 1024 samples from the front of recordbuf and stops early once
            // silent_count passes SILENT_TIME. last_q records how many were read, so exactly those
            // are removed.
            int last_q = 0;
            for (int i = 0; i < 1024 && silent_count <= SILENT_TIME; i++) {
                if (mReadThread != null && !mReadThread.isAlive()) {
                    return;
                }
                int diffT = recordbuf.get(i);
                // The quiet band is at least ±200 and widens to the last noise estimate when that
                // is larger. Example: with noiseStd_P = 450 the upper bound is 450; before any
                // estimate it is 200.
                int noise_max_temp = noiseStd_P > NOISE_MIN_P
                        ? noiseStd_P
                        : NOISE_MIN_P;
                int noise_min_temp = noiseStd_N < NOISE_MIN_N
                        ? noiseStd_N
                        : NOISE_MIN_N;
                // Any sample outside the band restarts the quiet run and its statistics, so they
                // always describe the current unbroken run.
                if (((recordbuf.get(i) > noise_max_temp) | (recordbuf.get(i) < noise_min_temp))
                ) {
                    silent_count = 0;
                    diff_max_p = 0;
                    diff_max_n = 0;
                    diff_sum = 0;
                } else {
                    silent_count = silent_count + 1;
                    diff_sum = diff_sum + Math.abs(diffT);
                    if (diff_max_p < diffT) {
                        diff_max_p = diffT;
                    }
                    if (diff_max_n > diffT) {
                        diff_max_n = diffT;
                    }
                }
                // Peak and trough are taken over every scanned sample, quiet or not.
                if (recordbuf.get(i) > max_level) {
                    max_level = recordbuf.get(i);
                }
                if (recordbuf.get(i) < min_level) {
                    min_level = recordbuf.get(i);
                }
                last_q = i + 1;
            }
            clearListRange(recordbuf, 0, last_q);

            // Stores this call's extremes for the noise estimate.
            pkt_max_array[pktCount] = max_level;
            pkt_min_array[pktCount] = min_level;
            // The estimate runs once PKT_PER_SEC calls have filled both arrays; then the index
            // wraps to 0.
            if (pktCount >= PKT_PER_SEC - 1) {
                if (initialTime >= 0) {

                    int abs_tem_p = pkt_max_array[0];
                    int abs_tem_n = pkt_max_array[0];
                    int abs_neg_tem_n = pkt_min_array[0];
                    int abs_neg_tem_p = pkt_min_array[0];
                    int p_max, n_min;

                    // Each of the 43 windows spans two adjacent calls. Because the slots start at
                    // 0, a window's peak is never below 0 and its trough never above 0.
                    for (int i = 0; i < PKT_PER_SEC - 1; i++) {
                        if (mReadThread != null && !mReadThread.isAlive()) {
                            return;
                        }
                        // 資料歸0測試對比判斷
                        pos_max_array[i] = 0;
                        // The four running values below track the largest and smallest window peak
                        // and the lowest and highest window trough.
                        neg_min_array[i] = 0;
                        for (int j = 0; j < 2; j++) {
                            if (mReadThread != null && !mReadThread.isAlive()) {
                                return;
                            }
                            if (pos_max_array[i] < pkt_max_array[i + j]) {
                                pos_max_array[i] = pkt_max_array[i + j];
                            }
                            if (neg_min_array[i] > pkt_min_array[i + j]) {
                                neg_min_array[i] = pkt_min_array[i + j];
                            }
                        }
                        if (abs_tem_p < pos_max_array[i]) {
                            abs_tem_p = pos_max_array[i];
                        }

                        if (abs_tem_n > pos_max_array[i]) {
                            abs_tem_n = pos_max_array[i];
                        }

                        if (abs_neg_tem_n > neg_min_array[i]) {
                            abs_neg_tem_n = neg_min_array[i];
                        }

                        if (abs_neg_tem_p < neg_min_array[i]) {
                            abs_neg_tem_p = neg_min_array[i];
                        }

                    }
                    // The band comes from the quietest window: its peak and its trough closest to
                    // zero.
                    p_max = abs_tem_n;
                    n_min = abs_neg_tem_p;

                    // The margin is NOISE_LEVEL_P / 8 = 250, and results are capped at ±10000.
                    // Example: a peak of 300 gives 550, and a trough of -280 gives -530.
                    noiseStd_P = p_max + NOISE_LEVEL_P / 8;
                    if (noiseStd_P > 10000) {
                        noiseStd_P = 10000;
                    }
                    noiseStd_N = n_min - NOISE_LEVEL_P / 8;
                    if (noiseStd_N < -10000) {
                        noiseStd_N = -10000;
                    }
                    // With the example above, envNoise is (550 + 530 - 500) / 2 = 290. SNR is then
                    // the largest window peak divided by envNoise in integer arithmetic, so 2900 /
                    // 290 gives 10.
                    envNoise = (noiseStd_P - noiseStd_N - NOISE_LEVEL_P / 4) / 2;
                    // 信號SNR 對照
                    SNR = (envNoise == 10000) ? 1 : abs_tem_p / envNoise;
                } else {
                    initialTime = initialTime + 1;
                }
                // 每秒的封包計數歸0
                pktCount = 0;
                // missCount counts completed rounds of PKT_PER_SEC calls.
                missCount = missCount + 1;

            } else {

                pktCount = pktCount + 1;
            }

            // More than SILENT_TIME consecutive quiet samples switch soundDecode to edge search
            // and bit decoding on later calls.
            if (silent_count > SILENT_TIME) {
                detectStart = true;
                pktCount = 0
                ;
                silent_count = 0;
                diff_mean = diff_sum / (double) SILENT_TIME;
                // 第一次SILENT後更新安靜時之峰值資訊
                noiseStd_P = diff_max_p + NOISE_LEVEL_P / 8;
                noiseStd_N = diff_max_n - NOISE_LEVEL_P / 8;

                if (noiseStd_P > 10000) {
                    noiseStd_P = 10000;
                }
                if (noiseStd_N < -10000) {
                    noiseStd_N = -10000;
                }
                envNoise = (noiseStd_P - noiseStd_N - NOISE_LEVEL_P / 4) / 2;

                // Zero means quiet was reached before the first full round, so SNR is set to 20.
                if (missCount == 0) {
                    SNR = 20;
                }
                // 平均值閥值
                if (diff_mean < 200) {
                    diff_mean = 200;
                }
            }
        }
    }

    /**
     * 啟動解碼執行緒.
     */
    public void startRead() {
        // Only one thread is created. After stopRead, a new one can start only once the handler
        // has cleared the old reference.
        if (mReadThread == null) {
            mReadThread = new ReadThread();
            mReadHandler = new ReadHandler();
            mReadThread.start();
        }
    }

    /**
     * 要求解碼執行緒停止.
     */
    public void stopRead() {
        // Only clears a flag; the thread finishes its current buffer and sleep before leaving its
        // loop.
        if (mReadThread != null) {
            mReadThread.stopRun();
        }
    }

    /**
     * 解碼執行緒結束後清除執行緒與handler.
     */
    @SuppressLint("HandlerLeak")
    private class ReadHandler extends Handler {

        /**
         * Runs on the handler's Looper thread after the read loop exits, and clears the references
         * so startRead can create a new thread.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_STOP_THREAD:
                    mReadThread = null;
                    mReadHandler = null;
                    break;
            }
        }
    }

    /**
     * 以音訊優先權依序解碼佇列中資料的執行緒.
     */
    private class ReadThread extends Thread {
        /**
         * True while setData or getData is changing the queue. addData and run yield until it is
         * false.
         */
        private volatile boolean sync = false;
        private boolean isReading = false;
        /**
         * Queue of sample arrays, oldest first. It is changed only through the synchronized
         * getData and setData.
         */
        private List<short[]> mDatas = new ArrayList<short[]>();

        public ReadThread() {
        }

        /**
         * Removes and returns the oldest queued array, or returns null when the queue is empty.
         */
        private synchronized short[] getData() {
            sync = true;
            if (mDatas.size() == 0) {
                return null;
            }
            short[] temp = mDatas.get(0);
            mDatas.remove(0);
            sync = false;
            return temp;
        }

        public boolean isSync() {
            return sync;
        }

        @Override
        public void run() {
            // Runs at Android's audio thread priority.
            Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
            isReading = true;
            while (isReading == true) {
                // Decodes at most one buffer per pass, and each pass sleeps 50 ms, so queued
                // buffers are processed in arrival order at that pace.
                if (mDatas.size() > 0) {
                    while(sync == true) {
                        Thread.yield();
                    }
                    short[] soundBuf = getData();
                    if (soundBuf != null) {
                        soundDecode(soundBuf, soundBuf.length);
                    }

                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Tells the handler's thread that decoding has stopped.
            mReadHandler.sendEmptyMessage(MESSAGE_STOP_THREAD);
        }

        /**
         * The array itself is queued, not a copy, so its contents are read only when it is later
         * decoded.
         */
        public synchronized void setData(short[] data) {
            sync = true;
            mDatas.add(data);
            sync = false;
        }

        /**
         * Ends the run loop after its current pass.
         */
        public void stopRun() {
            isReading = false;
        }

    }
}
