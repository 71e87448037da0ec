/*
 * Byte helpers: an unsigned conversion of a signed byte, and a check that a packet's last byte
 * equals the low byte of the sum of all earlier bytes.
 */
package com.velveria.tdlink.audiodecodelibrary.util;

import java.util.List;

public class ByteUtils {
    /**
     * Masking drops the sign extension, so (byte) -1 becomes 255.
     */
    public static int byteToInt(byte byteNum) {
        return byteNum & 0xff;
    }
    /**
     * 確認checkSum，是否正確
     *
     * @param data 封包資訊
     * @return true(正確)、false(不正確)
     */
    public static boolean confirmCheckSum(List<Byte> data) {
        boolean isPass = false;
        if (data != null) {
            int checkSum = 0;
            for (int i = 0; i < data.size() - 1; i++) {
                checkSum += data.get(i);
            }
            if ((byte) (checkSum & 0xff) == data.get(data.size() - 1)) {
                isPass = true;
            }
        }

        return isPass;
    }
}
