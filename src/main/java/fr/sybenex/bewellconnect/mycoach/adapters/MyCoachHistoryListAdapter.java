/*
 * Feeds the coach history list from two inputs: activity segments through setSegments and sleep
 * segments through setSleepSegments. For any period other than DAY, both inputs are first summed
 * per day with CoachLogic, and every list is sorted by day. applyFilter rebuilds the displayed
 * items from the source that matches filterIndex (0 steps, 2 calories, 3 sleep). In the DAY
 * period, matching segments are merged into sessions by time gap, newest first. onBindViewHolder
 * uses the same filterIndex to choose the row layout and dateSwitcherPeriod to choose the date
 * format. The empty-state listener must be set before any data arrives, because applyFilter calls
 * it every time.
 */
package fr.sybenex.bewellconnect.mycoach.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dralerio.adapters.BaseRecyclerAdapter;
import com.dralerio.utils.Logs;
import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.util2.DecimalUtils;
import fr.sybenex.bewellconnect.mycoach.data.holders.Segment;
import fr.sybenex.bewellconnect.mycoach.data.logic.CoachLogic;
import fr.sybenex.bewellconnect.mycoach.fragments.MyCoachHistoryListFragment;
import fr.sybenex.bewellconnect.settings.units.converters.ConverterFactory;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter whose inherited items list holds the rows currently displayed, rebuilt from allSegments
 * or sleepSegments on each filter change.
 */
public class MyCoachHistoryListAdapter extends BaseRecyclerAdapter<Segment>
{
    /**
     * Scales the distance by 0.001 before the unit conversion in bindStepsRow. For example, 2500
     * becomes 2.5.
     */
    private static final double M_TO_KM = 0.001;

    private static final String SPACE = " ";

    private String caloriesLabel;

    private String stepsLabel;

    private String distanceUnitLabel;

    private EmptyStateListener emptyStateListener;

    /**
     * Selects both the filter in applyFilter and the row binder in onBindViewHolder. Only 0, 2 and
     * 3 are accepted by applyFilter.
     */
    private int filterIndex;

    /**
     * Period id compared against DateSwitcherReference.DAY. It is set only by setSegments, and
     * setSleepSegments reads the value left by the last setSegments call.
     */
    private int dateSwitcherPeriod;

    /**
     * Steps and calories source, already summed per day outside the DAY period and sorted.
     */
    private ArrayList<Segment> allSegments;

    /**
     * Sleep source, prepared the same way as allSegments.
     */
    private ArrayList<Segment> sleepSegments;

    /**
     * Predicate that lets groupSegmentsIntoSessions keep only the segments relevant to one filter.
     */
    private interface SegmentFilter
    {
        boolean matches(Segment segment);
    }

    public MyCoachHistoryListAdapter(final Context context)
    {
        super(context, R.layout.mycoach_history_list_item, new ArrayList<Segment>());
        loadLabels(context);
        filterIndex = 0;
        allSegments = new ArrayList<>();
        sleepSegments = new ArrayList<>();
    }

    private void loadLabels(final Context context)
    {
        // Labels are read once here. bindStepsRow reads the distance unit setting again on each
        // bind to choose the number format, and the mile label is used when that setting is 6.
        distanceUnitLabel = context.getString(Dao.settings().getDistanceUnit() == 6 ? R.string.unit_mi : R.string.mycoach_unit_m);
        stepsLabel = context.getString(R.string.mycoach_steps).toLowerCase();
        caloriesLabel = context.getString(R.string.mycoach_kcal_burned_lower);
    }

    @Override public void onBindViewHolder(final ViewHolder viewHolder, final Segment item, final int position)
    {
        // The DAY period shows the official localized date. Summed periods use the display date
        // format.
        if (dateSwitcherPeriod == DateSwitcherReference.DAY.getId())
        {
            viewHolder.getTextView(R.id.txt_date).setText(DateUtils2.getOficialDateFormatWithLocale(item.getDate()));
        } else
        {
            viewHolder.getTextView(R.id.txt_date).setText(DateUtils2.formatDateForDisplay(item.getDate()));
        }
        switch (filterIndex)
        {
            case 0:
                bindStepsRow(viewHolder, item);
                break;
            case 1:
                break;
            case 2:
                bindCaloriesRow(viewHolder, item);
                break;
            case 3:
                bindSleepRow(viewHolder, item);
                break;
            default:
                throw new IllegalArgumentException(filterIndex + " filter index not supported");
        }
    }

