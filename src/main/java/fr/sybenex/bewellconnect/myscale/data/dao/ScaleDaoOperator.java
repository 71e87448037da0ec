/*
 * Sends the scale module's network requests and keeps one local preference. Each remote method
 * builds a URL from API, wraps it in a GsonRequest with success and error listeners, and queues it
 * on the inherited service. Dashboard reads go through the unit-conversion preprocess callback,
 * while the other requests pass an empty callback array. The "do not ask for profile" flag is read
 * and written through the LocalDao under one key.
 */
package fr.sybenex.bewellconnect.myscale.data.dao;

import android.content.Context;

import com.android.volleyV2.GsonRequest;
import com.android.volleyV2.PreProcessCallback;
import com.android.volleyV2.Request;
import com.android.volleyV2.Response;
import com.android.volleyV2.VolleyError;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;
import fr.sybenex.bewellconnect.myscale.data.holders.ScaleBleData;
import fr.sybenex.bewellconnect.myscale.data.holders.ScaleHistoryDataRequestHolder;
import fr.sybenex.bewellconnect.myscale.data.holders.ScaleMeasurement;
import fr.sybenex.bewellconnect.myscale.data.json.SendScaleDataJsonBuilder;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.settings.UnitConversions;
import fr.sybenex.bewellconnect.util2.AssetJsonUtils;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.dao.LocalDao;
import fr.sybenex.bewellconnect.zbase.data.BaseDaoOperator;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.network.API;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;

public class ScaleDaoOperator extends BaseDaoOperator<LocalDao> {

    private static final String DO_NOT_ASK_FOR_PROFILE = "do_not_ask_no_profile";


    public ScaleDaoOperator( Context context, ExecutorService executor ){
        super( context, new LocalDao( context ), executor );
    }

    /**
     * Returns a new list with one ScaleMeasurement per input element, in input order. A null list
     * throws NullPointerException from the for-each loop.
     */
    public List<ScaleMeasurement> wrap( List<Measurements> measurements ){
        List<ScaleMeasurement> scaleMeasurements = new ArrayList<>();
        for( Measurements measurement : measurements ){
            scaleMeasurements.add( new ScaleMeasurement ( measurement ) );
        }
        return scaleMeasurements;
    }

    /**
     * When nothing has been stored under the key, the null read is treated as false.
     */
    public boolean doNotAskForProfile(){
        Boolean doNotAskForProfile = ((Boolean)dao.readObject( DO_NOT_ASK_FOR_PROFILE ) );
        if(doNotAskForProfile == null){
            doNotAskForProfile = false;
        }
        return doNotAskForProfile.booleanValue();
    }

    public void getMeasurementResult( String monitoringKey, final DataOperationListener<Measurements[], Exception> dataOperationListener ){
        // The monitoring key is given to buildUrl and then also substituted for any literal
        // "[replace]" placeholder left in the built URL.
        String manualSendMeasurement = API.MYSCALE_GET_RESULTS.buildUrl( monitoringKey );
        manualSendMeasurement = manualSendMeasurement.replace( "[replace]" , monitoringKey );

        GsonRequest.GsonRequestBuilder<Measurements[]> builder = new GsonRequest.GsonRequestBuilder<>( manualSendMeasurement, 0 );

        Request request = builder.addBasicHeaders()
                .setClass( Measurements[].class )
                .setListener(new Response.Listener<Measurements[]>() {
                    @Override
                    public void onResponse(Measurements[] response) {
                        dataOperationListener.onDataSuccess( response );
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logs.e(error);
                        dataOperationListener.onDataError( error );
                    }
                })
                .build();

        // An empty preprocess array is passed, so this response is not unit-converted, unlike the
        // dashboard reads.
        service.addRequest( request, new PreProcessCallback[0] );
    }

