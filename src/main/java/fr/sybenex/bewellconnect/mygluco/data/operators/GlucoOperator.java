/*
 * Wraps the glucose module's server calls: each public method builds a Gson-backed Volley request,
 * queues it, and passes the parsed result or the VolleyError to the caller's DataOperationListener
 * from the network callbacks. Day planning is the only data also kept locally: fetches and posts
 * store it through the planning DAO under the current profile id, and getDayPlan answers from that
 * copy while it is recent or the device is offline. A dialogShown flag raised by postDayPlan lets
 * screens detect a changed planning, and an after-midnight dialog preference is saved on disk per
 * profile. Most requests go through the inherited service; getHba1c uses RequestManager directly.
 */
package fr.sybenex.bewellconnect.mygluco.data.operators;

import android.content.Context;

import com.android.volleyV2.GsonRequest;
import com.android.volleyV2.PreProcessCallback;
import com.android.volleyV2.Request;
import com.android.volleyV2.Response;
import com.android.volleyV2.VolleyError;
import com.google.gson.Gson;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.dashboard.data.holders.MeasureMode;
import fr.sybenex.bewellconnect.mygluco.data.holders.DayAdditionalInfoResponse;
import fr.sybenex.bewellconnect.mygluco.data.holders.DayPlanResponse;
import fr.sybenex.bewellconnect.mygluco.data.holders.DayPlanning;
import fr.sybenex.bewellconnect.mygluco.data.holders.GlucoDashboardResponse;
import fr.sybenex.bewellconnect.mygluco.data.holders.GlucoHBA1CResponse;
import fr.sybenex.bewellconnect.mygluco.data.holders.GlucoTendencyResponse;
import fr.sybenex.bewellconnect.mygluco.data.holders.Medication;
import fr.sybenex.bewellconnect.mygluco.data.holders.Medicine;
import fr.sybenex.bewellconnect.mygluco.data.holders.MedicineRequest;
import fr.sybenex.bewellconnect.mygluco.data.holders.MedicineResponse;
import fr.sybenex.bewellconnect.mygluco.data.holders.logbook.LogbookItem;
import fr.sybenex.bewellconnect.mygluco.data.holders.logbook.LogbookRow;
import fr.sybenex.bewellconnect.mygluco.data.requests.SendGlucoseRequest;
import fr.sybenex.bewellconnect.profile.data.holders.Goal;
import fr.sybenex.bewellconnect.settings.UnitConversions;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.util2.AssetJsonUtils;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.dao.DaoFactory;
import fr.sybenex.bewellconnect.zbase.dao.DayPlanningDao;
import fr.sybenex.bewellconnect.zbase.dao.LocalDao;
import fr.sybenex.bewellconnect.zbase.data.BaseDaoOperator;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.network.API;
import fr.sybenex.bewellconnect.zbase.network.ConnectionMonitor;
import fr.sybenex.bewellconnect.zbase.network.RequestManager;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;

public class GlucoOperator extends BaseDaoOperator<DayPlanningDao> {

    /**
     * Freshness window for the cached day planning, in milliseconds: 180000 ms is three minutes,
     * measured from lastFetchTime in getDayPlan.
     */
    private static final int CACHE_TIME = 180000;

    /**
     * Goal group name that getDefaultGoals puts into the default-goals URL.
     */
    private static final String GLUCO_GROUP_NAME = "Glucose Level Record";

    /**
     * Type value written into the body that postDayAdditionalInfo sends.
     */
    public static final String GLUCO_DAY_TYPE = "Day";
    public static final String GLUCO_SETTINGS_TYPE = "Settings";

    /**
     * Prefix of the disk key for the after-midnight dialog preference; the current profile id is
     * appended, so each profile keeps its own choice.
     */
    public static final String KEY_DISPLAY_AFTER_MIDNIGHT_DIALOG = "display_after_midnight_popup";

    /**
     * Wall-clock time of the last planning stored by cachePlanning. Because it starts at zero, the
     * first getDayPlan with a connection goes to the server, since any current time minus zero
     * exceeds CACHE_TIME. It is kept per operator instance, not per profile.
     */
    private long lastFetchTime = 0;
    /**
     * Held only in memory, so it starts false for each new operator instance.
     */
    private boolean dialogShown = false;

