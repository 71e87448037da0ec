/*
 * Holds one time slice of activity or sleep: step, calorie and distance totals or a set of sleep
 * quality codes, plus a length in milliseconds and a sync origin. Static helpers build slices from
 * pedometer readings or server value pairs, cut a long reading into 15-minute slots aligned to
 * local midnight, group slices by day, and move slices past a day boundary out of a list.
 * Instances can be summed (add, addSegment), overwritten or blended (merge), and turned into
 * server measurement records, with distance multiplied by 1000 on the way in and divided by 1000
 * on the way out. Sleep time per normalized quality bucket (keys 5, 15, 30) lives in a map that is
 * built when first needed.
 */
package fr.sybenex.bewellconnect.mycoach.data.holders;

import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;
import fr.sybenex.bewellconnect.mycoach.data.SleepLogic;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.holders.ValueUnitPair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("JavaDoc")
public class Segment implements Serializable, Cloneable, Comparable<Segment> {
    /**
     * One slot is 15 minutes, which is 900000 ms, so a 24-hour day holds 96 slots and split
     * numbers them 0 to 95.
     */
    public static final int SEGMENT_SIZE_MS = 15 * 60 * 1000;

    /**
     * split and both newNightSegment helpers use 1, and newDailySegment uses 0; getSegmentSize
     * treats 1 specially.
     */
    private int mode;
    private Date date;
    /**
     * Slot number within the day, as computed by split from the offset since midnight.
     */
    private int index;
    private float calories;
    private float steps;
    private float runningSteps;
    private float distance;
    /**
     * One or more quality codes; add and the copy constructor share the segment length equally
     * among them.
     */
    private int[] sleepQuality;
    /**
     * Length in milliseconds; defaults to one full slot.
     */
    private long segmentSize = SEGMENT_SIZE_MS;

    private SyncFlag syncFlag;

    /**
     * Milliseconds per normalized quality bucket; null until add or the copy constructor fills it.
     */
    private HashMap<Integer, Long> sleepData;
    /**
     * When positive in mode 1, getSegmentSize returns this instead of segmentSize.
     */
    private int sleepDuration;

    /**
     * Leaves every field at its default except segmentSize; from and split fill the fields
     * directly.
     */
    public Segment() {

    }

    public Segment(int mode, Date date, int index) {
        this.mode = mode;
        this.date = date;
        this.index = index;
    }

    /**
     * The raw state goes through SleepLogic.convertToSleepValues and is stored as a one-element
     * array.
     */
    public Segment(int mode, Date date, int index, int sleepQuality) {
        this(mode, date, index);
        this.sleepQuality = new int[1];
        this.sleepQuality[0] = SleepLogic.convertToSleepValues(sleepQuality);
    }

    /**
     * The array reference is stored as passed, so later writes to it by the caller show through.
     */
    public Segment(int mode, Date date, int index, int[] sleepQuality) {
        this(mode, date, index);
        this.sleepQuality = sleepQuality;
    }

    public Segment(int mode, Date date, int index, float calories,
                   float steps, float runningSteps, float distance,
                   long segmentSize) {
        this(mode, date, index);
        this.calories = calories;
        this.steps = steps;
        this.runningSteps = runningSteps;
        this.distance = distance;
        this.segmentSize = segmentSize;
    }