    /**
     * The tag is set on the request so it can be identified later by that tag. Otherwise this is
     * the same as the untagged overload below.
     */
    public void getScaleData( String tag, String monitoringKey, Date firstDay, Date lastDay, final DataOperationListener<DashboardResponseItem, Exception> dataOperationListener ){
        String scaleDataUrl = API.DASHBOARD_ITEM.buildUrl( formatDate( firstDay ), formatDate( lastDay ), monitoringKey, Module.SCALE.itemName , null , null );
        Request request = new GsonRequest<DashboardResponseItem[]>( scaleDataUrl, 0, DashboardResponseItem[].class,
                new Response.Listener<DashboardResponseItem[]>() {
                    @Override
                    public void onResponse(DashboardResponseItem[] response) {
                        // The server returns an array, and only the SCALE module item is picked
                        // from it and passed to the listener.
                        DashboardResponseItem dashboardResponseItem = DashboardResponseItem.getDashboardResponseItem(response, Module.SCALE);
                        dataOperationListener.onDataSuccess( dashboardResponseItem );
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logs.e(error);
                        dataOperationListener.onDataError( error );
                    }
                } );
        request.setTag( tag );

        // The unit-conversion preprocess callback is applied to dashboard data before the response
        // reaches the listener.
        service.addRequest( request, UnitConversions.UNITS_PREPROCESS_CALLBACK );
    }


    public void getScaleData( String monitoringKey, Date firstDay, Date lastDay, final DataOperationListener<DashboardResponseItem, Exception> dataOperationListener ){
        String scaleDataUrl = API.DASHBOARD_ITEM.buildUrl( formatDate( firstDay ), formatDate( lastDay ), monitoringKey, Module.SCALE.itemName , null , null );
        Request request =  new GsonRequest<DashboardResponseItem[]>( scaleDataUrl, 0, DashboardResponseItem[].class,
                new Response.Listener<DashboardResponseItem[]>() {
                    @Override
                    public void onResponse(DashboardResponseItem[] response) {
                        DashboardResponseItem dashboardResponseItem = DashboardResponseItem.getDashboardResponseItem(response, Module.SCALE);
                        dataOperationListener.onDataSuccess( dashboardResponseItem );
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logs.e(error);
                        dataOperationListener.onDataError( error );
                    }
                } );

        service.addRequest( request, UnitConversions.UNITS_PREPROCESS_CALLBACK );
    }

    /**
     * All URL parts (profile, formatted start and end dates, page, limit and filter) come from the
     * holder. The profile id also replaces any "[replace]" placeholder.
     */
    public void getScaleHistoryData( ScaleHistoryDataRequestHolder scaleDataRequestHolder, final DataOperationListener<DashboardResponseItem, Exception> dataOperationListener ){
        String scaleDataUrl =
                API.SCALE_DATA.buildUrl(scaleDataRequestHolder.getProfileId(),
                        DateUtils2.formatDate(scaleDataRequestHolder.getStartDate()),
                        DateUtils2.formatDate(scaleDataRequestHolder.getEndDate()),
                        scaleDataRequestHolder.getPage(),
                        scaleDataRequestHolder.getLimit(),
                        scaleDataRequestHolder.getFilter());
        scaleDataUrl = scaleDataUrl.replace( "[replace]" , scaleDataRequestHolder.getProfileId() );


        GsonRequest.GsonRequestBuilder<DashboardResponseItem> builder = new GsonRequest.GsonRequestBuilder<>( scaleDataUrl, 0 );

        builder.addBasicHeaders()
                .setClass( DashboardResponseItem.class )
                .setListener(new Response.Listener<DashboardResponseItem>() {
                    @Override
                    public void onResponse(DashboardResponseItem response) {
                        dataOperationListener.onDataSuccess( response );
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logs.e(error);
                        dataOperationListener.onDataError( error );
                    }
                });
        // The tag is set on the builder before build(), so the request it produces carries it.
        builder.setTag( scaleDataRequestHolder.getRequestTag() );
        service.addRequest( builder.build(), new PreProcessCallback[0] );
    }

