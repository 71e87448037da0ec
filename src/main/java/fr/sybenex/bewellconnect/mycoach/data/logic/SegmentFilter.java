/*
 * Selects segments that fall in the half-open range from inclusive to to exclusive and not after
 * the current time, returning a new list and leaving the input unchanged.
 */
package fr.sybenex.bewellconnect.mycoach.data.logic;

import fr.sybenex.bewellconnect.mycoach.data.holders.Segment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public interface SegmentFilter {

    /**
     * Keeps segments with a nonzero step count; a segment starting exactly at to is dropped, one
     * starting at from is kept.
     */
    SegmentFilter DEFAULT = new SegmentFilter() {
        @Override
        public List<Segment> filterSegments(List<Segment> segments, Date from, Date to) {
            List<Segment> list = new ArrayList<>(segments.size());
            long min = from.getTime();
            long max = to.getTime();
            // now is read once per call, so every segment is checked against the same instant.
            long now = new Date().getTime();
            for (Segment s : segments) {
                if (s.getSteps() == 0){
                    continue;
                }
                long date = s.getDate().getTime();
                if (date > now || date < min || date >= max) {
                    continue;
                }

                list.add(s);
            }
            return list;
        }
    };
    /**
     * Keeps segments with at least one sleep quality value, using the same window as DEFAULT; step
     * count is ignored.
     */
    SegmentFilter SLEEP = new SegmentFilter() {
        @Override
        public List<Segment> filterSegments(List<Segment> segments, Date from, Date to) {
            List<Segment> list = new ArrayList<>(segments.size());
            long min = from.getTime();
            long max = to.getTime();
            long now = new Date().getTime();
            for (Segment s : segments) {
                if (s.getSleepQuality() == null || s.getSleepQuality().length == 0) {
                    continue;
                }
                long date = s.getDate().getTime();
                if (date <= now && date >= min && date < max) {
                    list.add(s);
                }
            }
            return list;
        }
    };

    List<Segment> filterSegments(List<Segment> segments, Date from, Date to);
}
