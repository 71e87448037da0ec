/*
 * Contract the info screen uses to make its presenter load goals and to release that work.
 */
package fr.sybenex.bewellconnect.mytensio.info;

interface InfoPresenter {
    void dispose();

    void load();
}
