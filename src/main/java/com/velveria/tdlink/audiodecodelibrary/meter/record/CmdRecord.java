/*
 * Abstract base for meter records, constructed from a list of frames.
 */
package com.velveria.tdlink.audiodecodelibrary.meter.record;

import java.util.List;

public abstract class CmdRecord {
    public CmdRecord(List<int[]> frames) {
    }
}
