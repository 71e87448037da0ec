/*
 * Holds one sport session: its chronometer, calorie calculator, data to post, display arguments
 * and a state of idle, started or paused. startNewSession sets the sport and calculator,
 * startSession and pauseSession move the state and chronometer, and saveSession fills in duration
 * and calories before handing the data to the saver. autoSave caches a snapshot of all of it, and
 * restoreSession puts such a snapshot back in place. The calculator is set only by startNewSession
 * or a restore, so calorie and save calls need one of those first.
 */
package fr.sybenex.bewellconnect.mycoach.mvp.sportsesssion;

import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.mycoach.data.holders.BurnedCalories;
import fr.sybenex.bewellconnect.mycoach.data.holders.SportSessionData;
import fr.sybenex.bewellconnect.mycoach.data.realtime.IntensityValues;
import fr.sybenex.bewellconnect.mycoach.mvp.sportsesssion.data.AutoSaveSportSession;
import fr.sybenex.bewellconnect.mycoach.mvp.sportsesssion.data.ChronometerMillis;
import fr.sybenex.bewellconnect.mycoach.mvp.sportsesssion.data.KcalCalculator;
import fr.sybenex.bewellconnect.mycoach.mvp.sportsesssion.data.SessionCache;
import fr.sybenex.bewellconnect.mycoach.mvp.sportsesssion.data.SessionUiArgs;

import java.util.Date;

class SessionController {

	public static int CHRONOMETER_STATE_IDLE = 0;
	public static int CHRONOMETER_STATE_STARTED = 1;
	public static int CHRONOMETER_STATE_PAUSED = 2;
	private ChronometerMillis chronometer;
	private KcalCalculator calculator;
	private SportSessionSaver storage;
	private SportSessionData sessionData;
	private SessionUiArgs sessionUiArgs;
	private String sessionKey;

	/**
	 * Defaults to 0, so a new controller starts idle.
	 */
	private int state;

	public SessionController() {
		chronometer = new ChronometerMillis();
		sessionData = new SportSessionData();
		calculator = null;
		storage = new SportSessionSaver();
	}

	public void attachView(SessionView view) {
	}

	/**
	 * With no saved session the constructor's defaults stay, including the idle state.
	 */
	public void restoreSession(String sessionKey) {
		AutoSaveSportSession autoSaveSportSessionData = storage.loadSession(sessionKey);
		if (autoSaveSportSessionData != null) {
			this.chronometer = autoSaveSportSessionData.getChronometerMillis();
			this.calculator = autoSaveSportSessionData.getCalculator();
			this.sessionKey = autoSaveSportSessionData.getProfileId();
			this.state = autoSaveSportSessionData.getState();
			this.sessionUiArgs = autoSaveSportSessionData.getUiArgs();
			this.sessionData = autoSaveSportSessionData.getPostObject();
		}
	}

	public void saveSession(final SaveCallback callback) {
		// Duration is stored as int milliseconds, which holds up to about 24 days.
		sessionData.setDuration((int) chronometer.getElapsedMillis());
		sessionData.getBurnedCalories().setValue(calculator.getKcal(chronometer.getElapsedMillis()));
		sessionData.getBurnedCalories().setUnits("Kcal");
		storage.saveSession(sessionData, new SaveCallback() {
			@Override
			public void onSuccess() {
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onFailure() {
				if (callback != null) {
					callback.onFailure();
				}
			}
		});
	}

	public void autoSave() {
		// Idle sessions are never cached, so a sport picked but never started is not kept.
		if (getState() != CHRONOMETER_STATE_IDLE) {
			AutoSaveSportSession sportSessionData = new AutoSaveSportSession();
			calculator.getCalories(chronometer.getElapsedMillis());
			sportSessionData.setCalculator(this.calculator);
			sportSessionData.setChronometerMillis(this.chronometer);
			sportSessionData.setProfileId(this.sessionKey);
			// The snapshot records when it was taken.
			sportSessionData.setSavedAt(System.currentTimeMillis());
			sportSessionData.setState(this.state);
			sportSessionData.setUiArgs(sessionUiArgs);
			sportSessionData.setPostObject(sessionData);
			storage.cacheSession(sportSessionData);
		}
	}

	public void startNewSession(String code, String intensity, SessionUiArgs ui, String sessionKey, int userWeight, IntensityValues intensityValues) {
		sessionData.setType(code);
		sessionData.setIntensity(intensity);
		sessionData.setBurnedCalories(new BurnedCalories());
		// -1.0 marks the calories as not yet computed; saveSession overwrites it.
		sessionData.getBurnedCalories().setValue(-1.0);
		sessionData.getBurnedCalories().setUnits("Kcal");
		calculator = new KcalCalculator(userWeight, intensityValues);
		// A new sport leaves the session idle, so the next startSession stamps its issue date.
		state = CHRONOMETER_STATE_IDLE;
		this.sessionKey = sessionKey;
		this.sessionUiArgs = ui;
	}

	public SessionUiArgs getSessionInfo() {
		return sessionUiArgs;
	}

	public int getState() {
		return state;
	}

	public String getKcalText() {
		return String.valueOf(calculator.getCalories(chronometer.getElapsedMillis()));
	}

	public String getElapsedText() {
		return chronometer.formatElapsed();
	}

	public void pauseSession() {
		state = CHRONOMETER_STATE_PAUSED;
		chronometer.pause();
	}

	/**
	 * The chronometer and data are replaced, while the calculator and UI args are kept until the
	 * next startNewSession.
	 */
	public void resetSession() {
		SessionCache.getINSTANCE().removeSession(sessionKey);
		state = CHRONOMETER_STATE_IDLE;
		chronometer = new ChronometerMillis();
		sessionData = new SportSessionData();
	}

	public void startSession() {
		// Only the first start stamps the issue date; resuming from paused keeps the original.
		if (state == CHRONOMETER_STATE_IDLE) {
			sessionData.setIssued(DateUtils2.formatDate(new Date()));
		}
		state = CHRONOMETER_STATE_STARTED;
		chronometer.resume();
	}
}
