/*
 * Loads the default temperature goals and hands them to the view. load wraps the callback-based
 * Dao.termo().getDefaultGoals in a Single subscribed on the io scheduler. The result goes through
 * GoalMapper.convert and reaches showGoals on the main thread, and a failure reaches showError.
 * dispose cancels any pending load.
 */
package fr.sybenex.bewellconnect.mythermo.info;

import fr.sybenex.bewellconnect.goals.GoalMapper;
import fr.sybenex.bewellconnect.profile.data.holders.Goal;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class DefaultThermoInfoPresenter implements ThermoInfoPresenter {
	/**
	 * Holds the current load; null when nothing is pending or after dispose.
	 */
	private Disposable disposable;
	private ThermoInfoView view;

	DefaultThermoInfoPresenter(ThermoInfoView view) {
		this.view = view;
	}

	@Override
	public void dispose() {
		if (disposable != null) {
			disposable.dispose();
			disposable = null;
		}
	}

	@Override
	public void load() {
		// Cancels any earlier load first, so two results cannot both reach the view.
		dispose();
		disposable = Single.create(new SingleOnSubscribe<Goal>() {
			@Override
			public void subscribe(final SingleEmitter<Goal> emitter) {
				Dao.termo().getDefaultGoals(new DataOperationListener<Goal, Exception>() {
					@Override
					public void onDataSuccess(Goal data) {
						// A callback that arrives after dispose is dropped rather than emitted.
						if (!emitter.isDisposed()) {
							emitter.onSuccess(data);
						}
					}

					@Override
					public void onDataError(Exception data) {
						if (!emitter.isDisposed()) {
							emitter.onError(data);
						}
					}
				});
			}
		})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
						goal -> view.showGoals(GoalMapper.convert(goal)),
						error -> view.showError()
				);
	}
}