    /**
     * Copies field by field through the getters, so segmentSize takes the source's effective size,
     * which is its sleepDuration when that is positive in mode 1. The quality array is shared with
     * the source, not copied.
     */
    public Segment(Segment segment) {
        setSteps(segment.getSteps());
        setSegmentSize(segment.getSegmentSize());
        setCalories(segment.getCalories());
        setDate(segment.getDate());
        setIndex(segment.getIndex());
        // With no current profile the distance stays 0 in the copy.
        if (Dao.profile().getCurrentProfile() != null) {
            setDistance(segment.getDistance());
        }
        setMode(segment.getMode());
        setRunningSteps(segment.getRunningSteps());
        setSleepQuality(segment.getSleepQuality());
        setSyncFlag(segment.getSyncFlag());

        HashMap<Integer, Long> sleepData;
        if (segment.getSleepData() != null) {
            // The map is copied, so later puts through either segment are not seen by the other.
            sleepData = new HashMap<>(segment.getSleepData());
            setSleepData(sleepData);
        } else {
            // With no source map, one is rebuilt from the qualities. Precondition:
            // SleepLogic.normalizeValue must return 5, 15 or 30, or unboxing the missing get
            // result throws.
            sleepData = new HashMap<>();
            sleepData.put(5, (long) 0);
            sleepData.put(15, (long) 0);
            sleepData.put(30, (long) 0);
            if (getSleepQuality() != null) {
                for (int quality : getSleepQuality()) {
                    int normalizeValue = SleepLogic.normalizeValue(quality);
                    // Integer division spreads the size evenly, so 900000 ms over two qualities
                    // gives 450000 to each bucket, and over seven gives 128571 each, dropping 3
                    // ms. sleepDuration is still 0 here, so getSegmentSize returns segmentSize.
                    long dur = sleepData.get(normalizeValue) + getSegmentSize() / getSleepQuality().length;
                    sleepData.put(normalizeValue, dur);
                }
                // The map is stored only when qualities exist; otherwise sleepData stays null.
                setSleepData(sleepData);
            }
        }
        // Set last, so the loop above is not affected by the source's sleep duration.
        setSleepDuration(segment.getSleepDuration());
    }

    /**
     * Truncates steps and calories toward zero in place (12.7 becomes 12, -1.5 becomes -1);
     * distance keeps its fraction.
     */
    public static void clearPrecision(List<Segment> segments) {
        for (Segment segment : segments) {
            segment.steps = (int) segment.steps;
            segment.calories = (int) segment.calories;
        }
    }

    /**
     * Builds one segment from one server value pair, chosen by field name. An unknown name leaves
     * every counter at zero, but date, size and flag are still set. Steps and calories are
     * truncated to int.
     */
    public static Segment from(ValueUnitPair objFromServerSide, SyncFlag syncFlag) {
        if (objFromServerSide == null) {
            return null;
        }
        Segment segment = new Segment();
        segment.date = objFromServerSide.getStartDate();
        segment.syncFlag = SyncFlag.SERVER;
        switch (objFromServerSide.getFieldName()) {
            case "Number of steps in unspecified time Pedometer":
                segment.setSteps((int) objFromServerSide.getFloatValue(0));
                break;
            case "Calories burned in unspecified time Pedometer":
                segment.calories = (int) objFromServerSide.getFloatValue(0);
                break;
            case "Distance walked in unspecified time Pedometer":
                // Multiplied by 1000, the inverse of the division in toMeasurements.
                segment.distance = objFromServerSide.getFloatValue(0) * 1000;
                break;
            case "Quality of sleep":
                segment.sleepQuality = new int[]{objFromServerSide.getValue().intValue()};
                break;
        }
        // The size is the delta between the pair's start and end dates, truncated to int.
        segment.segmentSize = (int) DateUtils2.delta(objFromServerSide.getStartDate(), objFromServerSide.getEndDate());
        // The caller's flag replaces the SERVER value set above.
        segment.syncFlag = syncFlag;
        return segment;
    }

