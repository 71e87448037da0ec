/*
 * Reads and writes the current profile's daily coach activity (DayInfo records) through the
 * inherited DayInfoDao, and exchanges coach data with the server through Volley GsonRequests
 * queued on the inherited service. For a date range, getData or getCurrentDayData fetches the
 * dashboard item, saveServerData merges each returned day into the stored one, and getDataFromDB
 * then reads merged segments on threadPool and posts them to the listener through uiHandler. A
 * network connection error falls back to the stored data, and any other error goes to the
 * listener. The class also keeps the paired pedometer and its last sync in the local key-value
 * store, plus the last synced day, heart-rate data and the pulse mode setting.
 */
package fr.sybenex.bewellconnect.mycoach.data.dao;

import android.content.Context;

import com.android.volleyV2.GsonRequest;
import com.android.volleyV2.PreProcessCallback;
import com.android.volleyV2.Request;
import com.android.volleyV2.Response;
import com.android.volleyV2.VolleyError;
import com.android.volleyV2.toolbox.Volley;
import com.google.gson.Gson;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.dashboard.clean.DashboardMeasurementCleaner;
import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;
import fr.sybenex.bewellconnect.profile.operator.ProfileDataOperator;
import fr.sybenex.bewellconnect.mycoach.data.DayHRData;
import fr.sybenex.bewellconnect.mycoach.data.exceptions.ManualDataExistException;
import fr.sybenex.bewellconnect.mycoach.data.holders.CoachMeasurement;
import fr.sybenex.bewellconnect.mycoach.data.holders.DayInfo;
import fr.sybenex.bewellconnect.mycoach.data.holders.Duration;
import fr.sybenex.bewellconnect.mycoach.data.holders.Segment;
import fr.sybenex.bewellconnect.mycoach.data.holders.SportSessionData;
import fr.sybenex.bewellconnect.mycoach.data.holders.SyncFlag;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.dao.DaoFactory;
import fr.sybenex.bewellconnect.zbase.dao.LocalDao;
import fr.sybenex.bewellconnect.zbase.dao.DayInfoDao;
import fr.sybenex.bewellconnect.zbase.data.BaseDaoOperator;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.network.API;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFHRMode;

public class CoachDaoOperator extends BaseDaoOperator<DayInfoDao> {

    /**
     * Result channel for the asynchronous getDayHRData, called on the UI thread; onSucces is
     * spelled as declared and implementers must match it.
     */
    public interface Callback<T> {
        void onSucces(T result);
        void onFail(Exception exception);
    }

	public static final int IDX_COACH_NAME = 0;
	public static final int IDX_COACH_MAC = 1;

	private static final String LAST_PEDOMETER_SYNCED_DAY = "last_synced_day";
	public static final String MYCOACH_SUMMARY_GET_CURRENT_DAY = "MYCOACH_SUMMARY_GET_CURRENT_DAY";
	public static final String MYCOACH_HISTORY_GET_DATE_RANGE = "MYCOACH_HISTORY_GET_DATE_RANGE";
	private static final String OTHER_DATA_KEY = "otherdata";
	private final String TAG = CoachDaoOperator.class.getSimpleName();

	SimpleDateFormat dbKeyDateFormat = new SimpleDateFormat("yyyy:MM:dd");

	public CoachDaoOperator(Context context, ExecutorService service) {
		super(context, DaoFactory.getFactory().getDayInfoDao(), service);
	}

	/**
	 * Writes each session to the "realtime" log tag, between a header line and a footer line; the
	 * array overload below does the same for server replies.
	 */
	private void showRealtimeData(String message, List<SportSessionData> data) {
		Logs.d("realtime", message + "=====");
		for (SportSessionData s : data) {
			Logs.d("realtime", s.toString());
		}
		Logs.d("realtime", "=====");
	}

	private void showRealtimeData(String message, SportSessionData[] data) {
		Logs.d("realtime", message + "=====");
		for (SportSessionData s : data) {
			Logs.d("realtime", s.toString());
		}
		Logs.d("realtime", "=====");
	}

