/*
 * Callbacks through which the presenter delivers summary data or reports a failed load.
 */
package fr.sybenex.bewellconnect.mynutriscale.summary;

interface SummaryView {

    void onDataReceived(MyNutriscaleSummaryInfoView view);

    void onError();
}
