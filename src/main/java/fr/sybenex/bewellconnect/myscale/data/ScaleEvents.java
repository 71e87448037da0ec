/*
 * Event types that carry scale list and graph requests and their results between components. Three
 * of them are thin subclasses of the shared Events base types that only forward their constructor
 * arguments. GraphUpdate is a plain holder with public fields for a force-update flag, the
 * originating request, and data plus optional details of the same type.
 */
package fr.sybenex.bewellconnect.myscale.data;

import fr.sybenex.bewellconnect.zbase.data.Events;

/*
<pre>
    Scale Events
    ListRequest
    ListUpdate
    GraphUpdate
</pre>
*/
public class ScaleEvents {

    public static class ListRequest extends Events.RequestEvent {
        public ListRequest(String tag) {
            super(tag);
        }
    }

    public static class ListUpdate<T> extends Events.ListUpdateEvent<T> {
        public ListUpdate(boolean success, Events.RequestEvent requestEvent, T data) {
            super(success, requestEvent, data);
        }
    }

    public static class GraphUpdateEvent extends Events.GraphUpdateEvent {
        public GraphUpdateEvent(boolean success, Events.RequestEvent requestEvent, Object data) {
            super(success, requestEvent, data);
        }
    }

    /**
     * Has no base type. Its fields are public and mutable, and any constructor argument that is
     * not given stays null.
     */
    public static class GraphUpdate<T> {
        public boolean forceUpdate;
        public Events.RequestEvent requestEvent;
        public T data;
        public T details;

        /**
         * Only sets forceUpdate. requestEvent, data and details are left null.
         */
        public GraphUpdate( boolean forceUpdate ) {
            this.forceUpdate = forceUpdate;
        }

        /**
         * details is left null. Use the four-argument form to fill it.
         */
        public GraphUpdate( boolean forceUpdate, Events.RequestEvent requestEvent, T data ){
            this.forceUpdate = forceUpdate;
            this.requestEvent = requestEvent;
            this.data = data;
        }

        public GraphUpdate( boolean forceUpdate, Events.RequestEvent requestEvent, T data, T details ){
            this.forceUpdate = forceUpdate;
            this.requestEvent = requestEvent;
            this.data = data;
            this.details = details;
        }

    }

}
