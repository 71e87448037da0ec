/*
 * Plain carrier objects for loading and showing data. The RequestEvent family describes what to
 * fetch: a profile id, paging (page, limit), an optional date range and reference read from a date
 * switcher, a filter and a measurement type. The subclasses add little or nothing beyond their own
 * type. The update events carry the loaded data back together with the RequestEvent that produced
 * it. The remaining classes carry navigation or UI instructions such as a page index, a fragment
 * index, a date or a new medical history item.
 */
package fr.sybenex.bewellconnect.zbase.data;

import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.BabyScaleChartData;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.MeasurementType;
import fr.sybenex.bewellconnect.profile.data.holders.DiseaseItem;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcher;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherReference;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherV3;

import java.util.ArrayList;
import java.util.Date;

public class Events {

    /**
     * Result of a list load. The single-argument constructor leaves requestEvent, data and details
     * null. details shares the type T with data, so a receiver gets two values of the same shape.
     */
    public static class ListUpdateEvent<T> {
        public boolean forceUpdate = false;
        public RequestEvent requestEvent;

        public T data;

        public T details;

        public ListUpdateEvent(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
        }

        public ListUpdateEvent(boolean forceUpdate, RequestEvent requestEvent, T data) {
            this.forceUpdate = forceUpdate;
            this.requestEvent = requestEvent;
            this.data = data;
        }

        public ListUpdateEvent(boolean forceUpdate, RequestEvent requestEvent, T data, T details) {
            this.forceUpdate = forceUpdate;
            this.requestEvent = requestEvent;
            this.data = data;
            this.details = details;
        }
    }

    /**
     * Result of a graph load. changePage is set only by the four-argument constructor and
     * chartData only by the last one; every other constructor leaves them false and null.
     */
    public static class GraphUpdateEvent<T> {
        public boolean forceUpdate = false;
        public RequestEvent requestEvent;
        public boolean changePage;

        public T data;

        public ArrayList<BabyScaleChartData> chartData;

        public GraphUpdateEvent(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
        }

        public GraphUpdateEvent(boolean forceUpdate, RequestEvent requestEvent, T data) {
            this.forceUpdate = forceUpdate;
            this.requestEvent = requestEvent;
            this.data = data;
        }

        public GraphUpdateEvent(boolean forceUpdate, boolean changePage, RequestEvent requestEvent, T data) {
            this.forceUpdate = forceUpdate;
            this.requestEvent = requestEvent;
            this.data = data;
            this.changePage = changePage;
        }

        public GraphUpdateEvent(boolean forceUpdate, RequestEvent requestEvent, T data, ArrayList<BabyScaleChartData> chartData) {
            this.forceUpdate = forceUpdate;
            this.requestEvent = requestEvent;
            this.data = data;
            this.chartData = chartData;
        }
    }

    /**
     * Result of a pie-chart load. module is set only by the four-argument constructor and is null
     * otherwise.
     */
    public static class PieUpdateEvent<T> {
        public boolean forceUpdate = false;
        public RequestEvent requestEvent;

        public T data;

        public Module module;

        public PieUpdateEvent(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
        }

        public PieUpdateEvent(boolean forceUpdate, RequestEvent requestEvent, T data) {
            this.forceUpdate = forceUpdate;
            this.requestEvent = requestEvent;
            this.data = data;
        }

        public PieUpdateEvent(boolean forceUpdate, RequestEvent requestEvent, T data, Module module) {
            this.forceUpdate = forceUpdate;
            this.requestEvent = requestEvent;
            this.data = data;
            this.module = module;
        }
    }

    /**
     * Carries no fields, so a receiver can only react to the event's type.
     */
    public static class GoalChanged {

    }

    /**
     * Query parameters shared by every request subclass. page starts at 0 unless a constructor
     * sets it. limit is 15 in every constructor except those taking an explicit limit. from, to
     * and reference are filled only by the date-switcher constructors. Both the date switcher and
     * profileId are read as given, with no null or range checks.
     */
    public static class RequestEvent {

