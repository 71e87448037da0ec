/*
 * Checks and decodes meter frames, which are int arrays holding one byte per element with the
 * command type at index 1. The parse method lists its frames next to their expected types and has
 * verifyFrames check sums and types. It then unpacks the time with parseDate and reads the values
 * and flag bits into a BloodPressureRecord. A bad sum throws CheckSumErrException and a wrong type
 * throws MeterCmdWrongException.
 */
package com.velveria.tdlink.audiodecodelibrary.meter.service;

import com.velveria.tdlink.audiodecodelibrary.meter.record.BloodPressureRecord;
import com.velveria.tdlink.audiodecodelibrary.constant.Enums;
import com.velveria.tdlink.audiodecodelibrary.exception.CheckSumErrException;
import com.velveria.tdlink.audiodecodelibrary.exception.MeterCmdWrongException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MeterCmdService {
    private static final String TAG = "MeterCmdService";

    /**
     * frame[1] picks the layout. Types 0x23, 0x25 and 0x29 put the day in the low 5 bits of
     * frame[2] and build a 4-bit month from its bits 5–7, with bit 0 of frame[3] as the top bit;
     * for example, frame[2]=0x6A gives day 10 and month 3 when that bit is clear. The year offset
     * is the rest of frame[3]. 0x84 packs the same way two bytes later with a 4-bit year, 0x71
     * keeps one field per byte, and 0x29 leaves hour and minute at 0.
     */
    private static Date parseDate(int[] frame) {
        int day = 0, month = 0, year = 0, minute = 0, hour = 0;
        switch (frame[1]) {
            case 0x23:
            case 0x25:
                day = (frame[2] & 0x1F);
                month = ((frame[2] >> 5) + ((frame[3] & 0x1) << 3));
                year = (2000 + (frame[3] >> 1));
                minute = (frame[4] & 0x3F);
                hour = (frame[5] & 0x1F);
                break;
            case 0x84:
                day = (frame[4] & 0x1F);
                month = (frame[4] >> 5) + ((frame[5] & 0x1) << 3);
                year = (2000 + ((frame[5] & 0x1E) >> 1));
                minute = (frame[6] & 0x3F);
                hour = (frame[7] & 0x1F);
                break;
            case 0x71:
                day = frame[6];
                month = frame[5];
                year = (2000 + frame[4]);
                minute = frame[8];
                hour = frame[7];
                break;
            case 0x29:
                day = (frame[2] & 0x1F);
                month = (frame[2] >> 5) + ((frame[3] & 0x1) << 3);
                year = (2000 + (frame[3] >> 1));
                break;
        }

        // Seconds and milliseconds are set as well so nothing of the current time remains;
        // Calendar months start at 0, hence month - 1.
        Calendar calDate = Calendar.getInstance();
        calDate.set(Calendar.YEAR, year);
        calDate.set(Calendar.MONTH, month - 1);
        calDate.set(Calendar.DAY_OF_MONTH, day);
        calDate.set(Calendar.HOUR_OF_DAY, hour);
        calDate.set(Calendar.MINUTE, minute);
        calDate.set(Calendar.SECOND, 0);
        calDate.set(Calendar.MILLISECOND, 0);
        return calDate.getTime();
    }

    /**
     * cmdTypes must have an entry for every frame, matched by index. Each frame is checked for its
     * last-byte sum, then the optional 16-bit sum, then its type; the first failure throws and
     * later frames are not examined.
     */
    private static void verifyFrames(List<int[]> frames,
                                     List<Integer> cmdTypes,
                                     boolean isDoTwoByteCheckSum) {
        for (int i = 0; i < frames.size(); i++) {
            if (!isDoLastByteCheckSumSuccess(frames.get(i))) {
                throw new CheckSumErrException();
            }
            if (isDoTwoByteCheckSum && !isDoTwoByteCheckSumSuccess(frames.get(i))) {
                throw new CheckSumErrException();
            }

            if (frames.get(i)[1] != cmdTypes.get(i)) {
                throw new MeterCmdWrongException(String.format("%s content incorrect.", convertToHexString(frames.get(i))));
            }
        }
    }

    /**
     * end is inclusive and only the low 8 bits are kept, so 0x51 + 0x25 + 0xFF = 0x175 gives 0x75.
     */
    public static int calculateOneByteCheckSum(int[] bytes, int start, int end) {
        int sum = 0;
        for (int i = start; i <= end; i++) {
            sum += bytes[i];
        }
        return sum & 0xff;
    }

    public static String convertToHexString(int[] bytes) {
        StringBuffer sb = new StringBuffer("[");
        for (int i = 0; i < bytes.length; i++) {
            sb.append((i != bytes.length - 1) ? Integer.toHexString(bytes[i]) + ", " : Integer.toHexString(bytes[i]));
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * The final element must equal the one-byte sum of all elements before it.
     */
    public static boolean isDoLastByteCheckSumSuccess(int[] bytes) {
        return bytes[bytes.length - 1] == calculateOneByteCheckSum(bytes, 0, bytes.length - 2);
    }

    /**
     * The stored sum is little-endian in bytes 2–3. Bytes from index 4 up to but excluding the
     * last two are added as little-endian 16-bit words, so bytes[4]=0x01 and bytes[5]=0x02 add
     * 0x0201; the total is cut to 16 bits.
     */
    public static boolean isDoTwoByteCheckSumSuccess(int[] bytes) {
        int checksum = bytes[2] + (bytes[3] << 8);
        int calcChecksum = 0;
        for (int i = 4; i < bytes.length - 2; i++) {
            calcChecksum += (i % 2 == 0) ? bytes[i] : bytes[i] << 8;
        }
        calcChecksum &= 0xFFFF;

        return checksum == calcChecksum;
    }

    public static BloodPressureRecord parseRx25CmdAndRx26CmdToBloodPressureRec(Enums.User user,
                                                                               int[] rx25,
                                                                               int[] rx26) {
        List<int[]> frames = new ArrayList<int[]>();
        frames.add(rx25);
        frames.add(rx26);

        List<Integer> cmdTypes = new ArrayList<Integer>();
        cmdTypes.add(37);
        cmdTypes.add(38);
        // Only the one-byte sum is checked here; rx25 must be type 37 (0x25) and rx26 type 38
        // (0x26), in the same order as the frames list.
        verifyFrames(frames, cmdTypes, false);

        Date date = parseDate(rx25);

        // The flags share bytes with the time fields: rx25[4] bit 6 sits above the 6-bit minute,
        // and rx25[5] bits 5–7 sit above the 5-bit hour.
        boolean arrhythmia = (((rx25[4] >> 6) & 0x1) == 1) ? true : false;
        boolean evening = (((rx25[5] >> 5) & 0x1) == 1) ? true : false;
        boolean transmitted = (((rx25[5] >> 6) & 0x1) == 1) ? true : false;
        boolean average = ((rx25[5] >> 7) == 1) ? true : false;

        int sbp = rx26[2];
        int mean = rx26[3];
        int dbp = rx26[4];
        int pulse = rx26[5];
        String userStr = "User (0:CurrentUser , 1:User1 , 2:User2 , 3:User3 , 4:User4) : " + user;
        String dateStr = "Measure Time : " + date;
        String arrhythmiaStr = "Is Arrhythmia or not(true:Arrhythmia , false:Normal) : " + arrhythmia;
        String eveningStr = "Is evening time measurement(true:Evening time measurement, false:Day time measurement) : " + evening;
        String transmittedStr = "The reading has been transmitted or not : " + transmitted;
        String averageStr = "Is average measurement reading(true:Average measurement reading, false:Single measurement reading) : " + average;
        String SYSStr = "Systolic Value : " + sbp;
        String MAPStr = "MAP Value : " + mean;
        String DIAStr = "Diastolic Value : " + dbp;
        String pulseStr = "Pulse Value : " + pulse;

        // Bits 5–6 of rx25[5] give 0 to 3 and arrhythmia adds one, so rx25[5]=0x40 gives 2, or 3
        // with arrhythmia. Index 4 is reachable, so Enums.IHB needs at least five constants.
        int ihbIndex = ((rx25[5] & 0x60) >> 5);
        ihbIndex = (arrhythmia) ? ((ihbIndex == 0) ? 1 : ihbIndex + 1) : ihbIndex;
        Enums.IHB ihb = Enums.IHB.values()[ihbIndex];
        return new BloodPressureRecord(frames, date, user, sbp, dbp, mean, pulse, arrhythmia, transmitted, average, evening, ihb);
    }
}
