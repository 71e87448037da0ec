/*
 * Copies alarm fields between the device's sedentary and regular alarm objects and the generic
 * PedometerAlarm. The read direction builds a new PedometerAlarm around the device object. The
 * write direction takes the device object back from getExtrasRef, casts it, and overwrites its
 * fields in place. A PedometerAlarm sent back must therefore hold the matching device type there,
 * or the cast throws ClassCastException. Some fields are not carried both ways, so a round trip
 * can change the values.
 */
package fr.sybenex.bewellconnect.pedometer.alarmsync;

import prideno.fr.bleframework.data.pedometer.pedometer.PedometerAlarm;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFAlarm;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFSedentaryAlarm;

public final class AlarmConverter {

    public static PedometerAlarm portToV1(PedometerVFSedentaryAlarm port) {
        PedometerAlarm element = new PedometerAlarm(port);

        element.setStartHour(port.getStartHour());
        element.setStartMinute(port.getStartMinute());
        element.setEndHour(port.getEndHour());
        element.setEndMinute(port.getEndMinute());
        element.setGeneralEnable(port.isAlarmEnable());
        element.setMondayEnable(port.isMondayRepetition());
        element.setTuesDayEnable(port.isTuesdayRepetition());
        element.setWednesdayEnable(port.isWednesdayRepetition());
        element.setThursdayEnable(port.isThursdayRepetition());
        element.setFridayEnable(port.isFridayRepetition());
        element.setSaturdayEnable(port.isSaturdayRepetition());
        element.setSundayEnable(port.isSundayRepetition());
        // The sedentary alarm gets index -1, while the regular alarms keep the device index given
        // by toV1Alarm.
        element.setIndex(-1);
        // Clamps the repeat period to at least 15: an interval of 10 becomes 15, while 30 stays
        // 30.
        element.setRepeatPeriod(port.getInterval() >= 15 ? port.getInterval() : 15);

        return element;
    }

    public static PedometerVFSedentaryAlarm portToV2(PedometerAlarm port) {
        // Writes into the object that getExtrasRef returns, after casting it to the sedentary
        // type.
        PedometerVFSedentaryAlarm element = (PedometerVFSedentaryAlarm) port.getExtrasRef();

        element.setStartHour(port.getStartHour());
        element.setStartMinute(port.getStartMinute());
        element.setEndHour(port.getEndHour());
        element.setEndMinute(port.getEndMinute());
        element.setAlarmEnable(port.isGeneralEnable());
        element.setMondayRepetition(port.isMondayEnable());
        element.setTuesdayRepetition(port.isTuesDayEnable());
        element.setWednesdayRepetition(port.isWednesdayEnable());
        element.setThursdayRepetition(port.isThursdayEnable());
        element.setFridayRepetition(port.isFridayEnable());
        element.setSaturdayRepetition(port.isSaturdayEnable());
        element.setSundayRepetition(port.isSundayEnable());
        // The repeat period goes back without the clamp, so only the read path applies the minimum
        // of 15.
        element.setInterval(port.getRepeatPeriod());

        return element;
    }

    private static PedometerAlarm toV1Alarm(PedometerVFAlarm port) {
        PedometerAlarm element = new PedometerAlarm(port);

        // A regular device alarm has a single time, so it fills both the start and the end;
        // portBackToV2 writes back only the start.
        element.setStartHour(port.getHour());
        element.setStartMinute(port.getMinute());
        element.setEndHour(port.getHour());
        element.setEndMinute(port.getMinute());
        element.setGeneralEnable(port.isAlarmEnable());
        element.setMondayEnable(port.isMondayRepetition());
        element.setTuesDayEnable(port.isTuesdayRepetition());
        element.setWednesdayEnable(port.isWednesdayRepetition());
        element.setThursdayEnable(port.isThursdayRepetition());
        element.setFridayEnable(port.isFridayRepetition());
        element.setSaturdayEnable(port.isSaturdayRepetition());
        element.setSundayEnable(port.isSundayRepetition());
        // Keeps the device slot index, so the generic alarm can be matched to its slot later.
        element.setIndex(port.getIndex());
        // The device duration travels in the repeat-period field and returns to the device through
        // setDuration.
        element.setRepeatPeriod(port.getDuration());

        return element;
    }

    /**
     * Keeps argument order, so alarm0, alarm1 and alarm2 land at positions 0, 1 and 2.
     */
    static PedometerAlarm[] toV1Alarms(
            PedometerVFAlarm alarm0,
            PedometerVFAlarm alarm1,
            PedometerVFAlarm alarm2) {
        return new PedometerAlarm[]{
                toV1Alarm(alarm0),
                toV1Alarm(alarm1),
                toV1Alarm(alarm2)
        };
    }

    public static PedometerVFAlarm portBackToV2(PedometerAlarm element,
                                                int index) {

        // The cast requires getExtrasRef to hold a PedometerVFAlarm.
        PedometerVFAlarm port = (PedometerVFAlarm) element.getExtrasRef();

        port.setHour(element.getStartHour());
        port.setMinute(element.getStartMinute());
        port.setAlarmEnable(element.isGeneralEnable());
        port.setMondayRepetition(element.isMondayEnable());
        port.setTuesdayRepetition(element.isTuesDayEnable());
        port.setWednesdayRepetition(element.isWednesdayEnable());
        port.setThursdayRepetition(element.isThursdayEnable());
        port.setFridayRepetition(element.isFridayEnable());
        port.setSaturdayRepetition(element.isSaturdayEnable());
        port.setSundayRepetition(element.isSundayEnable());
        port.setDuration(element.getRepeatPeriod());
        // The caller chooses the device slot; AlarmSyncManager passes 1 to 3 for array positions 0
        // to 2.
        port.setIndex(index);
        // Every alarm written back is set to visible and custom, whatever its state was when it
        // was read.
        port.setDisplayState(PedometerVFAlarm.PedoVFAlarmDisplayState.PedoVFAlarmDisplayStateVisible);
        port.setType(PedometerVFAlarm.PedoVFAlarmType.PedoVFAlarmTypeCustom);

        return port;
    }

}