        public String profileId;
        public DateSwitcherReference reference;
        public Date changeDate;
        public int changePageIndex;

        public int page = 0;
        public int limit;

        public Date from;
        public Date to;
        public boolean changePage;

        private MeasurementType measurementType;

        private boolean isEvolutionGraphRequest = false;

        /**
         * Only profileId and limit (15) are set, so page stays 0 and there is no date range or
         * filter.
         */
        public RequestEvent(String profileId) {
            this.profileId = profileId;
            limit = 15;
        }


        /**
         * Unlike the other default-limit constructors, this one starts at page 1 rather than 0.
         */
        public RequestEvent(String profileId, String filter) {
            this.profileId = profileId;
            page = 1;
            this.filter = filter;
            limit = 15;
        }

        /**
         * The caller's page and limit are stored unchanged; a zero or negative limit is not
         * rejected.
         */
        public RequestEvent(String profileId, int page, int limit) {
            this.profileId = profileId;
            this.page = page;
            this.limit = limit;
        }

        public RequestEvent(String profileId, int page, int limit, String filter) {
            this.profileId = profileId;
            this.page = page;
            this.limit = limit;
            this.filter = filter;
        }

        public boolean isEvolutionGraphRequest() {
            return isEvolutionGraphRequest;
        }

        /**
         * Returns this so the flag can be set while constructing, e.g. new
         * RequestEvent(id).setEvolutionGraphRequest(true).
         */
        public RequestEvent setEvolutionGraphRequest(boolean evolutionGraphRequest) {
            isEvolutionGraphRequest = evolutionGraphRequest;
            return this;
        }

        /**
         * Overloads with a second parameter of boolean or int differ in effect: passing true or
         * false selects this one and stores the flag as given.
         */
        public RequestEvent(String profileId, boolean changePage) {
            this.profileId = profileId;
            limit = 15;
            this.changePage = changePage;
        }

        /**
         * Passing an int selects this overload, which always sets changePage to true and records
         * which page to change to; page itself stays 0.
         */
        public RequestEvent(String profileId, int changePageIndex) {
            this.profileId = profileId;
            limit = 15;
            changePage = true;
            this.changePageIndex = changePageIndex;
        }

        /**
         * The switcher's start date, end date and reference are read once, here, so later moves of
         * the switcher do not change this event. The switcher must be non-null or the first getter
         * call throws.
         */
        public RequestEvent(String profileId, int page, DateSwitcher dateSwitcher) {
            this.from = dateSwitcher.getStartDate();
            this.to = dateSwitcher.getEndDate();
            this.profileId = profileId;
            this.reference = dateSwitcher.getDateSwitcheReference();
            this.page = page;
            limit = 15;
        }

        /**
         * Same as the DateSwitcher form, but reads the bounds and reference from a DateSwitcherV3.
         */
        public RequestEvent(String profileId, int page, DateSwitcherV3 dateSwitcherV3) {
            this.from = dateSwitcherV3.getStartDate();
            this.to = dateSwitcherV3.getEndDate();
            this.profileId = profileId;
            this.reference = dateSwitcherV3.getDateSwitcheReference();
            this.page = page;
            limit = 15;
        }

        /**
         * DateSwitcherV3 form that also stores a filter; limit is fixed at 15.
         */
        public RequestEvent(String profileId, int page, DateSwitcherV3 dateSwitcherV3, String filter) {
            this.from = dateSwitcherV3.getStartDate();
            this.to = dateSwitcherV3.getEndDate();
            this.profileId = profileId;
            this.reference = dateSwitcherV3.getDateSwitcheReference();
            this.page = page;
            this.filter = filter;
            limit = 15;
        }

