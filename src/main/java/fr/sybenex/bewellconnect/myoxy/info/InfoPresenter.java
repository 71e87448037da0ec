/*
 * Contract for an info screen's presenter: fetch goal thresholds, or cancel that fetch.
 */
package fr.sybenex.bewellconnect.myoxy.info;

interface InfoPresenter {

    void loadGoals();

    void cancelRequests();
}
