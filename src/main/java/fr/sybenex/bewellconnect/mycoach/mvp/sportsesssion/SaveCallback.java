/*
 * Reports whether an asynchronous session save succeeded or failed.
 */
package fr.sybenex.bewellconnect.mycoach.mvp.sportsesssion;

interface SaveCallback {

	void onSuccess();

	void onFailure();
}
