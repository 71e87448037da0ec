/*
 * Drives a Bluetooth LE pedometer. The public command methods write requests to characteristic
 * FFF6 of service FFF0. Replies arrive later as 16-byte notifications on FFF7, which the anonymous
 * BLEConnectionCallback decodes by their first byte and forwards to the registered
 * PedometerGATTCallback. In the shown handler, each failure type equals its success type plus
 * 0x80, and a failure reports false with null or zero payloads. A connect overload must run first,
 * since every command does nothing unless hasConnection() holds. Daily downloads span many
 * notifications, so the handler keeps its accumulators in fields between calls.
 */
package prideno.fr.bleframework.device.pedometer.pedometer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEConnection;
import prideno.fr.bleframework.common.BLEConnectionCallback;
import prideno.fr.bleframework.common.DebugLog;
import prideno.fr.bleframework.common.GattPair;
import prideno.fr.bleframework.data.pedometer.common.PedometerSleepData;
import prideno.fr.bleframework.data.pedometer.common.PedometerSleepItem;
import prideno.fr.bleframework.data.pedometer.common.PedometerSportData;
import prideno.fr.bleframework.data.pedometer.common.PedometerSportItem;
import prideno.fr.bleframework.data.pedometer.pedometer.PedometerAchievement;
import prideno.fr.bleframework.data.pedometer.pedometer.PedometerAlarm;
import prideno.fr.bleframework.data.pedometer.pedometer.PedometerDailyInfo;
import prideno.fr.bleframework.data.pedometer.pedometer.PedometerDailySegment;
import prideno.fr.bleframework.data.pedometer.pedometer.PedometerProfileData;
import prideno.fr.bleframework.device.DeviceFactory;
import prideno.fr.bleframework.device.GenericDevice;
import prideno.fr.bleframework.tool.Tool;

/**
 * A GenericDevice whose decoder and per-day accumulators are instance fields, so the parsing state
 * of one download lives in this object between notifications.
 */
public class Pedometer extends GenericDevice {

    /**
     * Short UUID strings passed to GattPair; every connect overload uses FFF6 for writes and FFF7
     * for notifications, both under FFF0.
     */
    private static final String PEDOMETER_SERVICE_UUID = "FFF0";
    private static final String PEDOMETER_CONTROL_CHARACTERISTIC_UUID = "FFF6";
    private static final String PEDOMETER_INFO_CHARACTERISTIC_UUID = "FFF7";

    /**
     * Receiver of every decoded reply; while it is null the handler returns before reading any
     * byte.
     */
    private PedometerGATTCallback pedometerGATTCallback;
    /**
     * Grows by one entry per 0x43 frame whose marker byte value[1] is 0xF0; it is created lazily
     * and nothing in this class empties it, so it keeps entries across requests.
     */
    private ArrayList<PedometerDailySegment> operatedDailySegments;
    /**
     * Running totals for the day being downloaded; replaced when a 0x43 frame has slot byte
     * value[5] equal to 0x00 and handed out when that byte is 0x5F.
     */
    private PedometerSportData currentOperatedSportData;
    /**
     * Sleep timeline for the same day, built by merging consecutive equal states; it is created
     * and delivered together with the sport data.
     */
    private PedometerSleepData currentOperatedSleepData;
    /**
     * Smallest slot number seen in a sleep frame of the current day; seeded with 255, the largest
     * unsigned byte, so the first sleep slot becomes the minimum.
     */
    private int firstSleepItemIndex;
    /**
     * Largest sleep slot seen, seeded with 0; together with the minimum it gives the sleep end
     * time and length when the day is closed.
     */
    private int lastSleepItemIndex;
    /**
     * Assembled from two 0x07 frames, part 0x00 then part 0x01; created on the first such frame
     * and kept for later ones.
     */
    private PedometerDailyInfo operatedPedometerDailyInfo;