        /**
         * DateSwitcher form that also stores a filter; limit is fixed at 15.
         */
        public RequestEvent(String profileId, int page, DateSwitcher dateSwitcher, String filter) {
            this.from = dateSwitcher.getStartDate();
            this.to = dateSwitcher.getEndDate();
            this.profileId = profileId;
            this.reference = dateSwitcher.getDateSwitcheReference();
            this.page = page;
            this.filter = filter;
            limit = 15;
        }

        /**
         * Explicit page with the default limit of 15, plus the changePage flag.
         */
        public RequestEvent(String profileId, int page, boolean changePage) {
            this.profileId = profileId;
            limit = 15;
            this.page = page;
            this.changePage = changePage;
        }

        /**
         * Date range from the switcher with page left at 0.
         */
        public RequestEvent(String profileId, DateSwitcher dateSwitcher) {
            this.from = dateSwitcher.getStartDate();
            this.to = dateSwitcher.getEndDate();
            this.profileId = profileId;
            this.reference = dateSwitcher.getDateSwitcheReference();
            limit = 15;
        }

        /**
         * Date range from a DateSwitcherV3 with page left at 0.
         */
        public RequestEvent(String profileId, DateSwitcherV3 dateSwitcherV3) {
            this.from = dateSwitcherV3.getStartDate();
            this.to = dateSwitcherV3.getEndDate();
            this.profileId = profileId;
            this.reference = dateSwitcherV3.getDateSwitcheReference();
            limit = 15;
        }

        /**
         * No constructor sets this, so it stays null until setMeasurementType is called.
         */
        public MeasurementType getMeasurementType() {
            return measurementType;
        }

        public void setMeasurementType(MeasurementType measurementType) {
            this.measurementType = measurementType;
        }

        /**
         * Declared after the constructors but initialised like any other field; it stays null
         * unless a filter-taking constructor is used.
         */
        public String filter;
    }

    /**
     * Request for graph data that can also carry a single date, separate from the inherited
     * from/to range.
     */
    public static class GraphRequestEvent extends RequestEvent {

        public Date date;
        public GraphRequestEvent(String profileId) {
            super(profileId);

        }

        /**
         * Exposes the inherited public changePage field through a getter.
         */
        public boolean isChangePage() {
            return changePage;
        }

        public GraphRequestEvent(String profileId, int page, int limit) {
            super(profileId, page, limit);

        }

        public GraphRequestEvent(String profileId, boolean changePage) {
            super(profileId, changePage);

        }

        /**
         * date is stored alongside the changePage flag; from and to stay null.
         */
        public GraphRequestEvent(String profileId, boolean changePage, Date date) {
            super(profileId, changePage);
            this.date = date;
        }

        public GraphRequestEvent(String profileId, DateSwitcher dateSwitcher) {
            super(profileId, dateSwitcher);
        }

        public GraphRequestEvent(String profileId, DateSwitcherV3 dateSwitcherV3) {
            super(profileId, dateSwitcherV3);
        }
    }

    /**
     * Adds no fields; each constructor forwards to the RequestEvent constructor with the same
     * parameters.
     */
    public static class DistributionRequestEvent extends RequestEvent {

        public DistributionRequestEvent(String profileId) {
            super(profileId);
        }

        public DistributionRequestEvent(String profileId, boolean changePage) {
            super(profileId, changePage);
        }

        public DistributionRequestEvent(String profileId, int page, int limit) {
            super(profileId, page, limit);
        }

        public DistributionRequestEvent(String profileId, DateSwitcher dateSwitcher) {
            super(profileId, dateSwitcher);
        }

    }

    /**
     * Adds no fields; only the type separates it from other requests.
     */
    public static class PieRequestEvent extends RequestEvent {

        public PieRequestEvent(String profileId) {
            super(profileId);
        }

        public PieRequestEvent(String profileId, int page, int limit) {
            super(profileId, page, limit);
        }

        public PieRequestEvent(String profileId, DateSwitcher dateSwitcher) {
            super(profileId, dateSwitcher);
        }

    }

