/*
 * Callback base with empty success and error handlers, so subclasses override only the ones they
 * need.
 */
package fr.sybenex.bewellconnect.zbase.data;

public abstract class DataOperationListener<T, E> {
	public void onDataError(E error) {
	}

	public void onDataSuccess(T result) {
	}
}
