/*
 * Blood-pressure reading built from a pair of decoded meter frames. The constructor takes the
 * frames along with the parsed time, user, pressures, pulse, status flags and IHB value, and
 * passes only the frame list on to CmdRecord.
 */
package com.velveria.tdlink.audiodecodelibrary.meter.record;

import com.velveria.tdlink.audiodecodelibrary.constant.Enums;

import java.util.Date;
import java.util.List;

public class BloodPressureRecord extends CmdRecord {
    public BloodPressureRecord(List<int[]> frames,
                               Date date,
                               Enums.User user,
                               int sbp,
                               int dbp,
                               int mean,
                               int pulse,
                               boolean arrhythmia,
                               boolean transmitted,
                               boolean average,
                               boolean evening,
                               Enums.IHB ihb) {
        super(frames);
    }
}
