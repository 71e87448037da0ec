/*
 * Sorts ECGSyncData by timestamp, oldest first, by wrapping both timestamps in Date objects and
 * comparing them; equal timestamps compare as zero.
 */
package fr.sybenex.bewellconnect.myecg.utils;

import fr.sybenex.bewellconnect.myecg.holders.ECGSyncData;

import java.util.Comparator;
import java.util.Date;

public class DateComparator implements Comparator<ECGSyncData> {
        @Override public int compare(ECGSyncData lhs, ECGSyncData rhs) {
            Date d1 = new Date();
            Date d2 = new Date();
            d1.setTime(lhs.getTimestamp());
            d2.setTime(rhs.getTimestamp());
            return d1.compareTo(d2);
        }
    }