    public MyCoachHistoryListAdapter setEmptyStateListener(EmptyStateListener listener)
    {
        this.emptyStateListener = listener;
        return this;
    }

    public void setSegments(final List<Segment> segments, int dateSwitcherPeriod)
    {
        Logs.d(MyCoachHistoryListFragment.TAG, "adapter size= " + segments.size());
        // Stored before summing, because the branch below, later sleep updates and the filters all
        // depend on it.
        this.dateSwitcherPeriod = dateSwitcherPeriod;
        allSegments.clear();
        if (this.dateSwitcherPeriod != DateSwitcherReference.DAY.getId())
        {
            // Outside the DAY period, rows are day totals produced by CoachLogic into allSegments.
            CoachLogic.sumSegmentsByDay(segments, allSegments);
        } else
        {
            allSegments.addAll(segments);
        }
        CoachLogic.sortSegmentsByDay(allSegments);
        // Reapplies the current filter, which rebuilds items, notifies the listener and refreshes
        // the list.
        applyFilter(filterIndex);
    }

    public void setSleepSegments(final List<Segment> sleepSegments)
    {
        this.sleepSegments.clear();
        // For null or empty input, the sleep list is cleared and the rows are only emptied under the
        // sleep filter.
        // Only an active sleep filter reports false to the listener.
        if (sleepSegments != null && !sleepSegments.isEmpty())
        {
            if (this.dateSwitcherPeriod != DateSwitcherReference.DAY.getId())
            {
                CoachLogic.sumSegmentsByDay(sleepSegments, this.sleepSegments);
            } else
            {
                this.sleepSegments.addAll(sleepSegments);
            }
            CoachLogic.sortSegmentsByDay(this.sleepSegments);
            // Reapplies the current filter even when it is steps or calories, so items are rebuilt
            // from allSegments as well.
            applyFilter(filterIndex);
        } else
        {
            if (filterIndex == 3)
            {
                items.clear();
                emptyStateListener.onEmptyChanged(false);
            }
            notifyDataSetChanged();
        }
    }

    private void bindStepsRow(final ViewHolder viewHolder, final Segment item)
    {
        Logs.e("MyCoachHistory setStepsData= ", item.toString());
        toggleSleepLayout(viewHolder, false);

        StringBuilder sb = new StringBuilder();
        // The step count is cast to int, which drops any fraction. For example, 1234.9 shows as
        // "1234".
        sb.append((int) item.getSteps()).append(SPACE).append(stepsLabel);
        viewHolder.getTextView(R.id.txt_values_1).setText(sb);

        sb = new StringBuilder();
        // Without a current profile, only the unit label is shown in the second field.
        if (Dao.profile().getCurrentProfile() != null)
        {
            int distanceUnit = Dao.settings().getDistanceUnit();
            if (distanceUnit == 6)
            {
                // Under unit setting 6, the distance is scaled to km and converted from unit 5 to
                // 6. For example, 2500 gives 2.5 before conversion, which is then shown with
                // decimals and space grouping.
                double converted = ConverterFactory.getInstance().getConverter("distance")
                                                   .convert(item.getDistance() * M_TO_KM, 5, 6);

                sb.append(DecimalUtils.formatAsDoubleWithSpaceSeparator((float) converted));
            } else
            {
                // Otherwise, the raw distance is truncated to an int and grouped with spaces.
                sb.append(DecimalUtils.formatAsIntWithSpaceSeparator((int) item.getDistance()));
            }
        }
        sb.append(SPACE).append(distanceUnitLabel);
        viewHolder.getTextView(R.id.txt_values_2).setText(sb);
    }

    private void bindCaloriesRow(final ViewHolder viewHolder, final Segment item)
    {
        toggleSleepLayout(viewHolder, false);
        StringBuilder caloriesValueBuilder = new StringBuilder();
        // Calories are rounded to the nearest whole number. For example, 152.5 shows as 153.
        caloriesValueBuilder.append(Math.round(item.getCalories())).append(SPACE).append(caloriesLabel);
        viewHolder.getTextView(R.id.txt_values_1).setText(caloriesValueBuilder);
        // Rows are reused, so the second field is blanked to clear distance text left by an
        // earlier steps binding.
        viewHolder.getTextView(R.id.txt_values_2).setText("");
    }

