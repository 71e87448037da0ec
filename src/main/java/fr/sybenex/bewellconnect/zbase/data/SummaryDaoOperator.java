/*
 * Fetches health summaries for a patient from a remote API and hands each result to a caller's
 * listener asynchronously. The per-module getters delegate to getSummaryMeasurements with a fixed
 * module string. The averaged and feeding variants first format their start and end dates into the
 * URL. Every request method follows the same path: build the URL, swap any "[replace]" token for
 * the patient id, configure a GsonRequest that parses the body into the target class, and queue it
 * on this.service. Results arrive only through the listener, either as onDataSuccess with the
 * parsed object or as onDataError after the failure is logged.
 */
package fr.sybenex.bewellconnect.zbase.data;

import android.content.Context;

import com.android.volleyV2.GsonRequest;
import com.android.volleyV2.Response;
import com.android.volleyV2.VolleyError;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.mybabyscale.data.holders.FeedingAverages;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.dao.LocalDao;
import fr.sybenex.bewellconnect.zbase.network.API;

import java.util.Date;
import java.util.concurrent.ExecutorService;

public class SummaryDaoOperator extends BaseDaoOperator<LocalDao>
{
	/**
	 * Creates a new LocalDao from the context for the base class rather than taking one from the
	 * caller.
	 */
	public SummaryDaoOperator( Context context, ExecutorService service )
	{
		super( context, new LocalDao( context ), service );
	}
	
	public void getBloodPressureSummaryMeasurements( String patientId, final DataOperationListener<SummaryMeasurements, Exception> listener )
	{
		getSummaryMeasurements( patientId, SummaryMeasurements.BLOOD_PRESSURE, listener );
	}
	
	public void getFeedingAvgMeasurements( String patientId, Date startTime, Date endTime, final DataOperationListener<FeedingAverages, Exception> listener )
	{
		// Dates are formatted by DateUtils2.formatDate, as in getSummaryAvgMeasurements, so both
		// endpoints get one date format.
		String startLimit = DateUtils2.formatDate( startTime );
		String endLimit = DateUtils2.formatDate( endTime );
		
		// buildUrl fills the endpoint with the patient id and date range; replace then substitutes
		// the patient id for any literal "[replace]" token left in the string, and changes nothing
		// if there is none.
		String url = API.SUMMARY_FEEDING_AVERAGE.buildUrl( patientId, startLimit, endLimit ).replace( "[replace]", patientId );
		// method 0 = GET
		GsonRequest.GsonRequestBuilder<FeedingAverages> builder = new GsonRequest.GsonRequestBuilder<FeedingAverages>( url, 0 );
		builder.addBasicHeaders()
			   .setClass( FeedingAverages.class )
			   .setListener( new Response.Listener<FeedingAverages>()
			   {
				   @Override
				   public void onResponse( FeedingAverages response )
				   {
					   listener.onDataSuccess( response );
				   }
			   } )
			   .setErrorListener( new Response.ErrorListener()
			   {
				   @Override
				   public void onErrorResponse( VolleyError error )
				   {
					   Logs.e( error );
					   listener.onDataError( error );
				   }
			   } );
		// The method returns right after queuing, so the caller must wait for the listener, which
		// gets either the parsed FeedingAverages or the VolleyError once it has been logged.
		this.service.addRequest( builder.build() );
	}
	
	public void getGlucosePressureSummaryMeasurements( String patientId, final DataOperationListener<SummaryMeasurements, Exception> listener )
	{
		getSummaryMeasurements( patientId, SummaryMeasurements.GLUCOSE, listener );
	}
	
	public void getOxygenPressureSummaryMeasurements( String patientId, final DataOperationListener<SummaryMeasurements, Exception> listener )
	{
		getSummaryMeasurements( patientId, SummaryMeasurements.OXYGEN, listener );
	}
	
	public void getPulseSummaryMeasurements( String patientId, final DataOperationListener<SummaryMeasurements, Exception> listener )
	{
		getSummaryMeasurements( patientId, SummaryMeasurements.PULSE, listener );
	}
	
	public void getSummaryAvgMeasurements( String patientId, Date startTime, Date endTime, String module, final DataOperationListener<SummaryMeasurements, Exception> listener )
	{
		String startLimit = DateUtils2.formatDate( startTime );
		String endLimit = DateUtils2.formatDate( endTime );

		// Same URL scheme as the feeding request with the module string added, so one endpoint
		// serves averages for any module, such as SummaryMeasurements.GLUCOSE.
		String url = API.SUMMARY_AVERAGE.buildUrl( patientId, startLimit, endLimit, module ).replace( "[replace]", patientId );
		// method 0 = GET
		GsonRequest.GsonRequestBuilder<SummaryMeasurements> builder = new GsonRequest.GsonRequestBuilder<SummaryMeasurements>( url, 0 );
		builder.addBasicHeaders()
			   .setClass( SummaryMeasurements.class )
			   .setListener( new Response.Listener<SummaryMeasurements>()
			   {
				   @Override
				   public void onResponse( SummaryMeasurements response )
				   {
					   listener.onDataSuccess( response );
				   }
			   } )
			   .setErrorListener( new Response.ErrorListener()
			   {
				   @Override
				   public void onErrorResponse( VolleyError error )
				   {
					   Logs.e( error );
					   listener.onDataError( error );
				   }
			   } );
		this.service.addRequest( builder.build() );
	}

	
	
	public void getSummaryMeasurements( String patientId, String module, final DataOperationListener<SummaryMeasurements, Exception> listener )
	{
		// Shared by all per-module getters: module selects which summary the server returns, for
		// example "HR" for pulse, and the response is parsed into SummaryMeasurements.
		String url = API.SUMMARY.buildUrl( patientId, module ).replace( "[replace]", patientId );
		// method 0 = GET
		GsonRequest.GsonRequestBuilder<SummaryMeasurements> builder = new GsonRequest.GsonRequestBuilder<SummaryMeasurements>( url, 0 );
		builder.addBasicHeaders()
			   .setClass( SummaryMeasurements.class )
			   .setListener( new Response.Listener<SummaryMeasurements>()
			   {
				   @Override
				   public void onResponse( SummaryMeasurements response )
				   {
					   listener.onDataSuccess( response );
				   }
			   } )
			   .setErrorListener( new Response.ErrorListener()
			   {
				   @Override
				   public void onErrorResponse( VolleyError error )
				   {
					   Logs.e( error );
					   listener.onDataError( error );
				   }
			   } );
		this.service.addRequest( builder.build() );
	}
	
	public void getTemperatureSummaryMeasurements( String patientId, final DataOperationListener<SummaryMeasurements, Exception> listener )
	{
		// Passes the literal "Temperature" as the module, because SummaryMeasurements defines no
		// constant for it.
		getSummaryMeasurements( patientId, "Temperature", listener );
	}
}