    /**
     * Returns the segments whose date is at or after the next local midnight and removes them from
     * the given list, which must be mutable. Every segment must have a date.
     */
    public static List<Segment> getNextDaySegmentsAndRemove(List<Segment> segments, long time) {
        Date date = new Date(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Setting hour and minute to their minimums, and seconds and milliseconds to 0, gives
        // local midnight. For a time of 14:30 on day D, nextDate is D 00:00 plus 86400000 ms.
        calendar.set(Calendar.HOUR_OF_DAY, calendar
                .getActualMinimum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar
                .getActualMinimum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long nextDate = calendar.getTimeInMillis() + 24 * 60 * 60 * 1000;

        List<Segment> out = new ArrayList<>();
        for (Segment segment : segments) {
            // The boundary is the start of the day plus 24 hours. Matches are
            // collected first so the list is not modified while it is being iterated.
            if (segment.date.getTime() >= nextDate) {
                out.add(segment);
            }
        }
        for (Segment segment : out) {
            // Matches are removed by identity, since equals ignores the date.
            for (int i = 0; i < segments.size(); i++) {
                if (segments.get(i) == segment) {
                    segments.remove(i);
                    break;
                }
            }
        }

        return out;
    }

    /**
     * True only when all four counters are zero.
     */
    public static final boolean isSegmentNull(int calories, int steps, int runningSteps, int distance) {
        return calories == 0 && steps == 0 && runningSteps == 0 && distance == 0;
    }

    /**
     * Builds a mode 0 slot one full slot long. Calories are divided by 1000, so 52000 becomes
     * 52.0.
     */
    public static Segment newDailySegment(Date time, int index, float calories,
                                          float steps, int runningSteps, float distance) {
        Segment s = new Segment(0, time, index, calories / 1000, steps,
                runningSteps, distance, SEGMENT_SIZE_MS);
        s.syncFlag = SyncFlag.PEDOMETER_LOCAL;
        return s;
    }

    /**
     * Mode 1, index 0, with the raw state converted to a one-element array.
     */
    public static Segment newNightSegment(Date time, int sleepQuality) {
        Segment s = new Segment(1, time, 0, sleepQuality);
        s.syncFlag = SyncFlag.PEDOMETER_LOCAL;
        return s;
    }

    public static Segment newNightSegment(Date time, int index, int[] sleepQuality) {
        Segment s = new Segment(1, time, index, sleepQuality);
        s.syncFlag = SyncFlag.PEDOMETER_LOCAL;
        return s;
    }

    /**
     * Spreads a reading that starts at time and lasts duration ms over the day's slots, in
     * proportion to the time spent in each. Example: start at midnight plus 10 min, 40 min long,
     * 1000 steps. That gives 125 steps at index 0 (5 min), 375 at index 1, 375 at index 2, and 125
     * at index 3 (5 min), which sum to 1000.
     */
    public static List<Segment> split(long time, long duration, int steps,
                                      float distance, int calories, SyncFlag syncFlag) {
        Date dateStart = new Date(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateStart);
        calendar.set(Calendar.HOUR_OF_DAY, calendar
                .getActualMinimum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar
                .getActualMinimum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long dayStartTime = calendar.getTime().getTime();
        // Offset is never negative, because dayStartTime is the midnight at or before time.
        long dayMsOffset = time - dayStartTime;
        List<Segment> segments = new ArrayList<>();
        int index = (int) (dayMsOffset / SEGMENT_SIZE_MS);
        // Milliseconds left until the next slot boundary, from 1 to 900000. A start exactly on a
        // boundary gives a full slot.
        int diff = SEGMENT_SIZE_MS - (int) (dayMsOffset % SEGMENT_SIZE_MS);

        // A leading partial piece is cut only when the reading runs past the next boundary. It
        // keeps the real start time as its date and diff as its size.
        if (diff > 0 && diff < duration) {
            Segment segment = new Segment(1, new Date(time), index,
                    (float) diff / duration * calories,
                    (float) diff / duration * steps, 0,
                    (float) diff / duration * distance, diff);
            segment.syncFlag = syncFlag;
            segments.add(segment);
            index++;
        }

        // The whole reading fits before the next boundary, so one segment carries the full totals
        // and the full duration.
        if (duration <= diff) {
            Segment segment = new Segment(1, new Date(time), index, calories,
                    steps, 0, distance, duration);
            segment.syncFlag = syncFlag;
            segments.add(segment);
        } else {
            // values are spread proportionally to the whole duration
            long remaining = duration - diff;

            // Number of whole slots after the leading piece.
            int counts = (int) remaining / SEGMENT_SIZE_MS;
            for (int i = 0; i < counts; i++) {
                // Full slots are dated on slot boundaries from dayStartTime, each carrying
                // 900000/duration of every total.
                Segment segment = new Segment(1, new Date(dayStartTime + (index + i)
                        * SEGMENT_SIZE_MS), index + i,
                        (float) SEGMENT_SIZE_MS / duration * calories,
                        (float) SEGMENT_SIZE_MS / duration * steps, 0,
                        (float) SEGMENT_SIZE_MS / duration * distance,
                        SEGMENT_SIZE_MS);
                segment.syncFlag = syncFlag;
                segments.add(segment);
            }

            // When counts is 0, remaining is already shorter than a slot, so no modulo is taken.
            if (counts > 0) {
                remaining = (int) remaining % SEGMENT_SIZE_MS;
            }

            // The trailing partial piece starts on the next boundary after the full slots.
            if (remaining > 0) {
                Segment segment = new Segment(1, new Date(dayStartTime
                        + SEGMENT_SIZE_MS * (index + counts)), index + counts,
                        (float) remaining / duration * calories,
                        (float) remaining / duration * steps, 0,
                        (float) remaining / duration * distance, remaining);
                segment.syncFlag = syncFlag;
                segments.add(segment);
            }
        }

        // The last segment takes the rounding remainder.
        Segment candidate = null;
        if (!segments.isEmpty()) {
            candidate = segments.get(segments.size() - 1);
        }
        int calculatedSteps = 0;
        int calculatedCalories = 0;
        float calculatedDistance = 0;
        for (Segment segment : segments) {
            calculatedSteps += segment.steps;
            calculatedCalories += segment.calories;
            calculatedDistance += segment.distance;
        }

        // The step and calorie running sums truncate to int on every compound add. The gap between the
        // requested totals and those sums goes to the last segment, so the integer totals are
        // kept.
        int stepsDiff = (int) (steps - calculatedSteps);
        int caloriesDiff = (int) (calories - calculatedCalories);
        float distanceDiff = distance - calculatedDistance;

        // the rounding remainder goes to the last segment
        if (stepsDiff != 0 || caloriesDiff != 0 || distanceDiff != 0) {
            if (candidate == null) {
                candidate = new Segment();
                segments.add(candidate);
            }

            // Example: three segments of 333.33 steps for 1000 sum to 999 under truncation, so
            // stepsDiff is 1 and the last segment becomes 334. After clearPrecision the totals are
            // 333 + 333 + 334 = 1000.
            candidate.steps = (int) candidate.steps + stepsDiff;
            candidate.distance += distanceDiff;
            candidate.calories = (int) candidate.calories + caloriesDiff;
        }
        // Truncates the other segments too, so the integer steps and calories add up to the
        // requested totals.
        clearPrecision(segments);
        return segments;
    }

    /**
     * Groups by day of month in the default time zone, so the 3rd of January and the 3rd of
     * February share a key. Input order is kept within each list.
     */
    public static Map<Integer, List<Segment>> splitInDays(List<Segment> segments) {
        Map<Integer, List<Segment>> result = new HashMap<>();
        Calendar calId = Calendar.getInstance();
        for (Segment seg : segments) {
            calId.setTime(seg.date);
            int key = calId.get(Calendar.DAY_OF_MONTH);
            List<Segment> segList;
            if (!result.containsKey(key)) {
                segList = new ArrayList<>();
            } else {
                segList = result.get(key);
            }
            segList.add(seg);
            result.put(key, segList);
        }
        return result;
    }

    /**
     * Groups by day of year, so the same date in different years shares a key.
     */
    public static Map<Integer, List<Segment>> splitInYearDays(List<Segment> segments) {
        Map<Integer, List<Segment>> result = new HashMap<>();
        Calendar calId = Calendar.getInstance();
        for (Segment seg : segments) {
            calId.setTime(seg.date);
            int key = calId.get(Calendar.DAY_OF_YEAR);
            List<Segment> segList;
            if (!result.containsKey(key)) {
                segList = new ArrayList<>();
            } else {
                segList = result.get(key);
            }
            segList.add(seg);
            result.put(key, segList);
        }
        return result;
    }

    /**
     * Adds another segment's calories, steps and distance, and its sleep time per bucket, into
     * this one. runningSteps is not summed. The map is first seeded from this segment's own
     * qualities using the raw segmentSize field.
     */
    public void add(Segment segment) {
        if (sleepData == null) {
            sleepData = new HashMap<>();
            sleepData.put(5, (long) 0);
            sleepData.put(15, (long) 0);
            sleepData.put(30, (long) 0);
            if (sleepQuality != null) {
                for (int quality : sleepQuality) {
                    int normalizeValue = SleepLogic.normalizeValue(quality);
                    long dur = sleepData.get(normalizeValue) + segmentSize / sleepQuality.length;
                    sleepData.put(normalizeValue, dur);
                }
            }
        }
        this.calories += segment.calories;
        this.setSteps(getSteps() + segment.steps);
        this.distance += segment.distance;

        int[] quality = segment.sleepQuality;
        if (quality != null) {
            for (int quality1 : quality) {
                int normalizeValue = SleepLogic.normalizeValue(quality1);
                // Uses the other segment's getSegmentSize, so its sleepDuration counts when that
                // is positive in mode 1. For example, 900000 ms over two qualities adds 450000 to
                // each bucket.
                long dur = sleepData.get(normalizeValue) + segment.getSegmentSize() / segment.sleepQuality.length;
                sleepData.put(normalizeValue, dur);
            }
        }
    }

    /**
     * Sums steps, running steps and calories; distance is summed only when a profile is current.
     * Sleep fields are untouched.
     */
    public void addSegment(Segment segment) {
        this.setSteps(steps + segment.getSteps());
        if (Dao.profile().getCurrentProfile() != null) {
            this.setDistance(distance + segment.getDistance());
        }
        this.setRunningSteps(runningSteps + segment.getRunningSteps());
        this.setCalories(calories + segment.getCalories());
    }

    @Override
    public int compareTo(Segment segment) {
        // When either date is null, the result is 0, so such segments sort as equal to any other.
        if (date != null && segment.getDate() != null) {
            return date.compareTo(segment.getDate());
        }
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        // Compares length, mode, index, counters and flag. Date and sleep fields are ignored, and
        // floats use ==, so 0.0 and -0.0 count as equal.
        if (!(object instanceof Segment)) return false;
        Segment s = (Segment) object;
        return segmentSize == s.segmentSize &&
                mode == s.mode &&
                index == s.index &&
                calories == s.calories &&
                steps == s.steps &&
                runningSteps == s.runningSteps &&
                distance == s.distance &&
                syncFlag == s.syncFlag;
    }

    public float getCalories() {
        return calories;
    }

    public Date getDate() {
        return date;
    }

    public float getDistance() {
        return distance;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Returns -1 with no array and Integer.MIN_VALUE for an empty one.
     */
    public int getMaxSleepQuality() {
        if (sleepQuality == null) {
            return -1;
        }
        int max = Integer.MIN_VALUE;
        for (int value : sleepQuality) {
            max = Math.max(max, value);
        }
        return max;
    }

    public int getMode() {
        return mode;
    }

    public float getRunningSteps() {
        return runningSteps;
    }

    public long getSegmentSize() {
        // In mode 1 with a positive sleepDuration, that value is returned, so the value given to
        // setSegmentSize is hidden.
        if (mode == 1 && sleepDuration > 0) {
            return sleepDuration;
        }
        return segmentSize;
    }

    public HashMap<Integer, Long> getSleepData() {
        return sleepData;
    }

    public int getSleepDuration() {
        return sleepDuration;
    }

    public int[] getSleepQuality() {
        return sleepQuality;
    }

    public float getSteps() {
        return steps;
    }

    public SyncFlag getSyncFlag() {
        return syncFlag;
    }

    public boolean hasSleepData() {
        // True only when at least one quality code is positive.
        if (sleepQuality == null || sleepQuality.length == 0) {
            return false;
        }
        for (int s : sleepQuality) {
            if (s > 0) return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = mode;
        result = 31 * result + index;
        // Zero maps to 0, so that +0.0 and -0.0, which equals treats as the same, also hash the
        // same. Hashing uses the same fields as equals.
        result = 31 * result + (calories != +0.0f ? Float.floatToIntBits(calories) : 0);
        result = 31 * result + (steps != +0.0f ? Float.floatToIntBits(steps) : 0);
        result = 31 * result + (runningSteps != +0.0f ? Float.floatToIntBits(runningSteps) : 0);
        result = 31 * result + (distance != +0.0f ? Float.floatToIntBits(distance) : 0);
        result = 31 * result + (syncFlag != null ? syncFlag.hashCode() : 0);
        result = 31 * result + (int) (segmentSize ^ (segmentSize >>> 32));
        return result;
    }

    /**
     * Equal sizes: src's calories, steps and distance replace ours. Larger own size: the uncovered
     * share of our values is kept and src's are added. Example: ours is 900000 ms with 100 steps,
     * src is 300000 ms with 20 steps, ratio is 0.667, giving 20 + 66 = 86. A smaller own size
     * changes nothing.
     */
    public void merge(Segment src) {
        if (segmentSize == src.segmentSize) {
            calories = src.calories;
            this.setSteps(src.steps);
            distance = src.distance;
        } else if (segmentSize > src.segmentSize) {
            float ratio = 1 - (float) src.segmentSize / segmentSize;
            calories = src.calories + (int) (calories * ratio);
            distance = src.distance + (int) (distance * ratio);
            this.setSteps(src.steps + (int) (ratio * steps));
        }
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRunningSteps(float runningSteps) {
        this.runningSteps = runningSteps;
    }

    public void setSegmentSize(long segmentSize) {
        this.segmentSize = segmentSize;
    }

    public void setSleepData(HashMap<Integer, Long> sleepData) {
        this.sleepData = sleepData;
    }

    public void setSleepDuration(int sleepDuration) {
        this.sleepDuration = sleepDuration;
    }

    public void setSleepQuality(int[] sleepQuality) {
        this.sleepQuality = sleepQuality;
    }

    /**
     * Replaces the whole quality array with one converted value; sleepData is not rebuilt.
     */
    public void setSleepState(int state) {
        this.sleepQuality = new int[1];
        this.sleepQuality[0] = SleepLogic.convertToSleepValues(state);
    }

    public void setSteps(float steps) {
        this.steps = steps;
    }

    public void setSyncFlag(SyncFlag syncFlag) {
        this.syncFlag = syncFlag;
    }

    /**
     * Emits steps, calories and distance as three value pairs that all share the steps pair's
     * window, built from date and the raw segmentSize field. Sleep values are not emitted.
     */
    public Measurements toMeasurements() {
        Measurements m = new Measurements();
        m.setTime(DateUtils2.formatDate(date));

        List<ValueUnitPair> data;
        ValueUnitPair object;

        data = new ArrayList<>();

        object = new ValueUnitPair();
        object.setFieldName("Number of steps in unspecified time Pedometer");
        object.setValue(steps);
        object.setUnits("Step");
        object.setApplies(date, segmentSize);
        data.add(object);
        ValueUnitPair stepsObject = object;

        object = new ValueUnitPair();
        object.setFieldName("Calories burned in unspecified time Pedometer");
        object.setValue(calories);
        object.setUnits("Kcal");
        object.setApplies(stepsObject.getApplies());
        data.add(object);

        object = new ValueUnitPair();
        object.setFieldName("Distance walked in unspecified time Pedometer");
        object.setUnits("km");
        // Distance is kept in metres; the server value is in km, as from reads it back.
        object.setValue(distance / 1000);
        object.setApplies(stepsObject.getApplies());
        data.add(object);

        m.setData(data);
        return m;
    }

    @Override
    public String toString() {
        // The label comes from the first quality code only.
        String sleepState = sleepQuality != null && sleepQuality.length > 0 ? SleepLogic.getSleepType(sleepQuality[0]) : "";

        return "Segment{" +
                "mode=" + mode +
                ", date=" + date +
                ", sleepDur=" + sleepDuration + "=" + (sleepDuration / 1000 / 60) +
                ", sleepQuality=" + Arrays.toString(sleepQuality) + "= " + sleepState +
                ", segmentSize=" + segmentSize + "=" + (segmentSize / 1000 / 60) +
                ", index=" + index +
                ", calories=" + calories +
                ", steps=" + steps +
                ", runningSteps=" + runningSteps +
                ", distance=" + distance +
                ", syncFlag=" + (syncFlag) +
                '}';
    }
}
