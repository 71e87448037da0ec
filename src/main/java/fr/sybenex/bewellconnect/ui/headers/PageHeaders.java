package fr.sybenex.bewellconnect.ui.headers;

import android.app.Activity;
import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;

import com.dralerio.ui.PageHeader;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.activities.OnFinishListener;
import fr.sybenex.bewellconnect.zbase.data.Dao;

/**
 * Factory methods for PageHeader builders. Every variant wires the back button to onBackPressed
 * and sets the status bar height.
 */
public class PageHeaders {
	/**
	 * returns status bar height
	 * @param context context used to read the resources
	 * @return the status bar height in pixels, or 0 if it is not defined
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		// getIdentifier returns 0 when the platform has no such dimen, and the height then stays
		// 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * set up the details for page header elements in an activity
	 *
	 * @param activity     {@link Activity}
	 * @param titleStrRes  page title resource id
	 * @param resBackgound background resource id
	 * @return the corresponding {@link PageHeader.PageHeaderBuilder} object
	 */

	public static PageHeader.PageHeaderBuilder newPageHeader(Activity activity, int titleStrRes, int resBackgound) {
		String title = activity.getString(titleStrRes);
		// The title is resolved here and the String overload does the rest.
		return newPageHeader(activity, title, resBackgound);
	}

	/**
	 * set up the details for page header elements in an activity
	 *
	 * @param activity     {@link Activity}
	 * @param title        page title
	 * @param resBackgound background resource id
	 * @return the corresponding {@link PageHeader.PageHeaderBuilder} object
	 */

	public static PageHeader.PageHeaderBuilder newPageHeader(final Activity activity, Spanned title, int resBackgound) {
		// Same setup as the String overload, but it keeps the formatting spans of the title. Keep
		// both overloads in step.
		PageHeader.PageHeaderBuilder pageHeaderBuilder = new PageHeader.PageHeaderBuilder(activity, R.drawable.ic_action_back, resBackgound).setTitle(title);
		pageHeaderBuilder.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}

		});

		// Only activities implementing OnFinishListener get the drawer button on the right and a
		// container. Other activities get neither.
		if (activity instanceof OnFinishListener) {
			final OnFinishListener callback = (OnFinishListener) activity;

			pageHeaderBuilder.setRightButton(R.drawable.ic_drawer).setRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onFinish();
				}

			});

			// findViewById returns null when the layout has no lay_activity_container, and the
			// container is then set to null.
			pageHeaderBuilder.setContainer((ViewGroup) activity.findViewById(R.id.lay_activity_container));
		}
		// The height is read on every call and is 0 when the platform resource is missing.
		pageHeaderBuilder.setStatusBarHeight(getStatusBarHeight(activity));
		return pageHeaderBuilder;

	}

	/**
	 *  set up the details for page header elements in an activity
	 * @param activity {@link Activity}
	 * @param title page title
	 * @param resBackground background resource id
	 * @return the corresponding {@link PageHeader.PageHeaderBuilder} object
	 */
	public static PageHeader.PageHeaderBuilder newPageHeader(Activity activity, String title, int resBackground) {
		PageHeader.PageHeaderBuilder pageHeaderBuilder = new PageHeader.PageHeaderBuilder(activity, R.drawable.ic_action_back, resBackground).setTitle(title);
		pageHeaderBuilder.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}

		});

		if (activity instanceof OnFinishListener) {
			final OnFinishListener callback = (OnFinishListener) activity;

			pageHeaderBuilder.setRightButton(R.drawable.ic_drawer).setRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onFinish();
				}

			});

			pageHeaderBuilder.setContainer((ViewGroup) activity.findViewById(R.id.lay_activity_container));
		}
		pageHeaderBuilder.setStatusBarHeight(getStatusBarHeight(activity));
		return pageHeaderBuilder;
	}

	/** run {@link #newPageHeader(Module, Activity, String)} with the title read from the string resource id
	 *
	 * @param module the module
	 * @param activity {@link Activity}
	 * @param strResId page title resource id
	 * @return the corresponding {@link PageHeader.PageHeaderBuilder} object, or null if module is null
	 */
	public static PageHeader.PageHeaderBuilder newPageHeader(Module module, Activity activity, int strResId) {
		// getString runs before the module null check, so an invalid strResId throws even when
		// module is null.
		String title = activity.getString(strResId);
		return newPageHeader(module, activity, title);
	}

	/**run {@link #newPageHeader(Activity, Spanned, int)} with the color of the specific module
	 *
	 * @param module the module
	 * @param activity {@link Activity}
	 * @param title page title
	 * @return the corresponding {@link PageHeader.PageHeaderBuilder} object, or null if module is null
	 */
	public static PageHeader.PageHeaderBuilder newPageHeader(Module module, Activity activity, Spanned title) {
		// module.color is passed as the background resource. A null module yields null instead of
		// a builder, so callers must check the result.
		if (module != null) {
			return newPageHeader(activity, title, module.color);
		}
		return null;
	}

	/** run {@link #newPageHeader(Activity, String, int)} with the color of the specific module
	 *
	 * @param module the module
	 * @param activity {@link Activity}
	 * @param title page title
	 * @return the corresponding {@link PageHeader.PageHeaderBuilder} object, or null if module is null
	 */
	public static PageHeader.PageHeaderBuilder newPageHeader(Module module, Activity activity, String title) {
		if (module != null) {
			return newPageHeader(activity, title, module.color);
		}
		return null;
	}

	/** set up the details for page header elements in an activity with a title image
	 *
	 * @param baseActivity {@link BaseActivity}
	 * @param titleImageResId title image resource id
	 * @param resBackground background resource id
	 * @return the corresponding {@link PageHeader.PageHeaderBuilder} object
	 */
	public static PageHeader.PageHeaderBuilder newPageHeaderD(final BaseActivity baseActivity, int titleImageResId, int resBackground) {
		// Shows a title image instead of text and takes a BaseActivity; the back, drawer and
		// status bar setup is otherwise the same.
		PageHeader.PageHeaderBuilder pageHeaderBuilder = new PageHeader.PageHeaderBuilder(baseActivity, R.drawable.ic_action_back, resBackground)
			.setTitleImageResource(titleImageResId)
			.setLeftClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					baseActivity.onBackPressed();
				}

			});


		if (baseActivity instanceof OnFinishListener) {
			final OnFinishListener callback = (OnFinishListener) baseActivity;

			pageHeaderBuilder.setRightButton(R.drawable.ic_drawer).setRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onFinish();
				}

			});

			pageHeaderBuilder.setContainer((ViewGroup) baseActivity.findViewById(R.id.lay_activity_container));
		}
		pageHeaderBuilder.setStatusBarHeight(getStatusBarHeight(baseActivity));
		return pageHeaderBuilder;
	}

	/**gets a new page header for the module with the current profile's name as title
	 *
	 * @param module the module
	 * @param activity {@link Activity}
	 * @return the corresponding {@link PageHeader.PageHeaderBuilder} object, or null if module is null
	 */
	public static PageHeader.PageHeaderBuilder newPageHeaderWithCurrentProfile(Module module, Activity activity) {
		// With no current profile the title is an empty string, and a null module still returns
		// null.
		final ProfileListResponse currentProfile = Dao.profile().getCurrentProfile();
		String fullName = currentProfile != null ? currentProfile.getFirstAndLastName() : "";
		return newPageHeader(module, activity, fullName);
	}


}