    private void bindSleepRow(final ViewHolder viewHolder, final Segment item)
    {
        toggleSleepLayout(viewHolder, true);

        HashMap<Integer, Long> sleep = item.getSleepData();

        final TextView textDateSleepStart = viewHolder.getTextView(R.id.txt_values_1);
        if (sleep != null)
        {
            // The first field shows the key-30 value as a duration built from milliseconds.
            textDateSleepStart.setText(DateUtils2.getDurationStringFromMillis(textDateSleepStart.getContext(), sleep.get
                    (30)));
        }
        viewHolder.getTextView(R.id.txt_values_2).setText("");

        if (sleep != null)
        {
            Logs.d("historylist", "sleep= " + sleep.toString() + ",  date=" + item.getDate().toString());
            // The total, awake, deep and light fields show the summed total and keys 5, 30 and 15
            // formatted as hours and minutes.
            viewHolder.getTextView(R.id.txt_total_sleep_value).setText(
                DateUtils2.getDurationHhMmString(viewHolder.getTextView(R.id.txt_total_sleep_value).getContext(),
                                                 getTotalSleepMinutes(item)));
            viewHolder.getTextView(R.id.txt_awake_sleep_value).setText(
                DateUtils2.getDurationHhMmString(viewHolder.getTextView(R.id.txt_awake_sleep_value).getContext(),
                                                 sleep.get(5)));
            viewHolder.getTextView(R.id.txt_deep_sleep_value).setText(
                DateUtils2.getDurationHhMmString(viewHolder.getTextView(R.id.txt_deep_sleep_value).getContext(),
                                                 sleep.get(30)));
            viewHolder.getTextView(R.id.txt_light_sleep_value).setText(
                DateUtils2.getDurationHhMmString(viewHolder.getTextView(R.id.txt_light_sleep_value).getContext(),
                                                 sleep.get(15)));
        }
    }

    /**
     * Adds the values stored under keys 5, 30 and 15, skipping negatives. For example, 20, 90 and
     * -1 give 110.
     */
    private long getTotalSleepMinutes(final Segment item)
    {
        // Accumulated in an int, and each long value is narrowed by the compound assignment.
        int totalSleep = 0;
        if (item.getSleepData().get(5) >= 0)
        {
            totalSleep += item.getSleepData().get(5);
        }
        if (item.getSleepData().get(30) >= 0)
        {
            totalSleep += item.getSleepData().get(30);
        }
        if (item.getSleepData().get(15) >= 0)
        {
            totalSleep += item.getSleepData().get(15);
        }
        return totalSleep;
    }

    private void toggleSleepLayout(final ViewHolder viewHolder, boolean isSleep)
    {
        // Only one of the general and sleep layouts is visible at a time, so recycled rows switch
        // correctly between filters.
        if (!isSleep)
        {
            viewHolder.get(R.id.ll_general).setVisibility(View.VISIBLE);
            viewHolder.get(R.id.rl_sleep).setVisibility(View.GONE);
        } else
        {
            viewHolder.get(R.id.ll_general).setVisibility(View.GONE);
            viewHolder.get(R.id.rl_sleep).setVisibility(View.VISIBLE);
        }
    }

    public void applyFilter(int filterIndex)
    {
        this.filterIndex = filterIndex;
        // Cleared first, so each filter starts from an empty list and rows never mix between
        // filters.
        items.clear();
        switch (this.filterIndex)
        {
            case 0:
                filterBySteps();
                break;
            case 2:
                filterByCalories();
                break;
            case 3:
                filterBySleep();
                break;
            default:
                throw new IllegalArgumentException(filterIndex + " filter index not supported");
        }
        // Receives true when at least one row exists, despite the parameter name.
        emptyStateListener.onEmptyChanged(items.size() > 0);
        notifyDataSetChanged();
    }

    private void filterBySteps()
    {
        // Summed periods keep each day with steps above 0. The DAY period merges matching segments
        // into sessions instead.
        if (dateSwitcherPeriod != DateSwitcherReference.DAY.getId())
        {
            for (Segment segment : allSegments)
            {
                if (segment.getSteps() > 0)
                {
                    items.add(segment);
                }
            }
        } else
        {
            items.addAll(groupSegmentsIntoSessions(allSegments, new SegmentFilter()
            {
                @Override public boolean matches(final Segment segment)
                {
                    return segment.getSteps() > 0;
                }
            }));
        }
    }

