/*
 * Holds asset paths for mock measurement files and helpers that open an asset as a stream or
 * reader. On failure they log the error and return null.
 */
package fr.sybenex.bewellconnect.zbase.data;

import android.content.Context;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.mycoach.data.holders.CoachMeasurement;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class DataMockUp {

	public static final String PATH_TENSIO_MEASUREMENTS = "mockup/my_tensio_measurements.json";
	public static final String PATH_COACH_MEASUREMENTS = "mockup/my_coach_measurements.json";
	public static final String PATH_TERMO_MEASUREMENTS = "mockup/my_termo_measurements.json";

	public static List<CoachMeasurement> getCoachMockupData() {
		// Returns a new empty mutable list on each call; no asset is read.
		return new ArrayList<>();
	}

	public static InputStream inputFromPath(Context context, String path) {
		try {
			return context.getAssets().open(path);
		} catch (Exception e) {
			Logs.e(e);
		}
		// Null means the asset could not be opened, so callers must check before reading.
		return null;

	}

	public static Reader readerFromPath(Context context, String path) {
		try {
			InputStream ims = context.getAssets().open(path);
			// No charset is given, so the platform default is used, which is UTF-8 on Android.
			Reader reader = new InputStreamReader(ims);
			return reader;
		} catch (Exception e) {
			Logs.e(e);
		}
		return null;
	}
}
