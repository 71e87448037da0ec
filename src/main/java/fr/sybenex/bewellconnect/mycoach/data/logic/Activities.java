/*
 * Loads the sport activity list from a JSON asset. For each activity it attaches Android resource
 * ids found by name: one string resource that supplies both the display name and the description
 * id, plus four drawables named after the sport (plain, "_normal", "_selected" and "_icon"). The
 * class is a static holder, and its private constructor throws to block instances. sortJson sorts
 * activities by sport name and logs the list as JSON.
 */
package fr.sybenex.bewellconnect.mycoach.data.logic;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.GsonBuilder;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.mycoach.data.realtime.SportActivity;
import fr.sybenex.bewellconnect.zbase.dao.LocalDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Activities {

	private static final String DRAWABLE = "drawable";
	private static final String NORMAL = "_normal";
	private static final String ICON = "_icon";
	private static final String SELECTED = "_selected";
	private static final String JSON = "json/real_time_activities.json";
	
	private Activities() {
		throw new AssertionError("No instance allowed");
	}
	
	public static SportActivity[] loadSportActivities(Context context) {
		LocalDao dao = new LocalDao(context);
		SportActivity[] activities = dao.readFromAssets(JSON, SportActivity[].class);
		Resources res = context.getResources();
		for (SportActivity activity : activities) {
			// getIdentifier returns 0 when nothing matches, and getString(0) then throws
			// Resources.NotFoundException. That throw sits outside any try, so every sport name
			// needs a matching string resource or the whole load fails.
			int resid = res.getIdentifier(activity.getSportName(), "string", context.getPackageName());
			activity.setDisplayName(res.getString(resid));
			activity.setSportDescResId(resid);
			try {
				// A missing drawable does not throw here; getIdentifier just gives 0, so the icon
				// id stays 0.
				activity.setIconResId(res.getIdentifier(activity.getSportName(), DRAWABLE, context.getPackageName()));
			} catch (Exception e) {
				Logs.e("Activities", "loadSportActivities = ", e);
			}
			try {
				activity.setIconResIdNormal(res.getIdentifier(activity.getSportName()+NORMAL, DRAWABLE, context.getPackageName()));
				activity.setIconResIdSelected(res.getIdentifier(activity.getSportName()+SELECTED, DRAWABLE, context.getPackageName()));
				activity.setIconResIdIcon(res.getIdentifier(activity.getSportName()+ICON, DRAWABLE, context.getPackageName()));
			} catch (Exception e) {
				Logs.e("Activities", "loadSportActivities = ", e);
			}
		}
		return activities;
	}
	
	@SuppressWarnings("unused")
	private static void sortJson(SportActivity[] activities) {
		List<SportActivity> myList = new ArrayList<SportActivity>(activities.length);
		for (int i=0; i<activities.length; i++) {
			myList.add(activities[i]);
		}
		
		Collections.sort(myList, new Comparator<SportActivity>() {
			@Override
			public int compare(SportActivity lhs, SportActivity rhs) {
				String str1 = new String(); str1 = lhs.getSportName();
				String str2 = new String(); str2 = rhs.getSportName();
				
				// Collapses compareTo's result to -1, 0 or 1, keeping plain lexicographic,
				// case-sensitive order.
				int res = str1.compareTo(str2);
				if (res>0) return 1;
				else if (res<0) return -1;
				else return 0;
			}
		});
		
		Logs.d("CUSTOM", new GsonBuilder().create().toJsonTree(myList).getAsJsonArray().toString());
		
	}
	
}
