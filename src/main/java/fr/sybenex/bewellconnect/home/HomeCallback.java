package fr.sybenex.bewellconnect.home;

/**
 * Talk to the view
 */
interface HomeCallback {
    /**
     * Let the view set up the update required dialog in the same style as any other dialogs of the app
     */
    void showUpdateRequiredDialog();

    /**
     * Let the view decide what UI to render for an exception
     * @param thrown - Describes a data or network error
     */
    void handleError(Throwable thrown);
}
