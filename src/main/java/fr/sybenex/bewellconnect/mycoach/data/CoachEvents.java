/*
 * Groups the event types the coach screens use for data requests: markers for a request starting
 * and ending, graph and list results built on the shared Events base classes, and a tagged list
 * request. The private constructor keeps the holder itself from being created.
 */
package fr.sybenex.bewellconnect.mycoach.data;

import fr.sybenex.bewellconnect.zbase.data.Events;

import java.util.Date;

public class CoachEvents {

    private CoachEvents() {}

    public static class RequestStartedEvent {}

    public static class RequestEndedEvent {}

    public static class GraphUpdateEvent extends Events.GraphUpdateEvent {

        public GraphUpdateEvent(boolean success, Events.RequestEvent request, Object responseData) {
            super(success, request, responseData);
        }
    }

    public static class ListUpdate<T> extends Events.ListUpdateEvent<T> {

        public Date date;

        public ListUpdate(boolean success, Events.RequestEvent request, T responseData) {
            super(success, request, responseData);
        }

        /**
         * Adds the date the list refers to; the three-argument constructor leaves date null.
         */
        public ListUpdate(boolean success, Events.RequestEvent request, T responseData, Date date) {
            super(success, request, responseData);
            this.date = date;
        }
    }

    public static class ListRequest extends Events.RequestEvent {

        /**
         * True when only stored data should be used; the tag-only constructor passes false.
         */
        public final boolean takeDataOnlyFromDb;

        public ListRequest(String tag) {
            this(tag, false);
        }

        public ListRequest(String tag, boolean takeDataOnlyFromDb) {
            super(tag);
            this.takeDataOnlyFromDb = takeDataOnlyFromDb;
        }
    }
}
