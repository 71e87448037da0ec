/*
 * Presenter contract: load fetches the goals, and dispose cancels the fetch.
 */
package fr.sybenex.bewellconnect.mythermo.info;

interface ThermoInfoPresenter {
	void dispose();

	void load();
}