    /**
     * The day planning DAO passed to the base class is the one that cachePlanning and getDayPlan
     * reach through localDao().
     */
    public GlucoOperator(final Context context, final ExecutorService service) {
        super(context, DaoFactory.getFactory().getDayPlanningDao(), service);
    }

    /**
     * Stamps the fetch time before saving, so both server fetches and successful posts restart the
     * three-minute window. The planning is stored under the id of the profile that is current when
     * the response arrives.
     */
    private void cachePlanning(final DayPlanning planning) {
        lastFetchTime = System.currentTimeMillis();
        localDao().savePlanning(Dao.profile().getCurrentProfile().getId(), planning);
    }

    public void postDayPlan(final DayPlanning body, final DataOperationListener<DayPlanning, Exception> listener) {
        // The planning is converted to its wire form and serialized with Gson. Builder method code
        // 1 is POST in Volley's Request.Method numbering, and 0 in the GET calls below is GET.
        DayPlanResponse toSend = body.toDayResponse();
        GsonRequest.GsonRequestBuilder<DayPlanResponse> builder = new GsonRequest.GsonRequestBuilder<>(API.GLUCO_POST_DAY_PLAN.buildUrl(), 1);
        String json = new Gson().toJson(toSend);
        builder.setPostData(json);
        builder.setListener(new Response.Listener<DayPlanResponse>() {
            @Override
            public void onResponse(DayPlanResponse response) {
                // A successful post flags the planning for the measure screens to reload on their
                // next resume (getDialogShown); they clear it with setDialogShown(false).
                dialogShown = true;
                // The server's returned plan, not the caller's body, is what gets cached and
                // passed to the listener.
                DayPlanning planning = DayPlanning.fromDayResponse(response);
                cachePlanning(planning);
                listener.onDataSuccess(planning);
            }
        }).setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDataError(error);
            }
        }).setClass(DayPlanResponse.class);

        service.addRequest(builder.build());
    }

    /**
     * Chooses between network and cache. It asks the server when the cached copy is older than
     * CACHE_TIME and the network is up. Otherwise it returns the stored planning, and if nothing
     * is stored it asks the server anyway, even offline. For example, 200000 ms after the last
     * fetch with a connection it refetches; 60000 ms after, or with no connection, it returns the
     * stored planning if one exists. userId only shapes the URL, while the cache is keyed by the
     * current profile id.
     */
    public void getDayPlan(final String userId, final DataOperationListener<DayPlanning, Exception> listener) {
        Logs.d("dayplanning", "diff" + (System.currentTimeMillis() - lastFetchTime));
        if (System.currentTimeMillis() - lastFetchTime > CACHE_TIME && ConnectionMonitor.isConnectedToNetwork(context)) {
            Logs.d("dayplanning", "loading from the server");
            GsonRequest.GsonRequestBuilder<DayPlanResponse> builder = new GsonRequest.GsonRequestBuilder<>(API.GLUCO_GET_DAY_PLAN.buildUrl(userId), 0);
            builder.setListener(new Response.Listener<DayPlanResponse>() {
                @Override
                public void onResponse(DayPlanResponse response) {
                    DayPlanning planning = DayPlanning.fromDayResponse(response);
                    cachePlanning(planning);
                    listener.onDataSuccess(planning);
                }
            }).setErrorListener(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onDataError(error);
                }
            }).setClass(DayPlanResponse.class);

            service.addRequest(builder.build());
        } else {
            // A cache hit calls the listener at once on the calling thread, whereas the server
            // branches answer later from the request callbacks.
            DayPlanning planning = localDao().getPlanning(Dao.profile().getCurrentProfile().getId());
            if (planning != null) {
                listener.onDataSuccess(planning);
                Logs.d("dayplanning", "loading from cache");

            } else {
                // An empty cache falls back to the same request as the stale branch, without
                // checking the connection.
                Logs.d("dayplanning", "loading from the server");
                GsonRequest.GsonRequestBuilder<DayPlanResponse> builder = new GsonRequest.GsonRequestBuilder<>(API.GLUCO_GET_DAY_PLAN.buildUrl(userId), 0);
                builder.setListener(new Response.Listener<DayPlanResponse>() {
                    @Override
                    public void onResponse(DayPlanResponse response) {
                        DayPlanning planning = DayPlanning.fromDayResponse(response);
                        cachePlanning(planning);
                        listener.onDataSuccess(planning);
                    }
                }).setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onDataError(error);
                    }
                }).setClass(DayPlanResponse.class);

                service.addRequest(builder.build());
            }
        }
    }

    /**
     * Builds one glucose measurement body, adds device details to its JSON array, and posts it to
     * the generic data endpoint. The listener is raw and receives the array of dashboard items the
     * server returns.
     */
    public void postGlucoseRecord(String glucoseUnit, String patientId, double glucoseValue, long timestamp,
                                  String source, String notes, String tagNumber, List<Medication> medicine, List<String> additionalInfo,
                                  @MeasureMode.Values String measureMode, String deviceMac, String deviceType, DataOperationListener listener) {
        // The caller's unit goes to the request constructor together with the measurement date,
        // while the remark set below is always the mg string resource, whatever glucoseUnit is.
        SendGlucoseRequest bodyReq = new SendGlucoseRequest(context, new Date(timestamp), glucoseUnit);

        String glucoseRecordUnit = context.getResources().getString(R.string.unit_mg);
        bodyReq.setGlucoseValue(glucoseValue);
        bodyReq.setTimestamp(timestamp);
        bodyReq.setDeviceName(AppUtils.getDeviceID());
        bodyReq.setNotes(notes);
        bodyReq.setSource(source);
        bodyReq.setTag(tagNumber);
        bodyReq.setRemark(glucoseRecordUnit);
        // The medication list is wrapped in a Medicine holder before it goes into the body.
        bodyReq.setMedicine(new Medicine(medicine));
        bodyReq.setMeasureMode(measureMode);
        bodyReq.setAdditionalInfos(additionalInfo);
        bodyReq.setDeviceMac(deviceMac);


        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        // SendGlucoseRequest produces a JSON array, and AssetJsonUtils then adds the device MAC
        // and type to it before it is sent.
        JSONArray postParams = bodyReq.build();
        postParams = AssetJsonUtils.updatePOSTRequestBodyWithDeviceInfo(postParams, deviceMac, deviceType);

        // A null patientId becomes an empty path segment in the URL; the HTTP method comes from
        // the API entry.
        GsonRequest<DashboardResponseItem[]> request = new GsonRequest<>(API.POST_DATA.buildUrl(patientId != null ? patientId : ""),
                API.POST_DATA.method, postParams, headers, DashboardResponseItem[].class,
                new Response.Listener<DashboardResponseItem[]>() {
                    @Override
                    public void onResponse(DashboardResponseItem[] response) {
                        listener.onDataSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDataError(error);
            }
        });
        service.addRequest(request);
    }

    /**
     * Fetches dashboard items for the glucose module between the two dates and wraps the glucose
     * entry in a GlucoDashboardResponse.
     */
    public void getGlucoDashboard(String tag, String userId, final Date startDate, final Date endDate, final DataOperationListener<GlucoDashboardResponse, Exception> listener) {
        String parsedStartDate = DateUtils2.formatDate(startDate);
        String parsedEndDate = DateUtils2.formatDate(endDate);
        String endpoint = API.DASHBOARD_PATIENT_ITEM.buildUrl(parsedStartDate, parsedEndDate, Module.GLUCO.itemName);
        // The endpoint template holds a "[replace]" placeholder for the patient id, which is
        // filled in here after buildUrl.
        endpoint = endpoint.replace("[replace]", userId);

        Request request = new GsonRequest<>(endpoint, Request.Method.GET, DashboardResponseItem[].class, new Response.Listener<DashboardResponseItem[]>() {
            @Override
            public void onResponse(DashboardResponseItem[] responseItems) {
                // The response array may hold several modules, so the glucose item is picked out
                // by module.
                DashboardResponseItem dashboardResponseItem = DashboardResponseItem.getDashboardResponseItem(responseItems, Module.GLUCO);
                GlucoDashboardResponse response = new GlucoDashboardResponse(dashboardResponseItem);
                listener.onDataSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are logged and reported as a success with null, so this method never
                // calls onDataError and callers must handle a null response.
                Logs.e(error);
                listener.onDataSuccess(null);
            }
        });
        // The caller's tag lets it cancel this request later by tag.
        request.setTag(tag);

        // The units preprocess callback is registered along with the request, as the preprocess
        // step for its response.
        service.addRequest(request, UnitConversions.UNITS_PREPROCESS_CALLBACK);
    }

    /**
     * Saves favourite medications and insulins as one settings document whose type is groupName,
     * posted to the glucose data endpoint.
     */
    public void postMedicine(String groupName, String patientId, List<Medication> medication, List<Medication> insulin,
                             DataOperationListener<MedicineRequest, VolleyError> listener) {
        Medicine medicine = new Medicine();
        // listToServerSetting converts each local list to the server's favourites form; insulins
        // and pills go into separate fields.
        medicine.setInsulineFavorites(Medication.listToServerSetting(insulin));
        medicine.setPillsFavorites(Medication.listToServerSetting(medication));

        MedicineRequest request = new MedicineRequest();
        request.setType(groupName);
        request.setPatientId(patientId);
        request.setMedicine(medicine);

        String json = new Gson().toJson(request);

        GsonRequest.GsonRequestBuilder<MedicineRequest> builder = new GsonRequest.GsonRequestBuilder<>(API.GLUCO_DATA.buildUrl(), 1);
        builder.setPostData(json);
        builder.setListener(new Response.Listener<MedicineRequest>() {
            @Override
            public void onResponse(MedicineRequest response) {
                listener.onDataSuccess(response);
            }
        }).setClass(MedicineRequest.class).setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDataError(error);
            }
        });

        service.addRequest(builder.build());
    }

    /**
     * Requests the tendency as of now: today's formatted date, the unit and the chart flag all go
     * into the URL.
     */
    public void getGlucoTendency(String userId, String unit, boolean forChart, final DataOperationListener<GlucoTendencyResponse, Exception> listener) {
        Date startDate = new Date();
        String parsedDate = DateUtils2.formatDate(startDate);

        GsonRequest.GsonRequestBuilder<GlucoTendencyResponse> builder = new GsonRequest.GsonRequestBuilder<>(API.GLUCO_TENDENCY.buildUrl(userId, unit, forChart, parsedDate), 0);
        builder.setListener(new Response.Listener<GlucoTendencyResponse>() {
            @Override
            public void onResponse(GlucoTendencyResponse response) {
                listener.onDataSuccess(response);
            }
        }).setClass(GlucoTendencyResponse.class).setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDataError(error);
            }
        });

        service.addRequest(builder.build());
    }

    /**
     * Loads one day's additional information strings. The date is moved to the start of its day,
     * so any time within that day builds the same URL.
     */
    public void getDayAdditionalInfo(String userId, Date day, DataOperationListener<List<String>, VolleyError> listener) {
        String date = DateUtils2.formatDate(DateUtils2.getStartOfCurrentDay(day));

        // The URL is the base plus userId, "/", the formatted date and "/day".
        GsonRequest.GsonRequestBuilder<DayAdditionalInfoResponse> builder = new GsonRequest.GsonRequestBuilder<>(
                API.GET_GLUCO_DATA.buildUrl() + userId + "/" + date + "/day", 0);
        builder.setListener(new Response.Listener<DayAdditionalInfoResponse>() {
            @Override
            public void onResponse(DayAdditionalInfoResponse response) {
                // A null body or a null info array is reported as onDataError(null), so error
                // handlers here can receive a null error.
                if(response != null && response.getAdditionalInformations() != null) {
                    listener.onDataSuccess(Arrays.asList(response.getAdditionalInformations()));
                } else {
                    listener.onDataError(null);
                }
            }
        }).setClass(DayAdditionalInfoResponse.class).setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDataError(error);
            }
        });

        service.addRequest(builder.build());
    }

    /**
     * Loads logbook rows between two dates and converts their values to the user's glucose unit
     * before the listener sees them.
     */
    public void getLogbook(String userId, Date startDate, Date endDate, final DataOperationListener<LogbookRow[], Exception> listener) {
        String from = DateUtils2.formatDate(startDate);
        String until = DateUtils2.formatDate(endDate);

        GsonRequest.GsonRequestBuilder<LogbookRow[]> builder = new GsonRequest.GsonRequestBuilder<>(API.GLUCO_LOGBOOK.buildUrl(from, until, userId), 0);

        builder.setListener(new Response.Listener<LogbookRow[]>() {
            @Override
            public void onResponse(LogbookRow[] response) {
                listener.onDataSuccess(response);
            }
        }).setPreProcessCallback(new PreProcessCallback<LogbookRow[]>() {
            @Override
            public void execute(LogbookRow[] response) {
                if (response == null) {
                    return;
                }

                // converts every logbook value from the default unit to the user's glucose unit
                UnitValue unit = Units.glucose();
                // Rows without an item map are skipped, and so are items without a value.
                for (LogbookRow logbookRow : response) {
                    Map<String, TreeSet<LogbookItem>> logbookItems = logbookRow.getLogbookItems();
                    if (logbookItems == null) {
                        continue;
                    }

                    for (String key : logbookItems.keySet()) {
                        TreeSet<LogbookItem> items = logbookItems.get(key);
                        if (items == null) {
                            return;
                        }

                        for (LogbookItem item : items) {
                            if (item.getValue() == null) {
                                continue;
                            }

                            // A single UnitValue is reused for every item: each value is loaded in
                            // the default unit, read back in the user's unit, and written over the
                            // item's value.
                            unit.setFromDefaultUnit(item.getValue().doubleValue());
                            item.setValue(unit.getValue());
                        }
                    }
                }
            }
        }).setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDataError(error);
            }
        }).setClass(LogbookRow[].class);

        service.addRequest(builder.build());
    }

    /**
     * Posts the day's additional information as a "Day"-type document to the same endpoint that
     * postMedicine uses. additionalInfos must not be null, because it is copied into an array.
     */
    public void postDayAdditionalInfo(String userId, List<String> additionalInfos, Date day, final DataOperationListener<DayAdditionalInfoResponse, VolleyError> listener) {
        DayAdditionalInfoResponse response = new DayAdditionalInfoResponse();
        response.setPatientId(userId);
        response.setType(GLUCO_DAY_TYPE);
        response.setAdditionalInformations(additionalInfos.toArray(new String[additionalInfos.size()]));
        // The issued date is the start of the given day, the same normalization
        // getDayAdditionalInfo uses when reading.
        response.setIssued(DateUtils2.formatDate(DateUtils2.getStartOfCurrentDay(day)));

        GsonRequest.GsonRequestBuilder<DayAdditionalInfoResponse> builder = new GsonRequest.GsonRequestBuilder<>(API.GLUCO_DATA.buildUrl(), 1);
        String json = new Gson().toJson(response);

        builder.setPostData(json);
        builder.setListener(new Response.Listener<DayAdditionalInfoResponse>() {
            @Override
            public void onResponse(DayAdditionalInfoResponse response) {
                listener.onDataSuccess(response);
            }
        }).setClass(DayAdditionalInfoResponse.class).setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDataError(error);
            }
        });

        service.addRequest(builder.build());
    }

    public void setDialogShown(final boolean shown) {
        this.dialogShown = shown;
    }

    public boolean getDialogShown() {
        return dialogShown;
    }

    /**
     * Stored on disk under the key prefix plus the current profile id, boxed as a Boolean so that
     * shouldDisplayAfterMidnightDialog can read it back as an object.
     */
    public void saveDialogPreference(final boolean shown) {
        String userId = Dao.profile().getCurrentProfileId();
        Dao.localDao().save(KEY_DISPLAY_AFTER_MIDNIGHT_DIALOG + userId, new Boolean(shown), LocalDao.StorageType.Disk);
    }

    public boolean shouldDisplayAfterMidnightDialog() {
        String userId = Dao.profile().getCurrentProfileId();
        // When nothing has been saved for this profile the load yields null and the method returns
        // true, so the dialog shows until false is saved.
        Boolean shown = (Boolean) Dao.localDao().load(KEY_DISPLAY_AFTER_MIDNIGHT_DIALOG + userId, LocalDao.StorageType.Disk);
        return shown == null || shown.booleanValue();
    }

    /**
     * Fetches HbA1c as of today. Unlike the other calls it is queued on RequestManager.Instance
     * rather than service, with the builder's basic headers added. A null listener is tolerated,
     * because both callbacks check it first.
     */
    public void getHba1c(String userID, final DataOperationListener<GlucoHBA1CResponse, VolleyError> listener) {
        String date = DateUtils2.formatDate(new Date());
        String endpoint = API.GLUCO_HBA1C.buildUrl(userID, date);
        // Same "[replace]" placeholder substitution as getGlucoDashboard, done after buildUrl.
        endpoint = endpoint.replace("[replace]", userID);

        GsonRequest<GlucoHBA1CResponse> request = new GsonRequest.GsonRequestBuilder<GlucoHBA1CResponse>(endpoint, API.GLUCO_HBA1C.method)
                .addBasicHeaders().setClass(GlucoHBA1CResponse.class)
                .setListener(new Response.Listener<GlucoHBA1CResponse>() {
                    @Override
                    public void onResponse(GlucoHBA1CResponse response) {
                        if(listener != null) {
                            listener.onDataSuccess(response);
                        }
                    }
                }).setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(listener != null) {
                            listener.onDataError(error);
                        }
                    }
                }).build();
        RequestManager.Instance.addRequest(request);
    }

    /**
     * Reads the medicine settings, which come back in the same MedicineRequest shape that
     * postMedicine sends, and splits them into insulin and pill lists.
     */
    public void getMedicineSettings(String userId, final DataOperationListener<MedicineResponse, VolleyError> listener) {
        GsonRequest.GsonRequestBuilder<MedicineRequest> builder = new GsonRequest.GsonRequestBuilder<>(API.GET_GLUCO_DATA.buildUrl() + userId + "/settings", 0);
        builder.setListener(new Response.Listener<MedicineRequest>() {
            @Override
            public void onResponse(MedicineRequest requestResponse) {
                if (requestResponse != null) {
                    MedicineResponse response = new MedicineResponse();
                    // listToLocalSetting is given 1 for the insulin list and 2 for the pill list.
                    response.setInsulins(Medication.listToLocalSetting(requestResponse.getMedicine().getInsulineFavorites(), 1));
                    response.setPills(Medication.listToLocalSetting(requestResponse.getMedicine().getPillsFavorites(), 2));

                    listener.onDataSuccess(response);
                } else {
                    // An empty body is reported as onDataError(null).
                    listener.onDataError(null);
                }
            }
        }).setClass(MedicineRequest.class).setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDataError(error);
            }
        });

        service.addRequest(builder.build());
    }

    /**
     * The builder is raw and Gson parses the body into a plain Map, which is passed to the
     * listener unchanged.
     */
    public void getSummaryTendency(String userId, final DataOperationListener<Map<String, String>, VolleyError> listener) {
        String date = DateUtils2.formatDate(new Date());
        GsonRequest.GsonRequestBuilder builder = new GsonRequest.GsonRequestBuilder<>(API.GLUCO_SUMMARY_TENDENCY.buildUrl(userId, date), 0);
        builder.setListener(new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                listener.onDataSuccess(response);
            }
        }).setClass(Map.class).setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDataError(error);
            }
        });

        service.addRequest(builder.build());
    }

    /**
     * Loads the default goals for the glucose goal group.
     */
    public void getDefaultGoals(final DataOperationListener<Goal[], Exception> listener) {
        String endpoint = API.GET_DEFAULT_GOALS_GLUCO.buildUrl(GLUCO_GROUP_NAME);

        Request request = new GsonRequest.GsonRequestBuilder<Goal[]>(endpoint, API.GET_DEFAULT_GOALS_GLUCO.method)
                .setClass(Goal[].class)
                .setListener(new Response.Listener<Goal[]>() {
                    @Override
                    public void onResponse(Goal[] response) {
                        listener.onDataSuccess(response);
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onDataError(error);
                    }
                })
                .build();

        // The tag is the API entry's name. Pending requests with that tag are cancelled before
        // this one is queued, so a repeated call replaces an earlier one that is still pending.
        String tag = API.GET_DEFAULT_GOALS_GLUCO.name();
        request.setTag(tag);
        service.cancelRequestsByTag(tag);
        service.addRequest(request);
    }
}
