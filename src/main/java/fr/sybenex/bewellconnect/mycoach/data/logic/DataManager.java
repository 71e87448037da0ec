/*
 * Loads coach step and sleep segments for a date range and publishes them as events through the
 * inherited post. One shared instance keeps the range of the latest getData call in fields. When
 * the load completes, the shared DAO listener reads those fields, filters the segments twice, and
 * posts a data event, a sleep event and a RequestEndedEvent, in that order. getDataForSummary runs
 * its own load with its own listener and only borrows the stored switcher id. refresh replays the
 * last RequestDetails.
 */
package fr.sybenex.bewellconnect.mycoach.data.logic;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.mycoach.data.CoachEvents;
import fr.sybenex.bewellconnect.mycoach.data.dao.CoachDaoOperator;
import fr.sybenex.bewellconnect.mycoach.data.holders.Segment;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.data.logic.BaseDataManager;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.IDateSwitcher;

import java.util.Date;
import java.util.List;

public class DataManager extends BaseDataManager {
    /**
     * from and to hold the range of the latest getData call. lastFrom and lastTo are set after
     * each successful load and are only read for logging.
     */
    private Date lastFrom = new Date(), from, lastTo = new Date(), to;
    private RequestDetails lastRequestDetails;
    private long toTimestamp;

    private int dateSwitcherReferenceId;
    /**
     * Created once in the constructor and passed to every getData load, so each of those loads
     * ends in sendListOfSegments or sendError.
     */
    private DataOperationListener<List<Segment>, Exception> dataOperationListener;
    private static DataManager instance;

    private DataManager() {
        setListeners();
    }

    public static void destroy() {
        instance = null;
    }

    /**
     * Creates the instance lazily. After destroy, the next call builds a fresh one with no stored
     * request, so refresh does nothing until getData runs again.
     */
    public static DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    private void onRequestFinished() {
        post(new CoachEvents.RequestEndedEvent());
    }

    /**
     * The exception is only logged. Listeners only receive RequestEndedEvent, so the UI cannot tell a
     * failure from an empty result.
     */
    private void sendError(Exception error) {
        Logs.d("coachHis DataManager", "load failed: " + error);
        onRequestFinished();
    }

    /**
     * Worked case for a request covering one day D: from is the start of D-1 and to1 the end of D.
     * The main list keeps segments from the start of D up to to1, while the sleep list keeps
     * segments from 18:00 on D-1 up to 18:00 on D. The extra day fetched before D feeds only the
     * sleep list.
     */
    private void sendListOfSegments(List<Segment> segmentsList) {
        Date to1 = new Date(toTimestamp);
        Date from1 = DateUtils2.addDaysAndClearUnusedFields(from, 1);
        Logs.d("coachHis DataManager", "post-> segments.size()=" + segmentsList.size() + ",  from=" + from + ",  to=" + to1);
        List<Segment> segments = SegmentFilter.DEFAULT.filterSegments(segmentsList, from1, to1);
        post(new NewDataEvent<List<Segment>>(segments)
                .setDateSwitcherId(dateSwitcherReferenceId)
                .setFrom(from)
                .setTo(to1));
        // Sleep data runs from 18:00 to 18:00
        Date sleepFrom = DateUtils2.setHour(from, 18);
        // Subtracting one millisecond keeps the sleep end on the last requested day even when to1
        // falls exactly on the following midnight.
        Date sleepTo = DateUtils2.setHour(new Date(to1.getTime() - 1), 18);
        List<Segment> sleepSegments = SegmentFilter.SLEEP.filterSegments(segmentsList, sleepFrom, sleepTo);
        post(new NewSleepDataEvent(sleepSegments).setDateSwitcherId(dateSwitcherReferenceId).setFrom(from).setTo(to1));
        // The end event is posted after both data events, and the last range is recorded only on
        // this success path.
        onRequestFinished();
        lastFrom = from;
        lastTo = to1;
    }

    private void setListeners() {
        dataOperationListener = new DataOperationListener<List<Segment>, Exception>() {

            @Override
            public void onDataError(Exception error) {
                DataManager.this.sendError(error);
            }

            @Override
            public void onDataSuccess(List<Segment> data) {
                DataManager.this.sendListOfSegments(data);
            }
        };
    }

    /**
     * Posts RequestStartedEvent and widens the range to the start of the day before dateFrom and
     * the end of dateTo. It stores that range with the switcher id, then loads through
     * Dao.coach().getData, or getDataFromDB when fromLocal is true. A second call before the first
     * load completes overwrites from, toTimestamp and the id, so the earlier result is filtered
     * and tagged with the newer values.
     */
    public void getData(RequestDetails details, boolean fromLocal) {
        post(new CoachEvents.RequestStartedEvent());
        lastRequestDetails = details;
        from = DateUtils2.getStartOfPreviousDay(details.dateFrom);
        to = DateUtils2.getEndOfDate(details.dateTo);
        dateSwitcherReferenceId = details.dateSwitcherReferenceId;
        // Read by sendListOfSegments when this request's load completes.
        toTimestamp = to.getTime();
        Logs.d("coachHis dataManager", "lastFrom=" + lastFrom + ",  from=" + from + "\n lastTo=" + lastTo + ",  to=" + to);
        CoachDaoOperator coachDaoOperator = Dao.coach();
        if (!fromLocal) {
            coachDaoOperator.getData(from, to, dataOperationListener);
        } else {
            coachDaoOperator.getDataFromDB(from, to, dataOperationListener);
        }
    }