    private void filterBySleep()
    {
        if (dateSwitcherPeriod != DateSwitcherReference.DAY.getId())
        {
            // Uses sleepSegments rather than allSegments, keeping only entries that report sleep
            // data.
            for (Segment segment : sleepSegments)
            {
                if (segment.hasSleepData())
                {
                    items.add(segment);
                }
            }
        } else
        {
            items.addAll(groupSegmentsIntoSessions(sleepSegments, new SegmentFilter()
            {
                @Override public boolean matches(final Segment segment)
                {
                    return segment.hasSleepData();
                }
            }));
        }
    }

    private void filterByCalories()
    {
        // Same pattern as the steps filter, with calories above 0 as the test.
        if (dateSwitcherPeriod != DateSwitcherReference.DAY.getId())
        {
            for (Segment segment : allSegments)
            {
                if (segment.getCalories() > 0)
                {
                    items.add(segment);
                }
            }
        } else
        {
            items.addAll(groupSegmentsIntoSessions(allSegments, new SegmentFilter()
            {
                @Override public boolean matches(final Segment segment)
                {
                    return segment.getCalories() > 0;
                }
            }));
        }
    }

    /**
     * Groups the matching segments into sessions of consecutive segments according to their dates
     *
     * @return one merged segment per session, newest first
     */
    private List<Segment> groupSegmentsIntoSessions(final List<Segment> segments, final SegmentFilter filter)
    {
        List<List<Segment>> sessions = new ArrayList<>();

        // Works on a copy, so the removals below leave the caller's list untouched.
        List<Segment> segmentsToSort = new ArrayList<>(segments);

        // Ascending by date, so sessions are built from the oldest segment forward.
        Collections.sort(segmentsToSort, new Comparator<Segment>()
        {
            @Override public int compare(final Segment segment1, final Segment segment2)
            {
                return segment1.getDate().compareTo(segment2.getDate());
            }
        });

        while (!segmentsToSort.isEmpty())
        {
            Segment segment = segmentsToSort.remove(0);
            // Non-matching segments are dropped without closing the current session. Only the time
            // gap decides where a session ends.
            if (filter.matches(segment))
            {

                List<Segment> currentSession;

                if (sessions.isEmpty())
                {
                    currentSession = new ArrayList<Segment>();
                    sessions.add(currentSession);
                    currentSession = sessions.get(sessions.size() - 1);
                } else
                {
                    currentSession = sessions.get(sessions.size() - 1);
                    Segment lastSegment = currentSession.get(currentSession.size() - 1);
                    // The session end is the last segment's start time plus its segment size, in
                    // the same units as getTime().
                    long currentSessionEndTimestamp = lastSegment.getDate().getTime() + lastSegment.getSegmentSize();
                    long newSegmentStartTimestamp = segment.getDate().getTime();
                    // A gap tolerance of 100 applies. For example, if the last segment starts at 0
                    // with size 60000, a start at 60100 joins the session and a start at 60101
                    // opens a new one.
                    if (newSegmentStartTimestamp > currentSessionEndTimestamp + 100)
                    {
                        currentSession = new ArrayList<>();
                        sessions.add(currentSession);
                        currentSession = sessions.get(sessions.size() - 1);
                    }
                }

                currentSession.add(segment);
            }
        }

        List<Segment> segmentSessions = new ArrayList<>();
        for (List<Segment> sessionSegments : sessions)
        {
            Segment firstSegment = sessionSegments.get(0);

            // Each session becomes one Segment built from its first member, with every later
            // member added in date order.
            Segment sessionSegment = new Segment(firstSegment);

            for (int i = 1; i < sessionSegments.size(); ++i)
            {
                Segment segment = sessionSegments.get(i);
                sessionSegment.add(segment);
            }

            segmentSessions.add(sessionSegment);
        }

        Collections.sort(segmentSessions, new Comparator<Segment>()
        {
            @Override public int compare(final Segment segment1, final Segment segment2)
            {
                // Negating the comparison sorts sessions newest first.
                return segment1.getDate().compareTo(segment2.getDate()) * (-1);
            }
        });

        return segmentSessions;
    }

    /**
     * Called from applyFilter with whether rows exist, and with false by setSleepSegments when
     * sleep data is cleared under the sleep filter.
     */
    public interface EmptyStateListener
    {
        void onEmptyChanged(boolean isEmpty);
    }
}