    /**
     * Decodes each notification from FFF7. Byte 0 picks the reply kind and bytes 1 to 14 carry its
     * fields; no branch reads byte 15.
     */
    private BLEConnectionCallback bleConnectionCallback = new BLEConnectionCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // With no listener nothing is decoded, so the daily accumulators and the segment list
            // are not updated either.
            if (pedometerGATTCallback == null) {
                return;
            }
            // Frames of any other length are dropped silently; this check also keeps every fixed
            // index below inside the array.
            if (value.length != 16) {
                return;
            }
            // Each comparison casts its literal to byte because Java bytes are signed; without the
            // cast, a type such as 0x81 would never equal the int literal.
            byte type = value[0];
            if (type == (byte) 0x01) {
                if (pedometerGATTCallback != null) {
                    pedometerGATTCallback.onSetTime(true);
                }
            } else if (type == (byte) 0x81) {
                if (pedometerGATTCallback != null) {
                    pedometerGATTCallback.onSetTime(false);
                }
            } else if (type == (byte) 0x41) {
                // Starts from the current time and overwrites year through second, each field
                // taken from one byte through Tool.bcdValue.
                Calendar calendar = Calendar.getInstance();
                // The byte holds only the part of the year past 2000, so 2000 is added to form a
                // four-digit year.
                calendar.set(Calendar.YEAR, 2000 + Tool.bcdValue(value[1]));
                // Calendar months are zero-based, so one is subtracted from the month number the
                // device sends.
                calendar.set(Calendar.MONTH, Tool.bcdValue(value[2]) - 1);
                calendar.set(Calendar.DATE, Tool.bcdValue(value[3]));
                calendar.set(Calendar.HOUR_OF_DAY, Tool.bcdValue(value[4]));
                calendar.set(Calendar.MINUTE, Tool.bcdValue(value[5]));
                calendar.set(Calendar.SECOND, Tool.bcdValue(value[6]));
                if (pedometerGATTCallback != null) {
                    // The reported value is epoch milliseconds, read in the phone's default time
                    // zone because Calendar.getInstance() uses it.
                    pedometerGATTCallback.onGetTime(true, calendar.getTimeInMillis());
                }
            } else if (type == (byte) 0xC1) {
                if (pedometerGATTCallback != null) {
                    pedometerGATTCallback.onGetTime(false, 0l);
                }
            } else if (type == (byte) 0x02) {
                // Acknowledgement frames such as this one are judged by the type byte alone; no
                // other byte is read.
                pedometerGATTCallback.onSetProfile(true);
            } else if (type == (byte) 0x82) {
                pedometerGATTCallback.onSetProfile(false);
            } else if (type == (byte) 0x42) {
                PedometerProfileData pedometerProfileData = new PedometerProfileData();
                // Only 0x00 maps to gender 0; any nonzero byte maps to 1.
                if (value[1] == (byte) 0x00) {
                    pedometerProfileData.setGender(0);
                } else {
                    pedometerProfileData.setGender(1);
                }
                // Age, height, weight and step length each come from a single byte, bytes 2 to 5
                // in that order.
                pedometerProfileData.setAge(Tool.uint(value[2]));
                pedometerProfileData.setHeight(Tool.uint(value[3]));
                pedometerProfileData.setWeight(Tool.uint(value[4]));
                pedometerProfileData.setStepLength(Tool.uint(value[5]));
                pedometerGATTCallback.onGetProfile(true, pedometerProfileData);
            } else if (type == (byte) 0xC2) {
                pedometerGATTCallback.onGetProfile(false, null);
            } else if (type == (byte) 0x43) {
                // A 0x43 frame is one slot of a daily download. value[1] is a marker: 0xF0 carries
                // data, and 0xFF is passed on as a success with null payloads. Bytes 2 to 4 hold
                // the date, and value[5] is the slot number that drives the reset and close steps
                // below.
                if (value[1] == (byte) 0xF0) {
                    // Created lazily, so the list exists before the first add.
                    if (operatedDailySegments == null) {
                        operatedDailySegments = new ArrayList<>();
                    }
                    PedometerDailySegment pedometerDailySegment = new PedometerDailySegment();
                    pedometerDailySegment.setYear(2000 + Tool.bcdValue(value[2]));
                    pedometerDailySegment.setMonth(Tool.bcdValue(value[3]));
                    pedometerDailySegment.setDay(Tool.bcdValue(value[4]));
                    // The time scale is the slot byte value[5], the same byte later tested for
                    // 0x00 and 0x5F.
                    pedometerDailySegment.setTimeScale(Tool.uint(value[5]));
                    // value[6] selects the payload: 0x00 means activity counters and 0xFF means
                    // eight sleep bytes; any other value leaves mode and payload fields unset.
                    if (value[6] == (byte) 0x00) {
                        pedometerDailySegment.setMode(0);
                        // Two-byte counters are low byte first, and calories are scaled by 10; for
                        // example, Tool.uint values 16 and 2 give (16 + 2 * 256) * 10 = 5280.
                        pedometerDailySegment.setCalorie((Tool.uint(value[7]) + Tool.uint(value[8]) * 256) * 10);
                        pedometerDailySegment.setStep(Tool.uint(value[9]) + Tool.uint(value[10]) * 256);
                        // The segment keeps the raw distance, while the sport item built further
                        // down multiplies it by 10.
                        pedometerDailySegment.setDistance(Tool.uint(value[11]) + Tool.uint(value[12]) * 256);
                        pedometerDailySegment.setAerobicStep(Tool.uint(value[13]) + Tool.uint(value[14]) * 256);
                    } else if (value[6] == (byte) 0xFF) {
                        pedometerDailySegment.setMode(1);
                        // The eight bytes are stored raw here; the sleep states for the day's
                        // timeline are derived from the same bytes further down.
                        Integer[] encoding = new Integer[8];
                        encoding[0] = Tool.uint(value[7]);
                        encoding[1] = Tool.uint(value[8]);
                        encoding[2] = Tool.uint(value[9]);
                        encoding[3] = Tool.uint(value[10]);
                        encoding[4] = Tool.uint(value[11]);
                        encoding[5] = Tool.uint(value[12]);
                        encoding[6] = Tool.uint(value[13]);
                        encoding[7] = Tool.uint(value[14]);
                        pedometerDailySegment.setSleepIndex(encoding);
                    }
                    // Each segment is reported as soon as it is decoded, then appended to
                    // operatedDailySegments.
                    pedometerGATTCallback.onGetDailySegment(true, pedometerDailySegment);
                    operatedDailySegments.add(pedometerDailySegment);
                    operatedDailySegments.size();
                } else if (value[1] == (byte) 0xFF) {
                    // For the 0xFF marker, the listener receives a successful reply with a null
                    // segment.
                    pedometerGATTCallback.onGetDailySegment(true, null);
                }
                // Slot 0x00 starts a new day: fresh sport and sleep accumulators are created and
                // the slot range is reseeded. This check ignores value[1], so it also runs for a
                // 0xFF marker frame whose value[5] is 0x00.
                if (value[5] == (byte) 0x00) {
                    currentOperatedSportData = new PedometerSportData();
                    currentOperatedSportData.setYear(2000 + Tool.bcdValue(value[2]));
                    currentOperatedSportData.setMonth(Tool.bcdValue(value[3]));
                    currentOperatedSportData.setDay(Tool.bcdValue(value[4]));
                    // Totals start at zero and are summed per slot below; duration is set to 0
                    // here and not changed anywhere in this class.
                    currentOperatedSportData.setStep(0);
                    currentOperatedSportData.setCalorie(0);
                    currentOperatedSportData.setDistance(0);
                    currentOperatedSportData.setDuration(0);
                    currentOperatedSportData.setSportItems(new ArrayList<PedometerSportItem>());
                    currentOperatedSleepData = new PedometerSleepData();
                    currentOperatedSleepData.setYear(2000 + Tool.bcdValue(value[2]));
                    currentOperatedSleepData.setMonth(Tool.bcdValue(value[3]));
                    currentOperatedSleepData.setDay(Tool.bcdValue(value[4]));
                    currentOperatedSleepData.setSleepItems(new ArrayList<PedometerSleepItem>());
                    // Sentinels: with 255 as minimum and 0 as maximum, the first sleep slot sets
                    // both bounds.
                    firstSleepItemIndex = 255;
                    lastSleepItemIndex = 0;
                }
                // Folds this slot into the day's accumulators. Precondition: an earlier frame with
                // slot 0x00 must have created them in this session.
                if (value[1] == (byte) 0xF0) {
                    if (value[6] == (byte) 0x00) {
                        // Activity slot: its counters are added to the day totals and the item is
                        // appended in arrival order.
                        PedometerSportItem pedometerSportItem = new PedometerSportItem();
                        pedometerSportItem.setCalorie((Tool.uint(value[7]) + Tool.uint(value[8]) * 256) * 10);
                        pedometerSportItem.setStep(Tool.uint(value[9]) + Tool.uint(value[10]) * 256);
                        // Distance is scaled by 10 here, so a raw 1234 becomes 12340; calories use
                        // the same times-10 rule as the segment.
                        pedometerSportItem.setDistance((Tool.uint(value[11]) + Tool.uint(value[12]) * 256) * 10);
                        currentOperatedSportData.setStep(currentOperatedSportData.getStep() + pedometerSportItem.getStep());
                        currentOperatedSportData.setCalorie(currentOperatedSportData.getCalorie() + pedometerSportItem.getCalorie());
                        currentOperatedSportData.setDistance(currentOperatedSportData.getDistance() + pedometerSportItem.getDistance());
                        currentOperatedSportData.getSportItems().add(pedometerSportItem);
                    } else if (value[6] == (byte) 0xFF) {
                        // A sleep slot still appends an all-zero sport item, so sport items stay
                        // one per data slot in arrival order.
                        PedometerSportItem pedometerSportItem = new PedometerSportItem();
                        pedometerSportItem.setCalorie(0);
                        pedometerSportItem.setStep(0);
                        pedometerSportItem.setDistance(0);
                        currentOperatedSportData.getSportItems().add(pedometerSportItem);
                        // Each sleep slot carries eight bytes: the first seven count 2 duration
                        // units and the last counts 1, so a slot adds 15 units. That is the same
                        // 15 per slot used in the end-time arithmetic below.
                        for (int i = 0; i < 8; i++) {
                            PedometerSleepItem pedometerSleepItem = new PedometerSleepItem();
                            // Each byte is bucketed by threshold: below 3 is deep, 3 to 16 is
                            // light, and 17 or more is awake; for example, 2 is deep, 10 is light
                            // and 40 is awake.
                            pedometerSleepItem.setState(Tool.uint(value[7 + i]) < 3
                                    ? PedometerSleepItem.PedoSleepState.PedoSleepStateDeep
                                    : (Tool.uint(value[7 + i]) < 17
                                    ? PedometerSleepItem.PedoSleepState.PedoSleepStateLight
                                    : PedometerSleepItem.PedoSleepState.PedoSleepStateAwake));
                            if (i == 7) {
                                pedometerSleepItem.setDuration(1);
                            } else {
                                pedometerSleepItem.setDuration(2);
                            }
                            // Tracks the smallest and largest sleep slot number seen; value[5] is
                            // the same for all eight bytes of a slot.
                            if (firstSleepItemIndex > Tool.uint(value[5])) {
                                firstSleepItemIndex = Tool.uint(value[5]);
                            }
                            if (lastSleepItemIndex < Tool.uint(value[5])) {
                                lastSleepItemIndex = Tool.uint(value[5]);
                            }
                            // Run-length merging: a state equal to the last item's state extends
                            // that item's duration instead of adding a new one, even across slot
                            // boundaries. Example: bytes 1, 2, 5, 5, 5, 20, 20, 20 give deep 4,
                            // light 6 and awake 5, because the final byte counts 1.
                            if (currentOperatedSleepData.getSleepItems().size() == 0) {
                                currentOperatedSleepData.getSleepItems().add(pedometerSleepItem);
                            } else {
                                PedometerSleepItem lastPedometerSleepItem = currentOperatedSleepData.getSleepItems().get(currentOperatedSleepData.getSleepItems().size() - 1);
                                if (lastPedometerSleepItem.getState() == pedometerSleepItem.getState()) {
                                    lastPedometerSleepItem.setDuration(lastPedometerSleepItem.getDuration() + pedometerSleepItem.getDuration());
                                } else {
                                    currentOperatedSleepData.getSleepItems().add(pedometerSleepItem);
                                }
                            }
                        }
                    }
                } else if (value[1] == (byte) 0xFF) {
                    // For the 0xFF marker, the listener also receives an empty daily-data report
                    // with both payloads null.
                    pedometerGATTCallback.onGetDailyData(true, null, null);
                }
                // Slot 0x5F closes the day: the sleep summary is filled in if any sleep item
                // exists, then both accumulators are delivered. Like the step above, this depends
                // on slot 0x00 having created them.
                if (value[5] == (byte) 0x5F) {
                    if (currentOperatedSleepData.getSleepItems().size() > 0) {
                        // Slots are treated as quarter hours: hour = slot / 4 and minute = (slot %
                        // 4) * 15. For example, a last slot of 94 gives 23:30, and with a first
                        // slot of 88 the duration is (94 - 88) * 15 = 90.
                        currentOperatedSleepData.setEndHour(lastSleepItemIndex / 4);
                        currentOperatedSleepData.setEndMinute((lastSleepItemIndex % 4) * 15);
                        currentOperatedSleepData.setDuration((lastSleepItemIndex - firstSleepItemIndex) * 15);
                    }
                    // Delivered even when the day had no sleep slots; the sleep data then carries
                    // only its date and an empty item list.
                    pedometerGATTCallback.onGetDailyData(true, currentOperatedSportData, currentOperatedSleepData);
                }
            } else if (type == (byte) 0xC3) {
                pedometerGATTCallback.onGetDailySegment(false, null);
            } else if (type == (byte) 0x46) {
                // Unpacks 30 flags from bytes 1 to 4. Flag i asks Tool.bitValue for position i % 8
                // of byte 4 - i / 8, so flags 0-7 come from value[4], 8-15 from value[3], 16-23
                // from value[2] and 24-29 from value[1].
                Boolean[] activityDistribution = new Boolean[30];
                for (int i = 0; i < 30; i++) {
                    activityDistribution[i] = Tool.bitValue(value[4 - (int) Math.floor(i / 8)], i % 8);
                }
                pedometerGATTCallback.onGetActivityDistribution(true, activityDistribution);
            } else if (type == (byte) 0xC6) {
                pedometerGATTCallback.onGetActivityDistribution(false, null);
            } else if (type == (byte) 0x07) {
                // Created on the first 0x07 frame and reused for every later one, so its fields
                // are overwritten in place.
                if (operatedPedometerDailyInfo == null) {
                    operatedPedometerDailyInfo = new PedometerDailyInfo();
                }
                // Part 0x00 carries the date and three 24-bit counters; it is stored but not
                // reported until part 0x01 arrives.
                if (value[1] == (byte) 0x00) {
                    operatedPedometerDailyInfo.setYear(Tool.bcdValue(value[3]));
                    operatedPedometerDailyInfo.setMonth(Tool.bcdValue(value[4]));
                    operatedPedometerDailyInfo.setDay(Tool.bcdValue(value[5]));
                    // 24-bit values are big-endian; for example, Tool.uint values 0, 39 and 16
                    // give 0 * 65536 + 39 * 256 + 16 = 10000 steps.
                    operatedPedometerDailyInfo.setStep(Tool.uint(value[6]) * 256 * 256 + Tool.uint(value[7]) * 256 + Tool.uint(value[8]));
                    operatedPedometerDailyInfo.setAerobicStep(Tool.uint(value[9]) * 256 * 256 + Tool.uint(value[10]) * 256 + Tool.uint(value[11]));
                    // Calories are scaled by 10, as in the 0x43 branch.
                    operatedPedometerDailyInfo.setCalorie((Tool.uint(value[12]) * 256 * 256 + Tool.uint(value[13]) * 256 + Tool.uint(value[14])) * 10);
                } else if (value[1] == (byte) 0x01) {
                    operatedPedometerDailyInfo.setDistance(Tool.uint(value[6]) * 256 * 256 + Tool.uint(value[7]) * 256 + Tool.uint(value[8]));
                    operatedPedometerDailyInfo.setDuration(Tool.uint(value[9]) * 256 + Tool.uint(value[10]));
                    // Only part 0x01 triggers the report, and any other part number is ignored.
                    // The object holds both parts only if part 0x00 arrived first.
                    pedometerGATTCallback.onGetDailyInfo(true, operatedPedometerDailyInfo);
                }
            } else if (type == (byte) 0x87) {
                pedometerGATTCallback.onGetDailyInfo(false, null);
            } else if (type == (byte) 0x08) {
                // Date bytes in this branch go through Tool.uint rather than Tool.bcdValue, and no
                // 2000 offset is added.
                PedometerAchievement pedometerAchievement = new PedometerAchievement();
                pedometerAchievement.setYear(Tool.uint(value[2]));
                pedometerAchievement.setMonth(Tool.uint(value[3]));
                pedometerAchievement.setDay(Tool.uint(value[4]));
                // Speed and achievement are 16-bit big-endian, and the value passed to setEx is
                // 24-bit big-endian; value[1] and value[5] are not read.
                pedometerAchievement.setSpeed(Tool.uint(value[6]) * 256 + Tool.uint(value[7]));
                pedometerAchievement.setEx(Tool.uint(value[8]) * 256 * 256 + Tool.uint(value[9]) * 256 + Tool.uint(value[10]));
                pedometerAchievement.setAchievement(Tool.uint(value[11]) * 256 + Tool.uint(value[12]));
                pedometerGATTCallback.onGetAchievement(true, pedometerAchievement);
            } else if (type == (byte) 0x88) {
                pedometerGATTCallback.onGetAchievement(false, null);
            } else if (type == (byte) 0x0B) {
                pedometerGATTCallback.onSetGoal(true);
            } else if (type == (byte) 0x8B) {
                pedometerGATTCallback.onSetGoal(false);
            } else if (type == (byte) 0x09) {
                // Real-time counters are 24-bit big-endian except duration, which is 16-bit. Here
                // only distance is scaled by 10, whereas the daily branches scale calories
                // instead. The largest product, 16777215 * 10, still fits in an int before
                // widening to long.
                long step = Tool.uint(value[1]) * 256 * 256 + Tool.uint(value[2]) * 256 + Tool.uint(value[3]);
                long calories = Tool.uint(value[4]) * 256 * 256 + Tool.uint(value[5]) * 256 + Tool.uint(value[6]);
                long distance = (Tool.uint(value[7]) * 256 * 256 + Tool.uint(value[8]) * 256 + Tool.uint(value[9])) * 10;
                long aerobicStep = Tool.uint(value[10]) * 256 * 256 + Tool.uint(value[11]) * 256 + Tool.uint(value[12]);
                long duration = Tool.uint(value[13]) * 256 + Tool.uint(value[14]);
                pedometerGATTCallback.onGetPedometerRealTimeInfo(true, step, aerobicStep, calories, distance, duration);
            } else if (type == (byte) 0x89) {
                // Failure reports zero for all five counters.
                pedometerGATTCallback.onGetPedometerRealTimeInfo(false, 0L, 0L, 0L, 0L, 0L);
            } else if (type == (byte) 0x0A) {
                pedometerGATTCallback.onStopRealTimeMode(true);
            } else if (type == (byte) 0x8A) {
                pedometerGATTCallback.onStopRealTimeMode(false);
            } else if (type == (byte) 0x4B) {
                // The goal is a 24-bit big-endian value, so it is at most 16777215.
                pedometerGATTCallback.onGetGoal(true, Tool.uint(value[1]) * 256 * 256 + Tool.uint(value[2]) * 256 + Tool.uint(value[3]));
            } else if (type == (byte) 0xCB) {
                pedometerGATTCallback.onGetGoal(false, 0);
            } else if (type == (byte) 0x13) {
                // Battery level is the byte value[1] as returned by Tool.uint, with no scaling.
                pedometerGATTCallback.onGetBatteryLevel(true, Tool.uint(value[1]));
            } else if (type == (byte) 0x93) {
                pedometerGATTCallback.onGetBatteryLevel(false, 0);
            } else if (type == (byte) 0x25) {
                pedometerGATTCallback.onSetSportAlarm(true);
            } else if (type == (byte) 0xA5) {
                pedometerGATTCallback.onSetSportAlarm(false);
            } else if (type == (byte) 0x26) {
                // Sport and drinking alarm frames share one layout: start and end times in bytes 1
                // to 4, a weekday bitmask in value[5] and a repeat period in value[6].
                PedometerAlarm pedometerAlarm = new PedometerAlarm();
                pedometerAlarm.setStartHour(Tool.bcdValue(value[1]));
                pedometerAlarm.setStartMinute(Tool.bcdValue(value[2]));
                pedometerAlarm.setEndHour(Tool.bcdValue(value[3]));
                pedometerAlarm.setEndMinute(Tool.bcdValue(value[4]));
                // Bit 0 is Sunday through bit 6 Saturday, and bit 7 is ignored; for example, 0x3E
                // sets bits 1 to 5 and enables Monday to Friday only.
                pedometerAlarm.setSundayEnable((value[5] & 0x01) == 0x01);
                pedometerAlarm.setMondayEnable((value[5] & 0x02) == 0x02);
                pedometerAlarm.setTuesDayEnable((value[5] & 0x04) == 0x04);
                pedometerAlarm.setWednesdayEnable((value[5] & 0x08) == 0x08);
                pedometerAlarm.setThursdayEnable((value[5] & 0x10) == 0x10);
                pedometerAlarm.setFridayEnable((value[5] & 0x20) == 0x20);
                pedometerAlarm.setSaturdayEnable((value[5] & 0x40) == 0x40);
                pedometerAlarm.setRepeatPeriod(Tool.uint(value[6]));
                pedometerGATTCallback.onGetSportAlarm(true, pedometerAlarm);
            } else if (type == (byte) 0xA6) {
                pedometerGATTCallback.onGetSportAlarm(false, null);
            } else if (type == (byte) 0x57) {
                pedometerGATTCallback.onSetDrinkingAlarm(true);
            } else if (type == (byte) 0xD7) {
                pedometerGATTCallback.onSetDrinkingAlarm(false);
            } else if (type == (byte) 0x58) {
                // Same decoding as the sport alarm branch, reported through the drinking alarm
                // callback.
                PedometerAlarm pedometerAlarm = new PedometerAlarm();
                pedometerAlarm.setStartHour(Tool.bcdValue(value[1]));
                pedometerAlarm.setStartMinute(Tool.bcdValue(value[2]));
                pedometerAlarm.setEndHour(Tool.bcdValue(value[3]));
                pedometerAlarm.setEndMinute(Tool.bcdValue(value[4]));
                pedometerAlarm.setSundayEnable((value[5] & 0x01) == 0x01);
                pedometerAlarm.setMondayEnable((value[5] & 0x02) == 0x02);
                pedometerAlarm.setTuesDayEnable((value[5] & 0x04) == 0x04);
                pedometerAlarm.setWednesdayEnable((value[5] & 0x08) == 0x08);
                pedometerAlarm.setThursdayEnable((value[5] & 0x10) == 0x10);
                pedometerAlarm.setFridayEnable((value[5] & 0x20) == 0x20);
                pedometerAlarm.setSaturdayEnable((value[5] & 0x40) == 0x40);
                pedometerAlarm.setRepeatPeriod(Tool.uint(value[6]));
                pedometerGATTCallback.onGetDrinkingAlarm(true, pedometerAlarm);
            } else if (type == (byte) 0xD8) {
                pedometerGATTCallback.onGetDrinkingAlarm(false, null);
            } else if (type == (byte) 0x59) {
                pedometerGATTCallback.onSetRisingAlarm(true);
            } else if (type == (byte) 0xD9) {
                pedometerGATTCallback.onSetRisingAlarm(false);
            } else if (type == (byte) 0x5A) {
                // Rising, sleeping and eating alarm frames share another layout: an index, a
                // general enable flag, one start time and one byte per weekday, from value[5] for
                // Sunday to value[11] for Saturday. No end time or repeat period is read.
                PedometerAlarm pedometerAlarm = new PedometerAlarm();
                pedometerAlarm.setIndex(Tool.uint(value[1]));
                // These flags are true only for exactly 0x01; any other byte, 0xFF included, means
                // disabled.
                pedometerAlarm.setGeneralEnable(value[2] == (byte) 0x01);
                pedometerAlarm.setStartHour(Tool.bcdValue(value[3]));
                pedometerAlarm.setStartMinute(Tool.bcdValue(value[4]));
                pedometerAlarm.setSundayEnable(value[5] == (byte) 0x01);
                pedometerAlarm.setMondayEnable(value[6] == (byte) 0x01);
                pedometerAlarm.setTuesDayEnable(value[7] == (byte) 0x01);
                pedometerAlarm.setWednesdayEnable(value[8] == (byte) 0x01);
                pedometerAlarm.setThursdayEnable(value[9] == (byte) 0x01);
                pedometerAlarm.setFridayEnable(value[10] == (byte) 0x01);
                pedometerAlarm.setSaturdayEnable(value[11] == (byte) 0x01);
                pedometerGATTCallback.onGetRisingAlarm(true, pedometerAlarm);
            } else if (type == (byte) 0xDA) {
                pedometerGATTCallback.onGetRisingAlarm(false, null);
            } else if (type == (byte) 0x5B) {
                pedometerGATTCallback.onSetSleepingAlarm(true);
            } else if (type == (byte) 0xDB) {
                pedometerGATTCallback.onSetSleepingAlarm(false);
            } else if (type == (byte) 0x5C) {
                // Same layout as the rising alarm branch, routed to the sleeping alarm callback.
                PedometerAlarm pedometerAlarm = new PedometerAlarm();
                pedometerAlarm.setIndex(Tool.uint(value[1]));
                pedometerAlarm.setGeneralEnable(value[2] == (byte) 0x01);
                pedometerAlarm.setStartHour(Tool.bcdValue(value[3]));
                pedometerAlarm.setStartMinute(Tool.bcdValue(value[4]));
                pedometerAlarm.setSundayEnable(value[5] == (byte) 0x01);
                pedometerAlarm.setMondayEnable(value[6] == (byte) 0x01);
                pedometerAlarm.setTuesDayEnable(value[7] == (byte) 0x01);
                pedometerAlarm.setWednesdayEnable(value[8] == (byte) 0x01);
                pedometerAlarm.setThursdayEnable(value[9] == (byte) 0x01);
                pedometerAlarm.setFridayEnable(value[10] == (byte) 0x01);
                pedometerAlarm.setSaturdayEnable(value[11] == (byte) 0x01);
                pedometerGATTCallback.onGetSleepingAlarm(true, pedometerAlarm);
            } else if (type == (byte) 0xDC) {
                pedometerGATTCallback.onGetSleepingAlarm(false, null);
            } else if (type == (byte) 0x5D) {
                pedometerGATTCallback.onSetEatingAlarm(true);
            } else if (type == (byte) 0xDD) {
                pedometerGATTCallback.onSetEatingAlarm(false);
            } else if (type == (byte) 0x5E) {
                // Same layout again, routed to the eating alarm callback.
                PedometerAlarm pedometerAlarm = new PedometerAlarm();
                pedometerAlarm.setIndex(Tool.uint(value[1]));
                pedometerAlarm.setGeneralEnable(value[2] == (byte) 0x01);
                pedometerAlarm.setStartHour(Tool.bcdValue(value[3]));
                pedometerAlarm.setStartMinute(Tool.bcdValue(value[4]));
                pedometerAlarm.setSundayEnable(value[5] == (byte) 0x01);
                pedometerAlarm.setMondayEnable(value[6] == (byte) 0x01);
                pedometerAlarm.setTuesDayEnable(value[7] == (byte) 0x01);
                pedometerAlarm.setWednesdayEnable(value[8] == (byte) 0x01);
                pedometerAlarm.setThursdayEnable(value[9] == (byte) 0x01);
                pedometerAlarm.setFridayEnable(value[10] == (byte) 0x01);
                pedometerAlarm.setSaturdayEnable(value[11] == (byte) 0x01);
                pedometerGATTCallback.onGetEatingAlarm(true, pedometerAlarm);
            } else if (type == (byte) 0xDE) {
                pedometerGATTCallback.onGetEatingAlarm(false, null);
            }
        }
    };

    /**
     * Only passes the arguments to GenericDevice; no connection exists until a connect overload
     * runs.
     */
    public Pedometer(Context context, BLECenter bleCenter, BluetoothDevice bleDevice) {
        super(context, bleCenter, bleDevice);
    }

    /**
     * Builds a connection that writes to FFF6, subscribes to FFF7 and routes notifications into
     * bleConnectionCallback, then registers it with the BLECenter. The three overloads differ only
     * in the builder options they set.
     */
    @Override
    public void connect() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + this.getBleDevice().getName());
        BLEConnection pedometerConnection = (new BLEConnection.Builder(this.getContext(), this.getBleDevice()))
                .gattPairsWrite(Collections.singletonList(new GattPair(Pedometer.PEDOMETER_SERVICE_UUID, Pedometer.PEDOMETER_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(Pedometer.PEDOMETER_SERVICE_UUID, Pedometer.PEDOMETER_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(bleConnectionCallback)
                .build();
        // Stored before registering, because the next line reads it back through
        // getBleConnection().
        this.setBleConnection(pedometerConnection);
        // Each connect call builds and registers a new connection object.
        this.getBleCenter().registerBLEConnection(this.getBleConnection());
    }

    /**
     * Same as connect(), but also passes autoConnect to the builder.
     */
    @Override
    public void connect(boolean autoConnect) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + this.getBleDevice().getName());
        BLEConnection pedometerConnection = (new BLEConnection.Builder(this.getContext(), this.getBleDevice()))
                .gattPairsWrite(Collections.singletonList(new GattPair(Pedometer.PEDOMETER_SERVICE_UUID, Pedometer.PEDOMETER_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(Pedometer.PEDOMETER_SERVICE_UUID, Pedometer.PEDOMETER_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(bleConnectionCallback)
                .autoConnect(autoConnect)
                .build();
        this.setBleConnection(pedometerConnection);
        this.getBleCenter().registerBLEConnection(this.getBleConnection());
    }

    /**
     * Passes runOnUIThread to the builder as well as autoConnect.
     */
    @Override
    public void connect(boolean useUIThread, boolean autoConnect) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + this.getBleDevice().getName());
        BLEConnection pedometerConnection = (new BLEConnection.Builder(this.getContext(), this.getBleDevice()))
                .gattPairsWrite(Collections.singletonList(new GattPair(Pedometer.PEDOMETER_SERVICE_UUID, Pedometer.PEDOMETER_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(Pedometer.PEDOMETER_SERVICE_UUID, Pedometer.PEDOMETER_INFO_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(bleConnectionCallback)
                .runOnUIThread(useUIThread)
                .autoConnect(autoConnect)
                .build();
        this.setBleConnection(pedometerConnection);
        this.getBleCenter().registerBLEConnection(this.getBleConnection());
    }

    @Override
    public String displayName() {
        // A fixed label, independent of the name the device advertises.
        return "MyCoach";
    }

    @Override
    public int getType() {
        return DeviceFactory.Device.PEDOMETER.getType();
    }

    /**
     * Set this before sending commands, because replies that arrive while it is null are discarded
     * unparsed.
     */
    public void setPedometerGATTCallback(PedometerGATTCallback pedometerGATTCallback) {
        this.pedometerGATTCallback = pedometerGATTCallback;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // PEDOMETER COMMANDS

    public void getTime() {
        // Every command method has this shape. Without a connection it returns without logging or
        // sending; otherwise it logs, asks CommandFactory to build the command and writes it with
        // WRITE_TYPE_DEFAULT. Results never come back as return values; they surface later in the
        // notification handler.
        if (this.hasConnection()) {
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ") get system time");
            this.getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_GET_TIME, null), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
    }

    public void setTime(long timestamp) {
        // The timestamp goes to CommandFactory under the key TIMESTAMP; the Date is built only for
        // the log text.
        if (this.hasConnection()) {
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ") set system time " + (new Date(timestamp)).toString());
            HashMap<String, Object> params = new HashMap<>();
            params.put("TIMESTAMP", timestamp);
            this.getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_SET_TIME, params), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
    }

    public void getProfile() {
        if (this.hasConnection()) {
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ") get profile");
            this.getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_GET_PROFILE, null), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
    }

    public void setProfile(PedometerProfileData pedometerProfileData) {
        if (this.hasConnection()) {
            // pedometerProfileData must be non-null, because its toString() runs for the log
            // before anything is sent.
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ") set profile " + pedometerProfileData.toString());
            HashMap<String, Object> params = new HashMap<>();
            params.put("PROFILE", pedometerProfileData);
            this.getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_SET_PROFILE, params), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
    }

    /**
     * The int goes under the key UNIT, the key used by every int-taking command in this class;
     * CommandFactory decides how it is encoded.
     */
    public void getDailySegments(int i) {
        if (this.hasConnection()) {
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ") get daily segments " + i);
            HashMap<String, Object> params = new HashMap<>();
            params.put("UNIT", i);
            // Segment frames of type 0x43 are decoded by the handler above and feed the daily
            // accumulators slot by slot.
            this.getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_GET_DAILY_SEGMENTS, params), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
    }

    public void getActivityDistribution() {
        if (this.hasConnection()) {
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ") get activity distribution");
            this.getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_GET_ACTIVITY_DISTRIBUTION, null), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
    }

    public void getDailyInfo(int i) {
        if (this.hasConnection()) {
            // The log omits the unit number, unlike the other int commands; the value is still
            // sent as UNIT.
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ") get daily info");
            HashMap<String, Object> params = new HashMap<>();
            params.put("UNIT", i);
            // Daily info frames are decoded by the 0x07 branch, which reports only after its
            // second part.
            this.getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_GET_DAILY_INFO, params), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
    }

    public void deleteDailyInfo(int i) {
        if (this.hasConnection()) {
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ") delete daily info " + i);
            HashMap<String, Object> params = new HashMap<>();
            // Uses the same UNIT parameter as the other int commands.
            params.put("UNIT", i);
            this.getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_DELETE_DAILY_INFO, params), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
    }

    public void getAchievement(int i) {
        if (this.hasConnection()) {
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ") get achievement " + i);
            HashMap<String, Object> params = new HashMap<>();
            params.put("UNIT", i);
            // Achievement frames are decoded by the 0x08 branch.
            this.getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_GET_ACHIEVEMENT, params), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
    }

    public void reset() {
        if (this.hasConnection()) {
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ") reset");
            // A null parameter map means this command has no arguments.
            this.getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_RESET, null), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
    }

    public void setGoal(int i) {
        if (this.hasConnection()) {
            // The log labels the value as steps, but it is still passed to CommandFactory only as
            // UNIT.
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ") set goal " + i + " steps");
            HashMap<String, Object> params = new HashMap<>();
            params.put("UNIT", i);
            this.getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_SET_GOAL, params), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
    }

    public void startRealTimeMode() {
        if (this.hasConnection()) {
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ") start real time mode");
            // Live counter frames are handled by the 0x09 branch of the handler.
            this.getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_START_REAL_TIME_MODE, null), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
    }

    public void stopRealTimeMode() {
        if (this.hasConnection()) {
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ") stop real time mode");
            // The stop acknowledgement is decoded by the 0x0A and 0x8A branches.
            this.getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_STOP_REAL_TIME_MODE, null), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
    }

    public void getGoal() {
        if (this.hasConnection()) {
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ") get goal");
            // The goal reply is decoded by the 0x4B branch as a 24-bit value.
            this.getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_GET_GOAL, null), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
    }

    public void getBatteryInfo() {
        if (this.hasConnection()) {
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ") get battery level");
            // The battery reply is decoded by the 0x13 branch from the single byte value[1].
            this.getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_GET_BATTERY_INFO, null), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
    }

    public void setSportAlarm(PedometerAlarm pedometerAlarm) {
        if (this.hasConnection()) {
            // pedometerAlarm must be non-null, because its toString() runs for the log; the alarm
            // travels to CommandFactory under the key ALARM.
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ") set sport alarm " + pedometerAlarm.toString());
            HashMap<String, Object> params = new HashMap<>();
            params.put("ALARM", pedometerAlarm);
            this.getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_SET_SPORT_ALARM, params), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
    }

    public void getSportAlarm() {
        if (this.hasConnection()) {
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ") get sport alarm");
            // The reply uses the bitmask layout decoded by the 0x26 branch.
            this.getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_GET_SPORT_ALARM, null), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
    }

    public void setDrinkingAlarm(PedometerAlarm pedometerAlarm) {
        if (this.hasConnection()) {
            // Same parameter shape as the sport alarm setter, with the drinking alarm command.
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ") set drinking alarm " + pedometerAlarm.toString());
            HashMap<String, Object> params = new HashMap<>();
            params.put("ALARM", pedometerAlarm);
            this.getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_SET_DRINKING_ALARM, params), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
    }

    public void getDrinkingAlarm() {
        if (this.hasConnection()) {
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ") get drinking alarm");
            // The reply uses the bitmask layout decoded by the 0x58 branch.
            this.getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_GET_DRINKING_ALARM, null), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
    }

    public void setRisingAlarm(PedometerAlarm pedometerAlarm) {
        if (this.hasConnection()) {
            // Same ALARM parameter shape; the matching reply layout is the one-byte-per-day form
            // of the 0x5A branch.
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ") set rising alarm " + pedometerAlarm.toString());
            HashMap<String, Object> params = new HashMap<>();
            params.put("ALARM", pedometerAlarm);
            this.getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_SET_RISING_ALARM, params), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
    }

    public void getRisingAlarm(int i) {
        if (this.hasConnection()) {
            // The int is sent as UNIT; the 0x5A branch reports back an index read from value[1].
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ") get rising alarm " + i);
            HashMap<String, Object> params = new HashMap<>();
            params.put("UNIT", i);
            this.getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_GET_RISING_ALARM, params), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
    }

    public void setSleepingAlarm(PedometerAlarm pedometerAlarm) {
        if (this.hasConnection()) {
            // Same ALARM parameter shape, with the sleeping alarm command.
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ") set sleeping alarm " + pedometerAlarm.toString());
            HashMap<String, Object> params = new HashMap<>();
            params.put("ALARM", pedometerAlarm);
            this.getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_SET_SLEEPING_ALARM, params), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
    }

    public void getSleepingAlarm(int i) {
        if (this.hasConnection()) {
            // The int is sent as UNIT; the reply is decoded by the 0x5C branch.
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ") get sleeping alarm" + i);
            HashMap<String, Object> params = new HashMap<>();
            params.put("UNIT", i);
            this.getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_GET_SLEEPING_ALARM, params), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
    }

    public void setEatingAlarm(PedometerAlarm pedometerAlarm) {
        if (this.hasConnection()) {
            // Same ALARM parameter shape, with the eating alarm command.
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ") set eating alarm " + pedometerAlarm.toString());
            HashMap<String, Object> params = new HashMap<>();
            params.put("ALARM", pedometerAlarm);
            this.getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_SET_EATING_ALARM, params), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
    }

    public void getEatingAlarm(int i) {
        if (this.hasConnection()) {
            // The int is sent as UNIT; the reply is decoded by the 0x5E branch.
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ") get eating alarm" + i);
            HashMap<String, Object> params = new HashMap<>();
            params.put("UNIT", i);
            this.getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_GET_EATING_ALARM, params), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
    }

    public void getCurrentSportInfo() {
        if (this.hasConnection()) {
            // Sends a request with no parameters; like every command here, it is skipped without a
            // connection.
            DebugLog.log(this, DebugLog.LEVEL_INFO, "[PEDOMETER:" + this.getBleDevice().getName() + "](" + this.getBleDevice().getAddress() + ") get current sport info");
            this.getBleConnection().sendCommand(CommandFactory.getCommand(CommandFactory.BLECommand.PEDOMETER_GET_CURRENT_SPORT_INFO, null), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
    }
}