    /**
     * Loads the given range with a listener of its own, so the fields used by getData stay
     * unchanged. No RequestStartedEvent is posted, yet RequestEndedEvent follows both success and
     * error. Here to is used as given, not moved to the end of its day, and the events carry the
     * switcher id of the latest getData call.
     */
    public void getDataForSummary(final Date from, final Date to) {
        Dao.coach().getData(from, to, new DataOperationListener<List<Segment>, Exception>() {
            @Override
            public void onDataError(Exception error) {
                super.onDataError(error);
                DataManager.this.post(new CoachEvents.RequestEndedEvent());
            }

            @Override
            public void onDataSuccess(List<Segment> data) {
                super.onDataSuccess(data);

                Date from1 = DateUtils2.addDaysAndClearUnusedFields(from, 1);
                Logs.d("coachHis DataManager", "post-> segments.size()=" + data.size() + ",  from=" + from + ",  to=" + to);
                List<Segment> segments = SegmentFilter.DEFAULT.filterSegments(data, from1, to);

                DataManager.this.post(new NewDataEventSummary<List<Segment>>(segments)
                        .setDateSwitcherId(DataManager.this.dateSwitcherReferenceId)
                        .setFrom(from)
                        .setTo(to));
                Date sleepFrom = DateUtils2.setHour(from, 18);
                Date sleepTo = DateUtils2.setHour(new Date(to.getTime() - 1), 18);
                List<Segment> sleepSegments = SegmentFilter.SLEEP.filterSegments(data, sleepFrom, sleepTo);
                DataManager.this.post(new NewSleepDataEventSummary(sleepSegments).setDateSwitcherId(DataManager.this.dateSwitcherReferenceId).setFrom(from).setTo(to));
                DataManager.this.post(new CoachEvents.RequestEndedEvent());
            }
        });
    }

    /**
     * Repeats the latest getData request with a new source choice; does nothing before the first
     * request.
     */
    public void refresh(boolean fromLocal) {
        if (lastRequestDetails == null) {
            return;
        }
        getData(lastRequestDetails, fromLocal);
    }

    /**
     * Range and date switcher id passed to getData; the id stays 0 when the two-argument
     * constructor is used.
     */
    public static class RequestDetails {
        public final Date dateFrom, dateTo;
        public int dateSwitcherReferenceId;

        public RequestDetails(Date from, Date to) {
            dateFrom = from;
            dateTo = to;
        }

        public RequestDetails(Date from, Date to, int referenceId) {
            this(from, to);
            dateSwitcherReferenceId = referenceId;
        }

        public static RequestDetails from(IDateSwitcher dateSwitcher) {
            return new RequestDetails(dateSwitcher.getStartDate(), dateSwitcher.getEndDate(), dateSwitcher.getDateSwitcheReference().getId());
        }

        public static RequestDetails get(Date from, Date to) {
            return new RequestDetails(from, to);
        }
    }

    /**
     * Result event carrying the posted range and switcher id; each setter returns this so
     * construction chains in one expression.
     */
    public static class NewDataEvent<T> {
        public int dateSwitcherId;
        public Date from, to;
        public T data;

        public NewDataEvent(T data) {
            this.data = data;
        }

        public NewDataEvent<T> setDateSwitcherId(int dateSwitcherId) {
            this.dateSwitcherId = dateSwitcherId;
            return this;
        }

        public NewDataEvent<T> setFrom(Date from) {
            this.from = from;
            return this;
        }

        public NewDataEvent<T> setTo(Date to) {
            this.to = to;
            return this;
        }
    }

    /**
     * Same payload as NewDataEvent, posted only by getDataForSummary so subscribers can tell
     * summary results apart by type.
     */
    public static class NewDataEventSummary<T> extends NewDataEvent<T> {
        public NewDataEventSummary(T data) {
            super(data);
        }
    }

    public static class NewSleepDataEventSummary extends NewSleepDataEvent {

        public NewSleepDataEventSummary(List<Segment> segments) {
            super(segments);
        }
    }

    public static class NewSleepDataEvent {
        public final List<Segment> segments;

        public int dateSwitcherId;
        public Date from, to;

        public NewSleepDataEvent(List<Segment> segments) {
            this.segments = segments;
        }

        public NewSleepDataEvent setDateSwitcherId(int dateSwitcherId) {
            this.dateSwitcherId = dateSwitcherId;
            return this;
        }

        public NewSleepDataEvent setFrom(Date from) {
            this.from = from;
            return this;
        }

        public NewSleepDataEvent setTo(Date to) {
            this.to = to;
            return this;
        }
    }
}
