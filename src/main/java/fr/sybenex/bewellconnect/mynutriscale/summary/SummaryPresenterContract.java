/*
 * Presenter side of the summary screen; getData starts a fresh load.
 */
package fr.sybenex.bewellconnect.mynutriscale.summary;

interface SummaryPresenterContract {

    void getData();
}