	/**
	 * Only reads the stored day for the current profile, so the check works through exceptions
	 * alone: ManualDataExistException reaches the caller unchanged, and any other exception is
	 * wrapped in a RuntimeException.
	 */
	public void checkSaveData(List<Segment> segments, Date date) {
		try {
			dao.getDayInfo(getCurrentProfileId(), date);
		} catch (ManualDataExistException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Deletes by the day's own profile id, unlike deleteData, which uses the current profile.
	 */
	public void delete(DayInfo day) {
		this.dao.deleteDay(day.getProfileId(), day.getDate());
	}

	public void deleteData(Date date) {
		dao.deleteDay(getCurrentProfileId(), date);
	}

	public List<DayInfo> getAllMeasurementsFromDB() {
		return dao.getAll();
	}

	/**
	 * Covers only today, from the start to the end of the current day; unlike getData it neither
	 * removes duplicates nor cancels an earlier request with the same tag.
	 */
	public void getCurrentDayData(final DataOperationListener<List<Segment>, Exception> listener) {
		Date date = new Date();
		final Date startDate = DateUtils2.getStartOfCurrentDay(date);
		final Date endDate = DateUtils2.getEndOfDate(date);
		final String url = API.DASHBOARD_ITEM.buildUrl(formatDate(startDate), formatDate(endDate), Dao.profile().getCurrentProfile().getId(), Module.COACH.itemName, null, null);

		GsonRequest request = new GsonRequest<>(url, Request.Method.GET, DashboardResponseItem[].class, new Response.Listener<DashboardResponseItem[]>() {
			@Override
			public void onResponse(DashboardResponseItem[] dashboardResponseItems) {
				if (dashboardResponseItems != null && dashboardResponseItems.length > 0) {
					DashboardResponseItem responseItem = DashboardResponseItem.getDashboardResponseItem(dashboardResponseItems, Module.COACH);
					saveServerData(responseItem);
				}
				// Runs even when the reply is null or empty, so the listener always gets the
				// stored data, which now includes anything just merged.
				getDataFromDB(startDate, endDate, listener);
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logs.e(error);
				// A connection failure still serves the locally stored days; only other errors
				// reach onDataError.
				if (Volley.isNetworkConnectionException(error)) {
					getDataFromDB(startDate, endDate, listener);
				} else
					listener.onDataError(error);
			}

		});
		request.setTag(MYCOACH_SUMMARY_GET_CURRENT_DAY);
		service.addRequest(request, new PreProcessCallback[0]);
	}

    public DayInfo getData(Date date) {
        return dao.getDayInfo(getCurrentProfileId(), date);
    }

	public void getData(final Date startDate,
			final Date endDate, final DataOperationListener<List<Segment>, Exception> listener) {

        // Without a current profile it returns without calling the listener at all.
        if(Dao.profile() == null || Dao.profile().getCurrentProfile() == null)
            return;

		final String url = API.DASHBOARD_ITEM.buildUrl(formatDate(startDate),
				formatDate(endDate), Dao.profile().getCurrentProfile().getId(), Module.COACH.itemName, null, null);

		GsonRequest request = new GsonRequest<>(url, Request.Method.GET,
				DashboardResponseItem[].class,
				new Response.Listener<DashboardResponseItem[]>() {
					@Override
					public void onResponse(
							DashboardResponseItem[] dashboardResponseItems) {
						if (dashboardResponseItems != null
								&& dashboardResponseItems.length > 0) {
							DashboardResponseItem responseItem = DashboardResponseItem
									.getDashboardResponseItem(
											dashboardResponseItems,
											Module.COACH);
							// Duplicate measurements are removed before merging, so repeated
							// entries are not added to the stored days.
							new DashboardMeasurementCleaner().cleanDuplicates(responseItem);
							saveServerData(responseItem);
						}
						getDataFromDB(startDate, endDate, listener);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logs.e(error);
						if (Volley.isNetworkConnectionException(error)) {
							getDataFromDB(startDate, endDate, listener);
						} else
							listener.onDataError(error);
					}
				});
		request.setTag(MYCOACH_HISTORY_GET_DATE_RANGE);
		// The tag is set before the cancel, and this request is queued only after it, so a newer
		// range request drops any pending older one and only the latest range answers.
		service.cancelRequestsByTag(MYCOACH_HISTORY_GET_DATE_RANGE);
		service.addRequest(request, new PreProcessCallback[0]);
	}

	/**
	 * Synchronous variant: flattens each stored day's measurements into one new response item,
	 * which holds an empty list when no day matches.
	 */
	public DashboardResponseItem getDataFromDB(Date from, Date to) {
		DashboardResponseItem response = new DashboardResponseItem();
		List<Measurements> measurements = new ArrayList<>();
		response.setMeasurements(measurements);
		List<DayInfo> info = dao.getDayInfos(getCurrentProfileId(), from, to);
		for (DayInfo data : info) {
			measurements.addAll(data.toMeasurementsList());
		}
		return response;
	}

	/**
	 * Loads segments from the database and delivers them to the listener on the UI thread.
	 */
	public void getDataFromDB(final Date from, final Date to,
			final DataOperationListener<List<Segment>, Exception> listener) {
		Logs.d("##", "getDataFromDB from: " + from + "-" + to);
		// Changes the caller's Date in place, moving the end back one millisecond so it becomes
		// exclusive: an end at midnight now stops at 23:59:59.999 of the previous day.
		to.setTime(to.getTime() - 1); //"to" means the last day for which the data will be retrieved but not including
		threadPool.execute(new Runnable() {

			@Override
			public void run() {
				final List<Segment> data = getSegmentsFromDB(from, to);
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						if (data != null) {
							listener.onDataSuccess(data);
						} else {
							listener.onDataError(new Exception(
									"Error occured while geting data from database"));
						}
					}
				});
			}

		});
	}

	public DayHRData getDayHRData(Date date) {
		return dao.getHeartRate(Dao.profile().getCurrentProfile().getId(), date);
	}

	/**
	 * Reads on threadPool and calls back on uiHandler; a null result from the DAO becomes onFail.
	 */
	public void getDayHRData(final Date date, final Callback<DayHRData> callback) {
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				final DayHRData dayHRData = dao.getHeartRate(Dao.profile().getCurrentProfile().getId(), date);
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						if (dayHRData != null) {
							callback.onSucces(dayHRData);
						} else {
							callback.onFail(new Exception(
									"Error occured while geting data from database"));
						}
					}
				});
			}
		});
	}

	/**
	 * Returns null both when there is no current profile and when the DAO throws, so callers must
	 * check for null apart from an empty list.
	 */
	public List<DayHRData> getDayHRDataToSync() {
		if(Dao.profile().getCurrentProfile() == null)
			return null;

		try {
			return dao.getHeartRates(Dao.profile().getCurrentProfile().getId());
		} catch (Exception e) {
			Logs.e(e);
			return null;
		}
	}


	public Date getLastSyncedDay() {
		return dao.getLastSync(getCurrentProfileId());
	}

	public boolean getNotificationStatus(String profileId) {
		return dao.hasData(profileId);
	}


	/**
	 * The stored value has the form pedometer + "__" + lastSynced (see savePedometer), so index 0
	 * holds the pedometer and index 1 holds the sync value; a missing or empty value gives null.
	 */
	public String[] getPedometer() {
		String key = Dao.profile().getCurrentProfile().getId() + ".LAST_PEDOMETER";
		String value = Dao.localDao().load(key, "");
		if (value == null || value.equals("")) {
			return null;
		} else {
			return value.split("__");
		}
	}


	/**
	 * A count of -1 means no stored setting and yields null; any other count is narrowed to a byte
	 * and mapped by modeOf, the reverse of savePulseModeSetting.
	 */
	public PedometerVFHRMode getPulseModeSetting() {
		int count = dao.countDays(Dao.profile().getCurrentProfile().getId());
		if (count == -1) {
			return null;
		}
		return PedometerVFHRMode.modeOf((byte) count);
	}

	/**
	 * Returns an empty list, not null, when there is no current profile or no stored day in the
	 * range.
	 */
	public List<Segment> getSegmentsFromDB(Date from, Date to) {
		List<Segment> data = new ArrayList<>();
		if (Dao.profile().getCurrentProfile() != null) {
			for (DayInfo day : dao.getDayInfos(getCurrentProfileId(), from, to)) {
				data.addAll(day.mergedSegments());
			}
		}
		return data;
	}

	/**
	 * The caller supplies the tag, so it can cancel this request; the listener receives the server
	 * array without local saving.
	 */
	public void getSportSessionActivity(String mac, Date startDate, Date endDate, String tag, final DataOperationListener<SportSessionData[],Exception> listener) {
		GsonRequest.GsonRequestBuilder builder = new GsonRequest.GsonRequestBuilder<SportSessionData[]>(
				API.GET_SPORT_ACTIVITY.buildUrl(mac, DateUtils2.formatDate(startDate), DateUtils2.formatDate(endDate)), API.GET_SPORT_ACTIVITY.method);
		builder.setListener(new Response.Listener<SportSessionData[]>() {
			@Override
			public void onResponse(SportSessionData[] response) {
				listener.onDataSuccess(response);
			}

		});

		builder.setErrorListener(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onDataError(error);
			}

		});

		builder.setClass(SportSessionData[].class);
		builder.setTag(tag);
		service.addRequest(builder.build(), new PreProcessCallback[0]);
	}

	public void removePedometer() {
		String key = Dao.profile().getCurrentProfile().getId() + ".LAST_PEDOMETER";
		Dao.localDao().save(key, "", LocalDao.StorageType.Sp);
	}

	/**
	 * Splits the session into segments from startDate over the length given by the duration.
	 * Segments that getNextDaySegmentsAndRemove takes out are saved under startDate plus one
	 * calendar day, first; the rest are saved under startDate and returned. Only one following day
	 * is handled.
	 */
	public List<Segment> saveData(int intensity, int sportType, float kcals,
			Duration duration, Date startDate, SyncFlag synced) {
		long time = duration.getDelta(startDate);
		List<Segment> segments = Segment.split(startDate.getTime(), time,
				intensity, kcals, sportType, synced);
		List<Segment> days = Segment.getNextDaySegmentsAndRemove(segments,
				startDate.getTime());
		Calendar cal = Calendar.getInstance();
		cal.setTime(startDate);
		if (days.size() > 0) {
			cal.add(Calendar.DATE, 1);
			saveData(days, cal.getTime());
		}
		saveData(segments, startDate);
		return segments;
	}

	/**
	 * Merges the incoming day into the stored record for the same profile and date, or saves it as
	 * it is when none exists.
	 */
	public void saveData(DayInfo day) {
		DayInfo clone = dao.getDayInfo(day.getProfileId(), day.getDate());
		if(clone != null) {
			clone.merge(day);
			day = clone;
		}
		dao.saveDayInfo(day);
	}

	/**
	 * Starts a new DayInfo for the current profile when the date has no record.
	 * ManualDataExistException propagates, while other failures are only logged, so the caller
	 * sees no error.
	 */
	public void saveData(List<Segment> segments, Date date) {
		try {
			DayInfo clone = dao.getDayInfo(getCurrentProfileId(), date);
			if(clone == null) {
				clone = new DayInfo(date);
                clone.setProfileId(getCurrentProfileId());
            }
            for (Segment segment : segments) {
                clone.addPedometerSegment(segment);
            }

            dao.saveDayInfo(clone);
            
		} catch (ManualDataExistException e) {
			throw e;
		} catch (Exception e) {
			Logs.e(e);
		}
	}

    /**
     * Used for data coming from server
     */
    public void saveDataFromServer(DayInfo day) {
        DayInfo clone = dao.getDayInfo(day.getProfileId(), day.getDate());
        if(clone != null) {
            clone.merge(day);
            day = clone;
        }
        dao.saveDayInfo(day);
    }

    public void saveDataWithoutMerge(DayInfo day) {
		dao.saveDayInfo(day);
	}

	public void saveDayHRData(Date date, DayHRData data) {
		dao.saveHeartRate(Dao.profile().getCurrentProfile().getId(), data);
	}


	/**
	 * The stored day only moves forward: a future date, or one not later than the stored day, is
	 * ignored. For example, with Tuesday stored, passing Monday leaves Tuesday. DAO errors are
	 * logged and dropped.
	 */
	public void saveLastSyncedDay(Date last) {
        Date now = new Date();
        if(last.getTime() > now.getTime())
            return;
        
		String profileId = getCurrentProfileId();
		Date currentSyncedDay = null;
		try {
			currentSyncedDay = dao.getLastSync(profileId);
            if (currentSyncedDay != null) {
                if(last.getTime() <= currentSyncedDay.getTime())
                    return;
            }

            dao.setLastSync(profileId, last);

        } catch (Exception e) {
            Logs.e(e);
        }
	}

	
	/**
	 * Saved to shared preferences under "<profileId>.LAST_PEDOMETER" in the two-part form that
	 * getPedometer splits.
	 */
	public void savePedometer(String pedometer, String lastSynced) {
		Logs.d(TAG, "savePedometer() " + pedometer + "__" + lastSynced);
		String key = Dao.profile().getCurrentProfile().getId() + ".LAST_PEDOMETER";
		Dao.localDao().save(key, pedometer + "__" + lastSynced, LocalDao.StorageType.Sp);
	}

    /**
     * Synchronously saves days on database
     */
	public void savePedometerData(String mac, DayInfo day) {
		Logs.d(DayInfo.TAG, mac + " savePedometerData() " + day.getDate());
		
		if(!day.getPedometerData().isEmpty()) {
			String profileId = Dao.profile().getCurrentProfile().getId();
            day.setProfileId(profileId);

			DayInfo clone = dao.getDayInfo(profileId, day.getDate());
			if(clone != null) {
				clone.merge(day);
				dao.saveDayInfo(clone);
			} else {
                for (Long time : day.getPedometerData().keySet()) {
                    Segment s = day.getPedometerData().get(time);
                    Logs.d(DayInfo.TAG, "!! save() " + s);
                }
                day.setProfileId(profileId);
				dao.saveDayInfo(day);
			}
		}

        saveLastSyncedDay(day.getDate());
        Logs.d("database", "saved: "+ DateUtils2.formatDate(day.getDate()));
	}

    @Deprecated
    public void savePedometerDataAsync(final DayInfo day) {
        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                savePedometerData("", day);
            }
        });
    }

    public void savePedometerDataSync(String mac, DayInfo day) {
        savePedometerData(mac, day);
    }
	public void savePulseModeSetting(PedometerVFHRMode mode) {
		if(mode != null) {
			dao.saveCount(Dao.profile().getCurrentProfile().getId(), mode.getValue());
		}
	}

	/**
	 * Posts the sessions as a JSON array and returns a random UUID tag, which lets the caller
	 * cancel exactly this request.
	 */
	public String saveRealTimeActivity(String mac, List<SportSessionData> sportSessionData,
			final DataOperationListener<SportSessionData[],Exception> listener) {
		showRealtimeData("sending", sportSessionData);

		String postData = new Gson().toJson(sportSessionData);
		GsonRequest.GsonRequestBuilder builder = new GsonRequest.GsonRequestBuilder<SportSessionData[]>(
				API.SPORT_ACTIVITY_POST.buildUrl(mac), Request.Method.POST).setPostData(postData);
		builder.setListener(new Response.Listener<SportSessionData[]>() {
			@Override
			public void onResponse(SportSessionData[] response) {
				showRealtimeData("received", response);
				listener.onDataSuccess(response);
			}

		});

		builder.setErrorListener(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onDataError(error);
			}

		});

		builder.setClass(SportSessionData[].class);
		String tag = UUID.randomUUID().toString();
		builder.setTag(tag);
		service.addRequest(builder.build(), new PreProcessCallback[0]);
		return tag;
	}

	/**
	 * Converts the response into days, stamps each with the current profile id and merges it into
	 * storage on the calling thread; a null day list saves nothing.
	 */
	public void saveServerData(DashboardResponseItem response) {
		if(Dao.profile().getCurrentProfile() == null)
			return;

        String profileId = getCurrentProfileId();
		List<DayInfo> days = DayInfo.from(response);
		if (days != null) {
			for (DayInfo day : days) {
                day.setProfileId(profileId);
				saveDataFromServer(day);
			}
		}
    }

    @Deprecated
    public void saveServerDataAsync(final DashboardResponseItem response) {
        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                saveServerData(response);
            }
        });
    }

    public void saveServerDataSync(DashboardResponseItem response) {
        saveServerData(response);
    }

    public void setNotificationStatus(String profileId, boolean status) {
        dao.setCompleted(profileId, status);
    }

    public void setStepLengthShown() {
        dao.clearUser(Dao.profile().getCurrentProfile().getId());
    }

    /**
     * True when no user id is stored or it differs from the current profile's id; false without a
     * profile.
     */
    public boolean shouldDisplayStepLengthScreen() {
        ProfileDataOperator profileDao = Dao.profile();
        if(profileDao == null || Dao.profile().getCurrentProfile() == null) {
            return false;
        }

        String profileId = Dao.profile().getCurrentProfile().getId();
        String userId = dao.getUserId();
        return userId == null || !profileId.contentEquals(userId);
    }

	/**
	 * One CoachMeasurement per entry, in the same order; an empty input gives an empty list.
	 */
	public List<CoachMeasurement> wrap(List<Measurements> measurements) {
		List<CoachMeasurement> result = new ArrayList<>();

		for (Measurements m : measurements) {
			result.add(new CoachMeasurement(m));
		}

		return result;
	}
}