    /**
     * Adds no fields; only the type separates it from other requests.
     */
    public static class ListRequestEvent extends RequestEvent {

        public ListRequestEvent(String profileId) {
            super(profileId);
        }

        public ListRequestEvent(String profileId, int page, int limit) {
            super(profileId, page, limit);
        }

        /**
         * item is passed through as the inherited filter.
         */
        public ListRequestEvent(String profileId, int page, int limit, String item) {
            super(profileId, page, limit, item);
        }

        public ListRequestEvent(String profileId, DateSwitcher dateSwitcher) {
            super(profileId, dateSwitcher);
        }

    }

    /**
     * Request to reload data, optionally with a date and the changePage flag.
     */
    public static class RefreshRequestEvent extends RequestEvent {

        public Date date;

        public RefreshRequestEvent(String profileId, int page, int limit) {
            super(profileId, page, limit);
        }

        /**
         * The caller's page and limit are kept; changePage is set after the super call.
         */
        public RefreshRequestEvent(String profileId, int page, int limit, boolean changePage) {
            super(profileId, page, limit);
            this.changePage = changePage;
        }

        public RefreshRequestEvent(String profileId, DateSwitcher dateSwitcher) {
            super(profileId, dateSwitcher);
        }

        public RefreshRequestEvent(String profileId, DateSwitcherV3 dateSwitcherV3) {
            super(profileId, dateSwitcherV3);
        }

        /**
         * Goes through the single-argument super constructor (page 0, limit 15) and then sets
         * changePage.
         */
        public RefreshRequestEvent(String profileId, boolean changePage) {
            super(profileId);
            this.changePage = changePage;
        }

        /**
         * Like the previous constructor but also stores a date; from and to stay null.
         */
        public RefreshRequestEvent(String profileId, boolean changePage, Date date) {
            super(profileId);
            this.changePage = changePage;
            this.date = date;
        }

        public boolean isChangePage() {
            return changePage;
        }
    }

    /**
     * Carries only the index of the page to scroll to.
     */
    public static class AutoScrollToEvent {

        public int pageIndex;

        public AutoScrollToEvent(int pageIndex) {
            this.pageIndex = pageIndex;
        }
    }

    public static class DisplayGraphFragment {

        public Date date;
        public int fragmentIndex;

        public DisplayGraphFragment(int fragmentIndex) {
            this.fragmentIndex = fragmentIndex;
        }
    }

    public static class DisplayFixGraphFragment {

        public Date date;
        /**
         * Stays -1 until setSubTabIdx is called; the constructor does not set it.
         */
        public int subTabIdx = -1;
        public int fragmentIndex;

        public DisplayFixGraphFragment(int fragmentIndex) {
            this.fragmentIndex = fragmentIndex;
        }

        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
        }

        public int getSubTabIdx() {
            return subTabIdx;
        }

        public void setSubTabIdx(int subTabIdx) {
            this.subTabIdx = subTabIdx;
        }
    }

    /**
     * Carries the date to apply to a date switcher.
     */
    public static class SetDateSwitcherEvent {

        public Date date;


        public SetDateSwitcherEvent(Date date) {
            this.date = date;
        }
    }

    /**
     * date is null unless the two-argument constructor is used.
     */
    public static class DisplayMeasurementFragment {

        public int fragmentIndex;
        public Date date;

        public DisplayMeasurementFragment(int fragmentIndex) {
            this.fragmentIndex = fragmentIndex;
        }

        public DisplayMeasurementFragment(int fragmentIndex, Date date) {
            this.fragmentIndex = fragmentIndex;
            this.date = date;
        }
    }

    /**
     * Wraps the DiseaseItem being added; the item is stored as given.
     */
    public static class MedicalHistoryItemAddEvent {

        public DiseaseItem item;

        public MedicalHistoryItemAddEvent(DiseaseItem item) {
            this.item = item;
        }
    }
}
