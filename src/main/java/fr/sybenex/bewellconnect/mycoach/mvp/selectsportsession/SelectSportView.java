/*
 * Callbacks the sport selection screen receives: the loaded list and the picked sport.
 */
package fr.sybenex.bewellconnect.mycoach.mvp.selectsportsession;

import fr.sybenex.bewellconnect.mycoach.data.realtime.SportActivity;

interface SelectSportView {

	void onSportPicked(final SportActivity sport);

	void showSports(SportActivity[] sports);
}
