/*
 * Shows the user's profiles in a searchable list, lets the user pick the current profile or mark
 * several for deletion, and limits how many can be added. The list loads from the network, or from
 * the profile store's cache when started with the REFRESH extra; allProfiles holds the full set
 * and displayedProfiles, the list handed to the adapter, holds the subset matching the search. A
 * row tap passes through ItemClickListener, ProfileFetchListener and UidResponseListener before
 * onProfileClicked runs. normalMode and the adapter's selection mode switch between picking a
 * profile and marking profiles, and the header's add and delete buttons follow the profile count.
 */
package fr.sybenex.bewellconnect.profile.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.dralerio.dialogs.BaseDialog;
import com.dralerio.ui.PageHeader;
import com.dralerio.utils.ConnectionUtils;
import com.dralerio.utils.Logs;
import com.dralerio.utils.Utils;
import com.dralerio.view.PageHeaderLayout;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.adapters.ProfileListAdapter;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.profile.activities.v2.ProfileEditActivity;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.profile.data.holders.UidResponse;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util2.CrashReportingUtils;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProfileListActivity extends BaseMenuActivity {
	
	/**
	 * Package-visible so UidResponseListener can log under the same tag.
	 */
	static final String TAG = ProfileListActivity.class.getSimpleName();
	
	protected ProfileListAdapter adapter;
	private ListView listView;
	private PageHeader.PageHeaderBuilder pageHeaderBuilder;
	/**
	 * True while a network load is in progress; onResume checks it so a refresh request does not
	 * start a second load.
	 */
	private boolean loading = false;
	/**
	 * Set from the deep_link_open extra; when true and no profile is shown, displayProfiles opens
	 * the profile editor.
	 */
	private boolean deepLinkOpen = false;
	private Handler handler;
	private Button deleteButton;
	private EditText searchField;
	/**
	 * Rows the adapter shows. It is only cleared and refilled, never reassigned, so it stays the
	 * same object that was passed to the adapter's constructor.
	 */
	private ArrayList<ProfileListResponse> displayedProfiles = new ArrayList<ProfileListResponse>();
	/**
	 * Every loaded profile, unfiltered; search results and the header button rules are computed
	 * from it.
	 */
	private ArrayList<ProfileListResponse> allProfiles = new ArrayList<ProfileListResponse>();
	/**
	 * False while profiles are being marked for deletion; onProfileClicked uses it to choose
	 * between picking a profile and toggling its mark.
	 */
	private boolean normalMode = true;
	public static final String REFRESH = "REFRESH";
	 public static final String SUBSCRIPTION = "subscription";
	 public static final String FINISH = "finish";
	

	/**
	 * The header add button shows while allProfiles has up to this many entries, while addProfile
	 * refuses once the cache holds this many, so with exactly 7 profiles the button is visible and
	 * a tap opens the limit dialog.
	 */
	public static final int LIMIT_PROFILE_NUMBER = 7;
	private BaseDialog dialog;
	/**
	 * Set by deleteSelectedProfiles when the current profile is among the marked ones, so the
	 * stored profiles are cleared after a successful delete.
	 */
	private boolean currentProfileDeleted = false;
	/**
	 * When non-null, a profile pick does not open the home screen; it is reset to null after the
	 * first pick.
	 */
	private String subscription;
	/**
	 * Only read when a subscription is set; decides whether the activity finishes after a profile
	 * is picked.
	 */
	private boolean finishAfterSelect = false;
	
	
	/**
	 * CLEAR_TOP clears activities above an existing instance of this list instead of stacking a
	 * second one; with no REFRESH extra, initData loads from the network.
	 */
	public static void open(Activity activity) {
		Intent intent = new Intent(activity, ProfileListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
	
	/**
	 * The REFRESH extra makes initData build the list from the cached profiles instead of calling
	 * the network.
	 */
	public static void restartWithoutMakingTheListRequest (Activity activity) {
		Intent intent = new Intent(activity, ProfileListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(REFRESH, REFRESH);
		activity.startActivity(intent);
	}
	
	public static void restartWithoutMakingTheListRequest (Activity activity, String subscription) {
		Intent intent = new Intent(activity, ProfileListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(REFRESH, REFRESH);
		intent.putExtra(SUBSCRIPTION, subscription);
		activity.startActivity(intent);
	}
	
	/**
	 * Also sets FINISH, which initData reads into finishAfterSelect.
	 */
	public static void restartWithoutMakingTheListRequest (Activity activity, String subscription, boolean finishAfterSelect) {
		Intent intent = new Intent(activity, ProfileListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(REFRESH, REFRESH);
		intent.putExtra(SUBSCRIPTION, subscription);
		intent.putExtra(FINISH, finishAfterSelect);
		activity.startActivity(intent);
	}
	
	@Override
	protected void setupListeners() {
		super.setupListeners();
		// Clicks go through ItemClickListener, which fetches the profile and its uid before
		// onProfileClicked runs.
		listView.setOnItemClickListener(new ItemClickListener(this));
		
		setupSearch();
	}
	
	@Override
	public void onDrawerOpened() {
		super.onDrawerOpened();
		Utils.hideKeyboard(this);
	}
	
	public boolean isDialogVisible() {
		return dialog != null && dialog.isVisible();
	}
	
	/**
	 * Swaps the list with the no-data panel; exactly one of the two is visible after the call.
	 */
	public void setListVisible(boolean visible) {
		if (visible) {
			viewHolder.getViewGroup(R.id.ll_no_data).setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.getViewGroup(R.id.ll_no_data).setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onBackPressed() {
		// disable back navigation
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is consumed here, so one refresh request leads to at most one reload, and to
		// none if a load is already running.
		if (Dao.profile().isRefreshFlagSet()) {
			Dao.profile().saveRefreshFlag(false);
			if (!loading) {
				loadProfiles();
			}
		}
	}
	
	/***
	 * Layout id
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.activity_v2_profile_list;
	}
	
	/***
	 * Bind view holder
	 */
	@Override
	protected void bindViewHolder() {
		super.bindViewHolder();
		listView = viewHolder.getListView(R.id.lv_profiles);
		deleteButton = viewHolder.getButton(R.id.btn_delete);
		searchField = viewHolder.getEditText(R.id.edt_profile_search);
	}
	
	/***
	 * Initialise data
	 */
	@Override
	protected void initData() {
		super.initData();
		
		CrashReportingUtils.init();
		
		searchField.setVisibility(View.GONE);
		
		// updateHeaderButtons and setDeleteMode find header buttons by child index, so changing
		// the buttons or their order here changes which views those methods show and hide.
		pageHeaderBuilder = PageHeaders.newPageHeader(Module.PROFILE, this, getResources().getString(R.string.profile_list_normal))
				.hideLeftButton()
				.setApplyPaddingToExtraButtons(true)
				.addExtraButton(R.drawable.ic_add_white_24dp,
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// The limit check counts the cached profiles, not allProfiles.
								addProfile(Dao.profile().getCachedProfiles());
							}
						})
				.addExtraButton(R.drawable.ic_delete_nav,
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								enterDeleteMode();
							}
						});
		
		pageHeaderBuilder.build();
		// Runs the delayed loading dialog; onLoadFinished cancels anything still queued on it.
		handler = new Handler();
		
		// Opened by deep link
		if (getIntent() != null) {
			deepLinkOpen = getIntent().getBooleanExtra("deep_link_open", false);
				}
		
		// The current profile's id marks its row; with no current profile an empty id is passed.
		ProfileListResponse p = Dao.profile().getCurrentProfile();
		
		adapter = new ProfileListAdapter(this, displayedProfiles, p != null ? p.getId() : "");
		listView.setAdapter(adapter);
		
		String refresh = null;
		if (getIntent() != null) {
			refresh = getIntent().getStringExtra(REFRESH);
		}
		// With REFRESH, both lists are filled from the cache and shown at once, and no network
		// request is made.
		if (refresh != null && refresh.equals(REFRESH)) {
			ProfileListResponse[] responses= Dao.profile().getCachedProfiles();
			responses = normalizeProfiles(responses);
			allProfiles = new ArrayList<ProfileListResponse>(Arrays.asList(responses));
			displayedProfiles.clear();
			displayedProfiles.addAll(allProfiles);
			displayProfiles();
			
		} else {
			loadProfiles();
		}
		
		// Cleared on both paths so a flag set earlier does not trigger a reload in onResume.
		Dao.profile().saveRefreshFlag(false);
		
		subscription = getIntent().getStringExtra(SUBSCRIPTION);
		
		if (null != subscription) {
			Logs.d(TAG, "subscription=" + subscription);
		}
		
		// A missing extra defaults to false, so picks made for a subscription keep the activity
		// open.
		finishAfterSelect = getIntent().getBooleanExtra(FINISH, false);
		
	}
	
	/**
	 * Ends any loading state, then shows the list or the no-data panel. With rows, the delete
	 * button's enabled state follows the selection count and the header buttons are refreshed;
	 * with none and a deep-link start, the profile editor is opened.
	 */
	private void displayProfiles() {
		
		Logs.e(TAG, "Display profiles: " + displayedProfiles.size());
		
		onLoadFinished();
		
		if (!displayedProfiles.isEmpty()) {
			
			if (adapter.countSelected() > 0) {
				setDeleteButtonDisabled(false);
			} else {
				setDeleteButtonDisabled(true);
			}
			adapter.notifyDataSetChanged();
			updateHeaderButtons();
			
		} else if (deepLinkOpen) {
			// Launch edit activity if opened by deep link and there's no profile
			ProfileEditActivity.launch(this, Dao.profile().getCurrentProfile());
		}
		
		setListVisible(!displayedProfiles.isEmpty());
	}
	
	private void loadProfiles() {
		
		// When offline the dialog is shown and the method returns before loading is set, so a
		// later onResume can still start a load.
		if (showDialogIfOffline()) {
			return;
		}
		
		// Set before the request so onResume does not start a parallel load.
		loading = true;
		updateHeaderButtons();
		
		Dao.profile().fetchSimplifiedProfiles(
				new DataOperationListener<ProfileListResponse[], Exception>() {
					
					@Override
					public void onDataSuccess(
							ProfileListResponse[] responses) {
						Logs.e(TAG, "Load Profiles: " + responses.length);
						// Normalize profiles
						allProfiles.clear();
						responses = normalizeProfiles(responses);
						// allProfiles is replaced with a fresh list and displayedProfiles is
						// refilled in place, which shows every profile regardless of the text in
						// the search field.
						allProfiles = new ArrayList<ProfileListResponse>(Arrays
								.asList(responses));
						displayedProfiles.clear();
						displayedProfiles.addAll(allProfiles);
						
						// Display profiles
						displayProfiles();
						onLoadFinished();
					}
					
					@Override
					public void onDataError(Exception error) {
						
						// On failure the list is hidden and, when the device is offline, the
						// no-connection dialog is shown.
						onLoadFinished();
						setListVisible(false);
						showDialogIfOffline();
					}
				});
		
		// Posted after the request starts; if the response comes back within 100 ms,
		// onLoadFinished removes it and no loading dialog appears.
		showLoadingDelayed();
	}
	
	private void enterDeleteMode() {
		setDeleteMode(true);
		
		// The cancel and confirm listeners are set again each time delete mode is entered.
		viewHolder.get(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Cancel leaves delete mode and unmarks every row without deleting
						// anything.
						setDeleteMode(false);
						clearSelection();
					}
				});
		
		viewHolder.get(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteSelectedProfiles();
			}
		});
	}
	
	/**
	 * Unmarks every profile the adapter holds; it does not notify the adapter itself.
	 */
	private void clearSelection() {
		for (int i = 0; i < adapter.getProfiles().size(); i++) {
			adapter.getProfiles().get(i).setSelected(false);
		}
	}
	
	
	private void setupSearch() {
		searchField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text shows the search icon on the left; any text shows the clear icon on
				// the right, which the touch listener below reacts to.
				if (s.length() == 0) {
					searchField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_symptoms_search, 0, 0, 0);
				}
				else {
					searchField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_nutri_scale_close, 0);
				}
				
				// Queries shorter than three characters show the full list: "ab" lists everyone,
				// while "abc" filters.
				if (s.length() >= 3) {
					filterProfiles(s.toString());
				} else {
					filterProfiles("");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		searchField.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A release counts as a tap on the clear icon when a right-side drawable exists
				// and the touch's raw x is no more than 40 px left of getRight() minus the icon
				// width; it empties the field, hides the keyboard, restores the full list and
				// consumes the event.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (searchField.getCompoundDrawables()[2] != null
							&& event.getRawX() + 40 >= (searchField.getRight() - searchField.getCompoundDrawables()[2].getBounds().width())) {
						searchField.setText("");
						searchField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nutri_scale_search, 0, 0, 0);
						Utils.hideKeyboard(ProfileListActivity.this);
						filterProfiles("");
						return true;
					}
				}
				return false;
			}
		});
	}
	
	/**
	 * Returns true and shows the no-connection dialog when the device is offline, keeping it in
	 * dialog so isDialogVisible can report it; returns false otherwise.
	 */
	private boolean showDialogIfOffline() {
		if (!ConnectionUtils.isOnline(ProfileListActivity.this)) {
			
			BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(this,
					Module.PROFILE);
			builder.setMessageRes(R.string.profile_no_internet_connection_profile);
			builder.setTitleRes(R.string.profile_no_internet);
			builder.addButtonFromContext(this,
					R.string.profile_ok);
			dialog = builder.create();
			dialog.show(this);
			
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * With 1 profile only add shows; with 2 to 7 both show; with 8 or more only delete shows, and
	 * delete is hidden while rows are being marked.
	 */
	private void updateHeaderButtons() {
		boolean showAddButton = allProfiles.size() <= LIMIT_PROFILE_NUMBER;
		boolean showDeleteButton = allProfiles.size() > 1 && !adapter.isSelectionMode();
		PageHeaderLayout header = (PageHeaderLayout) findViewById(R.id.lay_header);
		View addButton = header.getChildAt(2);
		View deleteButton = header.getChildAt(3);
		addButton.setVisibility(showAddButton ? View.VISIBLE : View.GONE);
		deleteButton.setVisibility(showDeleteButton ? View.VISIBLE : View.GONE);
	}
	
	private void showLoadingDelayed() {
		// show loading dialog with a delay
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setVisibility(View.INVISIBLE);
				BWCApp.getApp().showModuleDialog(ProfileListActivity.this, Module.PROFILE);
			}
		}, 100);
	}
	
	/**
	 * Removes every pending message on the handler, including the delayed loading dialog, before
	 * dismissing any module dialog already shown.
	 */
	private void onLoadFinished() {
		loading = false;
		handler.removeCallbacksAndMessages(null);
		listView.setVisibility(View.VISIBLE);
		BWCApp.getApp().dismissModuleDialog();
	}
	
	/**
	 * Dismisses the module dialog shown by selectModule; the app instance is null-checked first.
	 */
	private void notifyAppStateChanged() {
		
		BWCApp app = BWCApp.getApp();
		if (app != null) {
			app.dismissModuleDialog();
		}
	}
	
	private void selectModule(Module module) {
		BWCApp app = BWCApp.getApp();
		if (app != null) {
			app.showTopModuleDialog(module);
		}
	}
	
	/**
	 * Reached from UidResponseListener after the profile and uid lookups. In normal mode the
	 * profile becomes current and the screen either stays in the subscription flow or opens home;
	 * in delete mode the row's mark is toggled. The delete button's state is updated in both
	 * cases.
	 */
	void onProfileClicked(final ProfileListResponse profile, final ProfileListAdapter adapter, final int position) {
		
		if (normalMode) {
			// keep selected profile in memory
			Dao.profile().saveProfile(profile);
			
			adapter.setProfileId(profile.getId());
			// update profile marker
			adapter.notifyDataSetChanged();
			// refresh menu
			refreshMenu();
			
			CrashReportingUtils.setCurrentProfile();
			
			// A pick made for a subscription stays on this screen unless finishAfterSelect is set,
			// and the subscription is dropped so the next pick opens home.
			if (null != this.subscription) {  
				
				if (finishAfterSelect) {
					finish();
							}
				
			subscription = null;
			} else {
				// Open the home screen
				HomeActivity.open(this);
				finish();
			}
		} else {
			// At least one profile must stay unmarked: with 3 profiles, marking is allowed while
			// fewer than 2 are marked, and once 2 are, taps can only unmark.
			if (this.adapter.countSelected() < allProfiles.size() - 1) {
				
				if (!this.adapter.getProfiles().get(position).isSelected()) {
					this.adapter.getProfiles().get(position).setSelected(true);
				} else {
					this.adapter.getProfiles().get(position).setSelected(false);
				}
				this.adapter.notifyDataSetChanged();
			} else {
				if (this.adapter.getProfiles().get(position).isSelected()) {
					this.adapter.getProfiles().get(position).setSelected(false);
					this.adapter.notifyDataSetChanged();
				}
			}
		}
		if (this.adapter.countSelected() > 0) {
			setDeleteButtonDisabled(false);
		} else {
			setDeleteButtonDisabled(true);
		}
	}
	
	/**
	 * A deadline of 0 leaves the profile's validity date as it was; the uid is always copied.
	 */
	void applyMonitoringUid(ProfileListResponse profile, UidResponse uidResponse) {
		profile.setMonitoringKey(uidResponse.getUid()); // set uid as monitoring key
		if (uidResponse.getDeadline() != 0) {
			profile.setMonitoringValidUntil(uidResponse.getDeadline()); // set validity date if present
		}
	}
	
	/**
	 * profiles is the cached array; at 7 or more entries the limit dialog is shown instead of
	 * opening the editor.
	 */
	private void addProfile(final ProfileListResponse[] profiles) {
		// On click add a new profile button
		if (profiles.length >= LIMIT_PROFILE_NUMBER) {
			
			BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(this,
					Module.PROFILE);
			builder.setMessageRes(R.string.profile_max_number_of_profiles);
			builder.setTitleRes(R.string.general_warning);
			builder.addButtonFromContext(this,
					R.string.profile_ok);
			builder.create().show(this);
		} else {
			ProfileEditActivity.launch(this);
		}
	}
	
	/**
	 * Filters allProfiles off the main thread by case-insensitive substring match on first and
	 * last name; an empty query keeps every profile. The result replaces displayedProfiles unless
	 * the activity is finishing.
	 */
	private void filterProfiles(final String searchText) {
		new AsyncTask<Void, Void, ProfileListResponse[]>() {
			@Override
			protected void onPostExecute(ProfileListResponse[] result) {
				super.onPostExecute(result);
				if (isFinishing()) {
					return;
				}
				displayedProfiles.clear();
				displayedProfiles.addAll(new ArrayList<ProfileListResponse>(Arrays.asList(result)));
				displayProfiles();
			}
			
			@Override
			protected ProfileListResponse[] doInBackground(
					Void... params) {
				
				List<ProfileListResponse> filteredProfiles = new ArrayList<ProfileListResponse>();
				
				if (TextUtils.isEmpty(searchText)) {
					filteredProfiles.addAll(allProfiles);
				} else {
					for (ProfileListResponse profile : allProfiles) {
						if (profile.getFirstAndLastName().toLowerCase().contains(searchText.toLowerCase())) {
							filteredProfiles.add(profile);
						}
					}
				}
				
				return filteredProfiles.toArray(new ProfileListResponse[0]);
			}
		}.execute();
		
	}
	
	/**
	 * Matches profiles by id, removes them from both lists, clears the search text and caches the
	 * profiles that remain.
	 */
	private void removeProfiles(ArrayList<String> selIds) {
		List<ProfileListResponse> deleteList = new ArrayList<ProfileListResponse>();
		for (int i = 0; i < allProfiles.size(); i++) {
			for (int j = 0; j < selIds.size(); j++) {
				if (allProfiles.get(i).getId().equals(selIds.get(j))) {
					deleteList.add(allProfiles.get(i));
					break;
				}
			}
		}
		// remove deleted profiles from list
		displayedProfiles.removeAll(deleteList);
		allProfiles.removeAll(deleteList);
		
		adapter.notifyDataSetChanged();
		
		searchField.setText("");
		
		Dao.profile().cacheProfiles(allProfiles.toArray(new ProfileListResponse[0]));
	}
	
	private ProfileListResponse[] normalizeProfiles(ProfileListResponse[] responses) {
		return responses;
	}
	
	/**
	 * Collects the ids of marked rows and notes whether the current profile is among them, shows
	 * the module dialog, then sends the ids; the lists change only after a true result.
	 */
	private void deleteSelectedProfiles() {
		final ArrayList<String> selIds = new ArrayList<String>();
		currentProfileDeleted = false;
		for (int i = 0; i < adapter.getProfiles().size(); i++) {
			if (adapter.getProfiles().get(i).isSelected()) {
				selIds.add(adapter.getProfiles().get(i).getId());
				if (Dao.profile().getCurrentProfile() != null && adapter.getProfiles().get(i).getId().equals(Dao.profile().getCurrentProfile().getId())) {
					currentProfileDeleted  = true;
				}
			}
		}
		
		selectModule(Module.PROFILE);
		
		Dao.profile().fetchProfilesByIds(selIds,
				new DataOperationListener<Boolean, Exception>() {
					
					@Override
					public void onDataSuccess(Boolean result) {
						super.onDataSuccess(result);
						// A delete the server or network failed comes back as false.
						if (!result) {
							onDataError(null);
							return;
						}
						removeProfiles(selIds);
						setDeleteMode(false);
						clearSelection();
						
						notifyAppStateChanged();
						
						// Clearing the stored profiles drops the deleted current profile; no new
						// current profile is set here.
						if (currentProfileDeleted) {
							Dao.profile().clearProfiles();
							currentProfileDeleted = false;
						}
						sendSelectedIds(selIds);
					}
					
					@Override
					public void onDataError(Exception error) {
						super.onDataError(error);
						notifyAppStateChanged();
						showDialogIfOffline();
					}
				});
	}
	
	/**
	 * true disables the button at 70% opacity, false enables it at
	 * full opacity.
	 */
	private void setDeleteButtonDisabled(boolean disabled) {
		if (disabled) {
			deleteButton.setEnabled(false);
			ViewPropertyAnimatorCompat animator = ViewCompat.animate(deleteButton);
			animator.alpha(0.7f);
			animator.start();
		} else {
			deleteButton.setEnabled(true);
			ViewPropertyAnimatorCompat animator = ViewCompat.animate(deleteButton);
			animator.alpha(1f);
			animator.start();
		}
	}
	
	/**
	 * Joins ids with " , ", so [a, b, c] gives "a , b , c"; an empty list gives an empty string.
	 */
	private void sendSelectedIds(List<String> ids) {
		StringBuilder selectionStringBuilder = new StringBuilder();
		selectionStringBuilder.append("");
		
		for (int i = 0; i < ids.size(); i++) {
			selectionStringBuilder.append(ids.get(i));
			if (i != ids.size() - 1) {
				selectionStringBuilder.append(" , ");
			}
		}
		
		MixpanelTracker.getInstance().trackDeletedProfiles(selectionStringBuilder.toString());
	}
	
	/**
	 * Entering delete mode shows the confirm and cancel bar with the delete button disabled and
	 * hides header children 2 to 4; leaving shows them again, child 3 only when the adapter has
	 * more than one row.
	 */
	private void setDeleteMode(boolean deleteMode) {
		PageHeaderLayout header = (PageHeaderLayout) findViewById(R.id.lay_header);
		
		if (deleteMode) {
			normalMode = false;
			viewHolder.get(R.id.lay_delete_btns).setVisibility(View.VISIBLE);
			setDeleteButtonDisabled(true);
			
			// Hide normal mode buttons
			header.getChildAt(2).setVisibility(View.GONE);
			header.getChildAt(3).setVisibility(View.GONE);
			header.getChildAt(4).setVisibility(View.GONE);
			adapter.setSelectionMode(true);
		} else {
			normalMode = true;
			viewHolder.get(R.id.lay_delete_btns).setVisibility(View.GONE);
			
			// Show normal mode buttons
			header.getChildAt(2).setVisibility(View.VISIBLE);
			header.getChildAt(3).setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);
			header.getChildAt(4).setVisibility(View.VISIBLE);
			adapter.setSelectionMode(false);
		}
		adapter.notifyDataSetChanged();
		
	}
}