    /**
     * The URL comes from the newer DASHBOARD_ITEM_NEW endpoint, with the dates added as query
     * parameters rather than path parts.
     */
    public void requestScaleData( String tag, String monitoringKey, Date firstDay, Date lastDay, final DataOperationListener<DashboardResponseItem, Exception> dataOperationListener ){
        String scaleDataUrl = API.DASHBOARD_ITEM_NEW.formatUrl( monitoringKey, Module.SCALE.itemName);
        scaleDataUrl = API.DASHBOARD_ITEM_NEW.appendQueryParams(scaleDataUrl, formatDate( firstDay ), formatDate( lastDay ) );
        Request request = new GsonRequest<DashboardResponseItem[]>( scaleDataUrl, 0, DashboardResponseItem[].class,
                new Response.Listener<DashboardResponseItem[]>() {
                    @Override
                    public void onResponse(DashboardResponseItem[] response) {
                        DashboardResponseItem dashboardResponseItem = DashboardResponseItem.getDashboardResponseItem(response, Module.SCALE);
                        dataOperationListener.onDataSuccess( dashboardResponseItem );
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logs.e(error);
                        // A network failure is passed to onDataSuccess with null, not to
                        // onDataError. Callers of this method see failure as a null item.
                        dataOperationListener.onDataSuccess( null );
                    }
                } );
        request.setTag( tag );

        service.addRequest( request, UnitConversions.UNITS_PREPROCESS_CALLBACK );
    }

    /**
     * Posts a manually entered measurement. The JSON array is built from weight and optional
     * waist, marked "Manual Data", and device info is filled in with null MAC and model.
     */
    public void sendManualScaleData( Context context, String profileId, String monitoringKey, Date date,
                                         double weight, Float altWaist, final DataOperationListener dataOperationListener ){
        SendScaleDataJsonBuilder builder = new SendScaleDataJsonBuilder( context, date, profileId );

        builder.weight( weight ).waist( altWaist );

        builder.setMeasureMode( "Manual Data" );

        Map<String, String> params = new HashMap<>();
        // This map is passed to GsonRequest as the request's parameter map and declares the JSON
        // body type.
        params.put( "Content-Type", "application/json" );

        JSONArray body = builder.build();
        body = AssetJsonUtils.updatePOSTRequestBodyWithDeviceInfo( body, null, null );

        // A null monitoring key is replaced by an empty string before it is put into the POST URL.
        String finalMonitoringKey = monitoringKey != null ? monitoringKey : "";
        Request request = new GsonRequest<DashboardResponseItem[]>( API.POST_DATA.buildUrl( finalMonitoringKey ), API.POST_DATA.method, body, params, DashboardResponseItem[].class,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        // The listener is optional in both callbacks. A null listener means the
                        // outcome is ignored.
                        if (dataOperationListener != null) {
                            dataOperationListener.onDataSuccess( response );
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (dataOperationListener != null) {
                            dataOperationListener.onDataError( error );
                        }
                    }
                } );

        service.addRequest( request, new PreProcessCallback[0] );
    }

    /**
     * Posts a measurement read from a connected scale, marked "Connected Device". The device MAC
     * and model from the BLE data are recorded in the body, so a null scaleMeasurement throws
     * NullPointerException here.
     */
    public void sendScaleData(Context context, ProfileListResponse goodProfile, Date measurementDate, ScaleBleData scaleMeasurement, final DataOperationListener dataOperationListener){
        SendScaleDataJsonBuilder builder = new SendScaleDataJsonBuilder( context, measurementDate, goodProfile, scaleMeasurement );
        builder.setMeasureMode( "Connected Device" );
        Map<String, String> params = new HashMap<>();
        params.put( "Content-Type", "application/json" );

        JSONArray body = builder.build();
        body = AssetJsonUtils.updatePOSTRequestBodyWithDeviceInfo( body, scaleMeasurement.deviceMac, scaleMeasurement.deviceModel
        );

        // A profile without a monitoring key posts with an empty string in its place, as in the
        // manual path.
        Request request = new GsonRequest<DashboardResponseItem[]>( API.POST_DATA.buildUrl( goodProfile.getMonitoringKey() != null ? goodProfile.getMonitoringKey() : "" ),
                API.POST_DATA.method, body, params, DashboardResponseItem[].class,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        if (dataOperationListener != null) {
                            dataOperationListener.onDataSuccess(response );
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (dataOperationListener != null) {
                            dataOperationListener.onDataError(error);
                        }
                    }
                }
        );

        service.addRequest( request , new PreProcessCallback[0] );
    }

    /**
     * Writes under the same key that doNotAskForProfile reads, so the stored value replaces the
     * default false.
     */
    public void setDoNotAskForProfile(boolean doNotAskForProfile){
        dao.writeObject( doNotAskForProfile, DO_NOT_ASK_FOR_PROFILE );
    }

}
