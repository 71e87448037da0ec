/*
 * Runs the glucose rules without the app's screens. It covers the time slot a reading time falls
 * into under a day plan, the JSON record built by SendGlucoseRequest, and the meter limits
 * GlucoseGoals gives for a profile with no goals. The slot helpers build a DayPlanning from a JSON
 * day plan with the given dinner and bedtime, set today's hour and minute, and return meal and
 * time joined by a slash for comparison.
 */
package fr.sybenex.bewellconnect.mygluco;

import com.google.gson.Gson;

import fr.sybenex.bewellconnect.goals.gluco.GlucoseGoals;
import fr.sybenex.bewellconnect.mygluco.data.holders.DayPlanResponse;
import fr.sybenex.bewellconnect.mygluco.data.holders.DayPlanning;
import fr.sybenex.bewellconnect.mygluco.data.holders.Medicine;
import fr.sybenex.bewellconnect.mygluco.data.logic.TimeSlot;
import fr.sybenex.bewellconnect.mygluco.data.requests.SendGlucoseRequest;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The rules the glucose jobs rest on: the time slot of a reading, the record sent, the range a reading is picked in. */
@RunWith(RobolectricTestRunner.class)
public class GlucoRulesTest {

    /**
     * Waking is at 07:00, breakfast at 07:30 and lunch at 12:30. String.format fills the two %s
     * placeholders with dinner, then bedtime, in that order. The Post-prandial entry holds 120
     * rather than a clock time, and the special plan and both daysToApply lists are empty.
     */
    private static final String PLAN = "{\"normalDayPlan\":{\"momentsOfDayTimeline\":[{\"moment\":\"Waking-Up\",\"timeline\":\"07:00\"},"
            + "{\"moment\":\"Breakfast\",\"timeline\":\"07:30\"},{\"moment\":\"Lunch\",\"timeline\":\"12:30\"},"
            + "{\"moment\":\"Dinner\",\"timeline\":\"%s\"},{\"moment\":\"Bedtime\",\"timeline\":\"%s\"},"
            + "{\"moment\":\"Post-prandial\",\"timeline\":\"120\"}],\"daysToApply\":[]},"
            + "\"specialDayPlan\":{\"momentsOfDayTimeline\":[],\"daysToApply\":[]}}";

    private static String slot(String bedtime, int hour, int minute) {
        // Uses a 19:30 dinner.
        return slot("19:30", bedtime, hour, minute);
    }

    private static String slot(String dinner, String bedtime, int hour, int minute) {
        DayPlanning planning = DayPlanning.fromDayResponse(new Gson().fromJson(String.format(PLAN, dinner, bedtime), DayPlanResponse.class));
        // The date is today and only the hour and minute are set; the seconds and milliseconds
        // keep their current values.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        TimeSlot slot = TimeSlot.computeTimeSlot(planning, at.getTimeInMillis());
        return slot.getMeal() + "/" + slot.getTime();
    }

    @Test
    public void readingTimeGivesTheSlotOfTheDayPlan() {
        // Traced with a 22:30 bedtime: 06:30 is before the 07:00 waking and falls in NIGHT, while
        // 07:10 is between waking and the 07:30 breakfast and falls in breakfast PRE.
        assertEquals(TimeSlot.NIGHT + "/" + TimeSlot.NO_TIME, slot("22:30", 6, 30));
        assertEquals(TimeSlot.BREAKFAST + "/" + TimeSlot.PRE, slot("22:30", 7, 10));
        // The switch from breakfast POST to lunch PRE falls between 09:29 and 09:30. That is 120
        // minutes after the 07:30 breakfast, the Post-prandial figure.
        assertEquals(TimeSlot.BREAKFAST + "/" + TimeSlot.POST, slot("22:30", 9, 29));
        assertEquals(TimeSlot.LUNCH + "/" + TimeSlot.PRE, slot("22:30", 9, 30));
        assertEquals(TimeSlot.LUNCH + "/" + TimeSlot.POST, slot("22:30", 13, 0));
        // 15:00 is more than 120 minutes after the 12:30 lunch, so it is already dinner PRE.
        assertEquals(TimeSlot.DINNER + "/" + TimeSlot.PRE, slot("22:30", 15, 0));
        // 21:00 is within 120 minutes of the 19:30 dinner, so it is POST. 22:00 is before the
        // 22:30 bedtime and counts as EVENING; 23:00 is NIGHT.
        assertEquals(TimeSlot.DINNER + "/" + TimeSlot.POST, slot("22:30", 21, 0));
        assertEquals(TimeSlot.EVENING + "/" + TimeSlot.NO_TIME, slot("22:30", 22, 0));
        assertEquals(TimeSlot.NIGHT + "/" + TimeSlot.NO_TIME, slot("22:30", 23, 0));
    }

    @Test
    public void bedtimeAfterMidnightKeepsTheEveningPastMidnight() {
        // With a 01:00 bedtime, 00:30 is still EVENING and 02:00 is NIGHT.
        assertEquals(TimeSlot.EVENING + "/" + TimeSlot.NO_TIME, slot("01:00", 0, 30));
        assertEquals(TimeSlot.NIGHT + "/" + TimeSlot.NO_TIME, slot("01:00", 2, 0));
    }

    @Test
    public void dinnerAfterMidnightKeepsItsSlotUntilBedtime() {
        // With dinner at 00:30 and bedtime at 02:00, 23:00 of the previous evening is dinner PRE
        // and 01:00, 30 minutes after dinner, is POST.
        assertEquals(TimeSlot.DINNER + "/" + TimeSlot.PRE, slot("00:30", "02:00", 23, 0));
        assertEquals(TimeSlot.DINNER + "/" + TimeSlot.POST, slot("00:30", "02:00", 1, 0));
    }

    @Test
    public void recordCarriesTheSlotTagsAndTheInformationAsJson() throws Exception {
        SendGlucoseRequest record = new SendGlucoseRequest(RuntimeEnvironment.getApplication(), new Date(), "patient-1");
        record.setGlucoseValue(142).setTimestamp(1000L).setMeasureMode("Manual Data").setSource("OBS_LUNCH")
                .setNotes("OBS_GLUCO_POST").setTag("green").setRemark("mg/dL").setDeviceName("phone")
                .setMedicine(new Medicine(Collections.emptyList())).setAdditionalInfos(Arrays.asList("Snack", "Tired"));
        JSONArray body = record.build();
        assertNotNull(body);
        JSONObject report = body.getJSONObject(0);
        JSONObject observation = report.getJSONObject("contained").getJSONArray("observation").getJSONObject(0);
        assertEquals("patient-1", report.getJSONObject("subject").getString("reference"));
        assertEquals("OBS_LUNCH", observation.getString("tag"));
        assertEquals("OBS_GLUCO_POST", observation.getString("timeSlot"));
        // The value must be exactly 142, with a delta of 0.
        assertEquals(142, observation.getJSONArray("valueQuantity").getJSONObject(0).getDouble("value"), 0);
        JSONArray information = report.getJSONObject("contained").getJSONArray("details").getJSONObject(0)
                .getJSONArray("additionalInformation");
        // Index 1 holds "Tired", so the record keeps the order of the list it was given.
        assertEquals("Tired", information.getString(1));
    }

    @Test
    public void readingIsPickedBetweenTheMeterLimits() {
        ProfileListResponse profile = new ProfileListResponse();
        // With an empty goals array, getLimits returns 20 and 600.
        profile.setGoals(new fr.sybenex.bewellconnect.profile.data.holders.Goal[0]);
        assertArrayEquals(new double[]{20, 600}, new GlucoseGoals(profile).getLimits(), 0);
    }
}
