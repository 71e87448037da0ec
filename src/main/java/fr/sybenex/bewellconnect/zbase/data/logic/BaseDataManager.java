/*
 * Base class for data managers that share the event bus from BusProvider. sendRequest records the
 * request and hands it to executeRequest, which is empty here, so subclasses do the work and call
 * onRequestStarted, onRequestEnded and setLastResponse. getLastListUpdateEvent then pairs the
 * stored request with the stored response.
 */
package fr.sybenex.bewellconnect.zbase.data.logic;

import com.squareup.otto.Bus;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.zbase.data.Events;

public abstract class BaseDataManager<T> {

	public enum RequestProgressEvent {
		STARTED, ENDED
	}

	private T lastResponse;
	private Bus bus;

	/**
	 * Holds the request from the latest sendRequest call and stays null until the first one.
	 */
	private Events.RequestEvent requestEvent;

	protected BaseDataManager() {
		bus = BusProvider.getBus();
	}

	protected void executeRequest(Events.RequestEvent requestEvent) {
	}

	public Events.ListUpdateEvent getLastListUpdateEvent() {
		// A new event is built on each call, carrying null fields until a request and a response
		// have been stored.
		return new Events.ListUpdateEvent<>(false, requestEvent, lastResponse);
	}

	public T getLastResponse() {
		return lastResponse;
	}

	protected void onRequestEnded() {
		bus.post(RequestProgressEvent.ENDED);
	}

	protected void onRequestStarted() {
		bus.post(RequestProgressEvent.STARTED);
	}

	public void post(Object event) {
		// Null events are dropped silently instead of being passed to the bus.
		if (event == null || bus == null) {
			return;
		}

		bus.post(event);
	}

	public void register(Object listener) {
		this.bus.register(listener);
	}

	public void sendRequest(Events.RequestEvent requestEvent) {
		this.requestEvent = requestEvent;
		executeRequest(requestEvent);
	}

	protected void setLastResponse(T lastResponse) {
		this.lastResponse = lastResponse;
	}

	public void unregister(Object listener) {
		// Otto throws IllegalArgumentException for a listener that is not registered, so a second
		// unregister is logged rather than crashing.
		try {
			this.bus.unregister(listener);
		} catch (IllegalArgumentException exception) {
			Logs.e(exception);
		}
	}
}
