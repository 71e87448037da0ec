/*
 * Loads the sport list using the view as the Android context, keeps it and passes it straight to
 * the view; the view must also be a Context or the cast throws.
 */
package fr.sybenex.bewellconnect.mycoach.mvp.selectsportsession;

import android.content.Context;

import fr.sybenex.bewellconnect.mycoach.data.logic.Activities;
import fr.sybenex.bewellconnect.mycoach.data.realtime.SportActivity;

public class SportActivityPresenter {

	private SelectSportView view;
	private SportActivity[] sports;

	public SportActivityPresenter(SelectSportView view) {
		this.view = view;
	}

	public void loadSports() {
		sports = Activities.loadSportActivities((Context) view);
		view.showSports(sports);
	}
}
