package com.velveria.tdlink.audiodecodelibrary.constant;

/**
 * Value types shared by the meter protocol and its records.
 */
public class Enums {

    /**
     * Kind of a reading. General, KETONE, UA and CHOL follow the strip; AC and PC are the meal
     * marks that AudioConnection reports as General; QC is a control-solution reading.
     */
    public enum BloodGlucoseType {
        General, AC, PC, QC, KETONE, UA, CHOL, UNKNOWN
    }

    /**
     * Irregular-heartbeat flag of a blood-pressure reading, indexed by MeterCmdService from 0 to 4.
     */
    public enum IHB {
        None, IHB1, IHB2, IHB3, IHB4
    }

    /**
     * User slot of a blood-pressure reading: 0 is the current user, 1 to 4 the stored users.
     */
    public enum User {
        CurrentUser, User1, User2, User3, User4
    }
}
