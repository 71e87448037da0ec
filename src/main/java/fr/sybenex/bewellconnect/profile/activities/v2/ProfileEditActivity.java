/*
 * Creates a new profile or edits an existing one across TAB_COUNT (3) pager pages, keeping the
 * draft in the ProfileEditSession singleton that loadIntentData seeds. initData must run
 * loadIntentData first, because editMode decides whether the user can swipe and tap tabs, and it
 * also decides what the next/save button does. The button first checks hasChanges on the
 * fragments. In edit mode it then uploads at once. In create mode it hands the current page a
 * ChangeListener that advances or uploads when that page calls back. An upload goes through
 * ProfileUpdateListener, then saveContacts, then sendMonitoringUid, and ends in finishWithResult,
 * with isSaving blocking a second upload meanwhile. Picture picks flow from gallery (100) or
 * camera (101) into CropImageActivity (102), whose result sets the avatar.
 */
package fr.sybenex.bewellconnect.profile.activities.v2;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.android.volleyV2.VolleyError;
import com.google.android.material.tabs.TabLayout;
import com.dralerio.utils.IntentUtil;
import com.dralerio.utils.Logs;
import com.dralerio.utils.Utils;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.application.LocaleContextWrapper;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.util2.ImageFileUtils;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.profile.edit.ChangeListener;
import fr.sybenex.bewellconnect.profile.edit.ChangeSource;
import fr.sybenex.bewellconnect.profile.edit.ProfileEditSession;
import fr.sybenex.bewellconnect.marker.EmptyMarker;
import fr.sybenex.bewellconnect.profile.adapters.ProfilePagerAdapter;
import fr.sybenex.bewellconnect.mynutriscale.calculategoals.SaveWeightGoalUsecase;
import fr.sybenex.bewellconnect.profile.activities.CropImageActivity;
import fr.sybenex.bewellconnect.profile.activities.ProfileListActivity;
import fr.sybenex.bewellconnect.profile.data.holders.Contact;
import fr.sybenex.bewellconnect.profile.data.holders.ContactPOST;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.profile.data.holders.UidResponse;
import fr.sybenex.bewellconnect.profile.fragments.v2.ProfileEditDetailsFragment;
import fr.sybenex.bewellconnect.profile.ui.ProfileTabLayout;
import fr.sybenex.bewellconnect.profile.ui.ProfileViewPager;
import fr.sybenex.bewellconnect.profile.ui.behaviors.ImageViewScrollBehavior;
import fr.sybenex.bewellconnect.profile.ui.behaviors.ProfileHeaderScrollBehavior;
import fr.sybenex.bewellconnect.profile.ui.behaviors.ProfilePlaceholderScrollBehavior;
import fr.sybenex.bewellconnect.profile.ui.behaviors.ProfileScrollable;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;
import fr.sybenex.bewellconnect.zbase.permissions.MPermissions;
import fr.sybenex.bewellconnect.zbase.ui.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.functions.Action1;

/**
 * Create and edit Profiles.
 */
public class ProfileEditActivity extends BaseActivity {
    /**
     * boolean, to use with intent, when creating a new Profile.
     * If set, the activity finishes with RESULT_OK once the profile is saved.
     */
    public static final String KEY_CREATE_FIRST_PROFILE = "KEY_CREATE_FIRST_PROFILE";
    /**
     * Put as true in the launch intent by openEditorWithOptions when showDailyActivity is set.
     */
    public final static String KEY_GO_TO_DAILY_ACTIVITY = "KEY_GO_TO_DAILY_ACTIVITY";
    private static final String TAG = ProfileEditActivity.class.getSimpleName();
    /**
     * Page used when the intent has no NEW_PROFILE_PAGE_EDIT_KEY; setupTabs selects startPage a
     * second time only when it differs from this.
     */
    private static final int START_TAB = 0; // Default first tab
    /**
     * Number of pager pages and of entries in fragments; index TAB_COUNT - 1 (2) is the page on
     * which the create flow saves instead of advancing.
     */
    private static final int TAB_COUNT = 3;
    /**
     * boolean, set in the intent when an existing Profile is passed for editing
     */
    public static final String NEW_PROFILE_KEY = "NEW_PROFILE_KEY";
    /**
     * integer, to use with intent
     * Page that must be edited
     */
    public static final String NEW_PROFILE_PAGE_EDIT_KEY = "NEW_PROFILE_PAGE_EDIT_KEY";
    public static final String NEW_PROFILE_HISTORY_KEY = "NEW_PROFILE_HISTORY_KEY";
    /**
     * Optional string extra; after a creation it makes finishWithResult restart the profile list
     * without its list request instead of opening it plainly.
     */
    public static final String SUBSCRIPTION_KEY = "SUBSCRIPTION_KEY";

    /**
     * Passed to CropImageActivity under IMAGE_SOURCE so it can tell a gallery URI (LOCAL) from a
     * camera file (CAMERA).
     */
    public static final int IMAGE_SOURCE_LOCAL = 201;
    public static final int IMAGE_SOURCE_CAMERA = 202;

    public static final String IMAGE_SOURCE = "image_source";
    /**
     * Views whose Y position captureViewPositions records; viewYs[i] belongs to
     * positionedViewIds[i], so both arrays must keep the same order.
     */
    private static final int[] positionedViewIds = {
            R.id.iv_header,
            R.id.tl_profile_edit,
            R.id.civ_profile_image,
            R.id.tab_layout_divider,
            R.id.vp_profile_edit
    };
    /**
     * Filled from the crop result (request 102) only when the cropped file decodes to a bitmap
     * attempt; stays null until a picture is picked.
     */
    public String croppedImagePath = null;
    public static final String CROPED_IMAGE_PATH = "croped_image_path";
    ProfileTabLayout tabLayout;
    ProfileViewPager viewPager;
    CircleImageView profileImage;
    ProfilePagerAdapter pagerAdapter;
    GestureDetector gestureDetector;
    ImageViewScrollBehavior imageScrollBehavior;
    ProfileHeaderScrollBehavior headerScrollBehavior;
    ProfilePlaceholderScrollBehavior placeholderScrollBehavior;
    /**
     * Filled once in setupTabs with TAB_COUNT fragments in page order; every fragment is cast to
     * ChangeSource, so each page must implement it.
     */
    List<Fragment> fragments = new ArrayList<>();
    /**
     * Set by saveProfile to drop repeated uploads; cleared by finishWithResult and by each error
     * path here, in ProfileUpdateListener and in ProfileSaveCallback.
     */
    boolean isSaving;
    /**
     * True when the intent carried a profile; set in loadIntentData and read later by the button,
     * the dialogs and the finishing logic.
     */
    boolean editMode;
    /**
     * Index into fragments for the page the button acts on; changed by the tab listener, nextPage
     * and validateAllPages.
     */
    int currentPage = 0;
    private String subscription;
    /**
     * Filled asynchronously after layout, so it is null until the posted runnable in
     * captureViewPositions has run.
     */
    private float[] viewYs;
    private float tabLayoutY;
    private Integer startPage;
    /**
     * Kept in a field because the camera writes to this file and returns no path; onActivityResult
     * passes it to the crop screen for request 101.
     */
    private File imageFile;


    /**
     * Show dialog and ask the user to grant permission to write the external storage, then open the camera.
     */
    private void requestStoragePermission() {
        // The user sees R.string.profile_permissions_storage as the explanation; the camera opens
        // only after the user grants the permission.
        MPermissions.PermissionBuilder permissionBuilder = MPermissions.with(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionBuilder.setMessageResource(R.string.profile_permissions_storage);
        permissionBuilder.start().subscribe(new Action1<MPermissions.PermissionResult>() {
            @Override
            public void call(MPermissions.PermissionResult permissionResult) {
                // Any result other than ACCEPT does nothing, so a refusal just leaves the image
                // unchanged.
                if (MPermissions.PermissionResult.ACCEPT == permissionResult) {
                    openCamera();
                }
            }
        });
    }

    /**
     * Selecting camera.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Check if any app is able to handle the request.
        boolean available = IntentUtil.doesIntentResolves(intent, this);
        if (available) {
            // Cleared first, so a failed creation cannot reuse the file from an earlier capture.
            imageFile = null;
            try {
                // If creation throws, the error is only logged, imageFile stays null and the
                // camera is not started.
                imageFile = ImageFileUtils.createImageFile(this);
            } catch (IOException e) {
                Logs.e(e);
            }
            if (imageFile != null) {
                // The authority is the package name plus ".provider", which must match the
                // FileProvider declared in the app manifest or getUriForFile throws.
                Uri imageFileUri = FileProvider.getUriForFile(this,
                        getApplicationContext().getPackageName() + ".provider",
                        imageFile);

                // The camera writes the full image to this URI; the result for request 101 is read
                // from imageFile, not from the returned intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
                startActivityForResult(intent, 101);
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.profile_camera_app_is_missing_or_disabled),
                    Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Shows the header and the profile image.
     */
    private void showHeader() {
        // The keyboard is hidden first so the expanding header is not covered.
        Utils.hideKeyboard(this);
        imageScrollBehavior.show(profileImage);
        headerScrollBehavior.expand();
        placeholderScrollBehavior.show((LinearLayout) viewHolder.get(R.id.ll_profile_label));
    }

    /**
     * Move to next tab.
     * This will not perform validation.
     */
    private void nextPage() {
        // Clamps at the last page: on page 2 currentPage stays 2, and selectTab still runs and
        // reapplies the save label.
        if (currentPage < TAB_COUNT - 1) {
            currentPage++;
        }
        selectTab(currentPage);
    }

    /**
     * Gets vertical position of the changing view items, as the scroll position depends on them.
     */
    private void captureViewPositions() {
        // Posting defers the reads until after layout, when getY returns laid-out positions
        // instead of 0.
        viewHolder.get(R.id.ll_container).post(new Runnable() {
            @Override
            public void run() {
                tabLayoutY = tabLayout.getY();
                // The pager gets the tab layout's Y as its offset, which ties its scrolling to
                // where the header ends.
                viewPager.setOffset((int) tabLayoutY);

                viewYs = new float[positionedViewIds.length];
                for (int i = 0; i < positionedViewIds.length; i++) {
                    viewYs[i] = viewHolder.get(positionedViewIds[i]).getY();
                }
            }
        });
    }

    /**
     * Loads the profile passed by intent and switches the labels to edit mode if one was passed.
     */
    private void loadIntentData() {
        // A null result means no profile was passed, which puts the activity in create mode.
        ProfileListResponse profile = IntentUtil.getData(getIntent(), ProfileListResponse.class);
        editMode = profile != null;
        subscription = getIntent().getStringExtra(SUBSCRIPTION_KEY);

        //to be able to read later on all profile's contacts and delete the ones that have the status to DELETED
        ProfileEditSession.getInstance().setProfile(profile);
        if (editMode) {
            // In edit mode every click saves, so the button reads "save" from the start instead of
            // only on the last page.
            viewHolder.getTextView(R.id.tv_next).setText(R.string.profile_save);
            viewHolder.getTextView(R.id.tv_picture_placeholder).setText(R.string.profile_change_picture);
        }
    }

    /**
     * Posts an empty marker on the bus, then finishes the activity or opens the profile list.
     */
    private void finishWithResult() {
        // Every successful save ends here, whether sendMonitoringUid succeeded, failed or had no
        // key to send.
        BusProvider.getBus().post(new EmptyMarker());
        isSaving = false;
        BWCApp.getApp().dismissModuleDialog();

        // The creation event is tracked only for new profiles.
        if (!editMode) {
            MixpanelTracker.getInstance().trackEvent("PROFIL_CREATE");
        }
        // The weight goal is saved on every successful finish, before any result is set.
        new SaveWeightGoalUsecase().saveWeightGoal();
        // The first-profile flow returns RESULT_OK and finishes without opening the profile list.
        if (getIntent().getBooleanExtra(KEY_CREATE_FIRST_PROFILE, false)) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        // Edit mode reports RESULT_OK to the caller; create mode opens the list, plainly without a
        // subscription or through restartWithoutMakingTheListRequest with one.
        if (editMode) {
            setResult(RESULT_OK);
        } else if (subscription == null) {
            startActivityPlain(ProfileListActivity.class);
        } else {
            ProfileListActivity.restartWithoutMakingTheListRequest(this);
        }

        finish();
    }

    /**
     * Selecting pictures from gallery.
     */
    private void openGallery() {
        // Picks any image type; the result comes back as request 100.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        boolean available = IntentUtil.doesIntentResolves(intent, this);

        if (available) {
            startActivityForResult(intent, 100);
        } else {
            Toast.makeText(this,
                    getString(R.string.profile_gallery_app_is_missing_or_disabled),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * In edit mode saves the profile; otherwise moves to the next page, or saves on the last one.
     */
    private void saveAndAdvance() {
        // Every page gets a do-nothing listener, which replaces any listener a page still holds,
        // and the upload starts at once.
        if (editMode) {
            for (Fragment fragment : fragments) {
                ((ChangeSource) fragment).setListener(new ChangeListener() {
                    @Override
                    public void onChanged() {
                    }
                });
            }
            saveProfile();
        } else {
            ((ChangeSource) fragments.get(currentPage)).setListener(new ChangeListener() {
                @Override
                public void onChanged() {
                    if (currentPage != TAB_COUNT - 1 && !editMode) {
                        nextPage();
                    } else {
                        saveProfile();
                    }
                }
            });
        }
    }

    /**
     * Fires the API request and displays the progress indicator.
     */
    private void saveProfile() {
        // A second call while an upload is running is dropped; the flag is cleared only on finish
        // or on an error path.
        if (isSaving) {
            return;
        }
        isSaving = true;

        BWCApp.getApp().showTopModuleDialog(Module.PROFILE);
        ProfileEditSession session = ProfileEditSession.getInstance();
        startProfileModule();
        // ProfileUpdateListener gets this activity and the session, and drives the contacts,
        // monitoring-key and finish steps after the upload.
        Dao.profile().uploadProfile(session.buildProfile(), new ProfileUpdateListener(ProfileEditActivity.this, session), 5, session.getChangedMeasurements());

    }

    /**
     * All three behaviours attach to cl_container and are then bound to their views through layout
     * params. showHeader and hideHeader need these fields set.
     */
    private void setupScrollBehaviors() {
        // Each behaviour is built without attributes and bound to cl_container; showHeader and
        // hideHeader call these fields, so touches need them set first.
        imageScrollBehavior = new ImageViewScrollBehavior(this, null);
        imageScrollBehavior.bindViews(viewHolder.get(R.id.cl_container, CoordinatorLayout.class));

        headerScrollBehavior = new ProfileHeaderScrollBehavior(this, null);
        headerScrollBehavior.bindViews(viewHolder.get(R.id.cl_container, CoordinatorLayout.class));

        placeholderScrollBehavior = new ProfilePlaceholderScrollBehavior(this, null);
        placeholderScrollBehavior.bindViews(viewHolder.get(R.id.cl_container, CoordinatorLayout.class));

        // The cast needs these views to be direct children of a CoordinatorLayout, or
        // getLayoutParams returns another type and the cast throws.
        CoordinatorLayout.LayoutParams profileImageLayoutParams = (CoordinatorLayout.LayoutParams) viewHolder.get(R.id.civ_profile_image).getLayoutParams();
        profileImageLayoutParams.setBehavior(imageScrollBehavior);

        CoordinatorLayout.LayoutParams profileLabelLayoutParams = (CoordinatorLayout.LayoutParams) viewHolder.get(R.id.ll_profile_label).getLayoutParams();
        profileLabelLayoutParams.setBehavior(placeholderScrollBehavior);

        CoordinatorLayout.LayoutParams screenHeaderLayoutParams = (CoordinatorLayout.LayoutParams) viewHolder.get(R.id.ll_screen_container).getLayoutParams();
        screenHeaderLayoutParams.setBehavior(headerScrollBehavior);

        // The detector is fed from dispatchTouchEvent, so it sees scrolls even when a child view
        // consumes them.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e, MotionEvent e1, float distanceX, float distanceY) {
                if (fragments.get(currentPage) instanceof ProfileScrollable) {
                    // Only pages implementing ProfileScrollable react. Example: distanceY = 20 on
                    // a scrollable page shows a hidden header and hides a visible one; -20 always
                    // shows it; values from -15 to 15 do nothing.
                    ProfileScrollable f = (ProfileScrollable) fragments.get(currentPage);

                    // Any scroll with distanceY below -15 also shows the header.
                    if ((Math.abs(distanceY) > 15 && f.isScrollable()
                            && !headerScrollBehavior.isVisible())
                            || distanceY < -15) {
                        showHeader();
                    } else if (distanceY > 15) {
                        hideHeader();
                    }
                }
                // The base result (false) is returned, and dispatchTouchEvent ignores the
                // detector's result anyway, so normal touch handling continues.
                return super.onScroll(e, e1, distanceX, distanceY);
            }
        });
    }

    /**
     * Setups the view pager with fragments.
     */
    private void setupTabs() {
        Intent intent = getIntent();
        // This is the page the caller asked for, or START_TAB when the extra is missing.
        startPage = intent.getIntExtra(NEW_PROFILE_PAGE_EDIT_KEY, START_TAB);
        pagerAdapter = new ProfilePagerAdapter(this, getFragmentManager());
        for (int i = 0; i < TAB_COUNT; i++) {
            // The fragments are taken from the adapter before setAdapter, so fragments.get(i) is
            // page i from the start.
            fragments.add((Fragment) pagerAdapter.instantiateItem(viewPager, i));
        }

        viewPager.setAdapter(pagerAdapter);
        // Swiping and tab taps are allowed only in edit mode; in create mode the user moves
        // between pages only through the button flow.
        viewPager.setSwipeEnabled(editMode);
        // A limit of 2 keeps all three pages alive on either side, so every fragment in the list
        // keeps its view and state for validation.
        viewPager.setOffscreenPageLimit(TAB_COUNT - 1);
        tabLayout.setTouchEnabled(editMode);
        tabLayout.setupWithViewPager(viewPager);
        // Only the third callback does anything: it copies tab.getPosition() into currentPage, which the
        // button and the scroll detector use to index fragments.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentPage = tab.getPosition();
            }
        });
        tabLayout.applyTabFont();
        // currentPage is still 0 here. With a page extra of 2, selectTab(2) then highlights up to
        // the last tab and sets the save label.
        selectTab(currentPage);
        if (startPage != START_TAB) {
            selectTab(startPage);
        }
    }

    /**
     * Setup the activity title with app name and button with icon.
     */
    private void setupHeader() {
        // Builds the page header inside ll_container; its extra info button opens
        // ProfileInformationActivity.
        PageHeaders.newPageHeader(this, getString(R.string.app_name_label), R.color.profile_color)
                .addExtraButton(R.drawable.ic_info_pivot, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivityPlain(ProfileInformationActivity.class);
                    }
                })
                .removeElevation()
                .setContainer((ViewGroup) viewHolder.get(R.id.ll_container))
                .build();
    }

    /**
     * Dialog that is displayed when some required fields are empty.
     */
    private void showIncompleteDialog() {
        // 4 dp converted to pixels, used for both the dialog corners and the button corners.
        int dialogCornerRadius = DisplayUtils2.fromDpToPx(4);
        BaseRoundDialog.Builder incompleteDialog = new BaseRoundDialog.Builder(this, Module.PROFILE);
        incompleteDialog.setTitleRes(R.string.profile_information);
        // The message differs by mode: in edit mode every page is checked, in create mode only the
        // current one.
        incompleteDialog.setMessageRes(editMode ? R.string.profile_edit_fill_all_fields : R.string.profile_fill_fields);
        incompleteDialog.addButton(getString(R.string.profile_ok));
        incompleteDialog.setCornerRadius(dialogCornerRadius);
        incompleteDialog.setButtonCornerRadius(dialogCornerRadius);
        incompleteDialog.create().show(this);
    }

    /**
     * Null-checks the application before showing the dialog; paired with endProfileModule, which
     * ProfileUpdateListener calls.
     */
    private void startProfileModule() {
        BWCApp app = BWCApp.getApp();
        if (app != null) {
            app.showTopModuleDialog(Module.PROFILE);
        }
    }

    final void endProfileModule() {
        BWCApp app = BWCApp.getApp();
        if (app != null) {
            app.dismissModuleDialog();
        }
    }

    /**
     * Validates all pages in edit mode, or only the current page otherwise.
     *
     * @return true if all are ok, or false otherwise.
     */
    private boolean validateAllPages() {
        // Pages are checked in order, and the first whose hasChanges() is false becomes the
        // current page. For example, if pages 0 and 2 pass and page 1 fails, currentPage becomes 1
        // and the method returns false.
        if (editMode) {
            for (int i = 0; i < fragments.size(); i++) {
                ChangeSource fragment = (ChangeSource) fragments.get(i);
                if (!fragment.hasChanges()) {
                    currentPage = i;
                    selectTab(i);
                    return false;
                }
            }
            return true;
        }
        return ((ChangeSource) fragments.get(currentPage)).hasChanges();
    }

    /**
     * Highlights tabs up to position and hides the keyboard. Only the last index changes the
     * button label; other positions leave it as it was.
     */
    private void selectTab(int position) {
        tabLayout.highlightTabsUpTo(position);
        Utils.hideKeyboard(this);
        if (position == TAB_COUNT - 1) {
            viewHolder.getTextView(R.id.tv_next).setText(R.string.profile_save);
        }
    }

    private static void openEditor(Activity activity, ProfileListResponse profile, String subscription, Integer page, int requestCode, boolean showDailyActivity) {
        openEditorWithOptions(activity, profile, subscription, page, requestCode, showDailyActivity, false);
    }

    /**
     * Extras are added only for non-null or true options, so the activity falls back to its
     * defaults otherwise. A null page, for example, makes setupTabs use START_TAB.
     */
    private static void openEditorWithOptions(Activity activity, ProfileListResponse profile, String subscription, Integer page, int requestCode, boolean showDailyActivity, boolean isFirstProfileCreate) {
        Intent intent = new Intent(activity, ProfileEditActivity.class);

        if (page != null) {
            intent.putExtra(NEW_PROFILE_PAGE_EDIT_KEY, page);
        }

        if (profile != null) {
            // The profile itself goes in through IntentUtil.addData; loadIntentData reads it back
            // with IntentUtil.getData to decide edit mode.
            intent.putExtra(NEW_PROFILE_KEY, true);
            IntentUtil.addData(intent, profile);
        }
        if (subscription != null) {
            intent.putExtra(SUBSCRIPTION_KEY, subscription);
        }
        if (showDailyActivity) {
            intent.putExtra(KEY_GO_TO_DAILY_ACTIVITY, true);
        }
        if (isFirstProfileCreate) {
            intent.putExtra(KEY_CREATE_FIRST_PROFILE, isFirstProfileCreate);
        }

        // -1 means the caller wants no result, so a plain startActivity is used.
        if (requestCode != -1) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void launch(Activity activity) {
        launch(activity, null, -1);
    }

    public static void launch(Activity activity, ProfileListResponse profile) {
        launch(activity, profile, -1);
    }

    public static void launch(Activity activity, ProfileListResponse profile, int requestCode) {
        openEditor(activity, profile, null, null, requestCode, false);
    }

    /**
     * Opens directly on the given page index, which setupTabs reads from
     * NEW_PROFILE_PAGE_EDIT_KEY.
     */
    public static void launch(Activity activity, ProfileListResponse profile, int page, int requestCode) {
        openEditor(activity, profile, null, page, requestCode, false);
    }

    public static void launch(Activity activity, ProfileListResponse profile, String subscription) {
        openEditor(activity, profile, subscription, null, -1, false);
    }

    public static void launchAndGoToDailyActivity(Activity activity, ProfileListResponse profile, int requestCode) {
        openEditor(activity, profile, null, null, requestCode, true);
    }

    /**
     * Only this entry point sets KEY_CREATE_FIRST_PROFILE; with no profile it runs in create mode
     * and finishes with RESULT_OK.
     */
    public static void openToCreateFirstProfile(Activity activity, int requestCode) {
        openEditorWithOptions(activity, null, null, null, requestCode, false, true);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // Validation decides between continuing with saveAndAdvance and showing the
        // incomplete-fields dialog.
        viewHolder.get(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean valid = validateAllPages();
                if (valid) {
                    saveAndAdvance();
                } else {
                    showIncompleteDialog();
                }
            }
        });

        viewHolder.get(R.id.civ_profile_image).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Button indexes follow the order in which the buttons are added: 0 gallery, 1
                // camera, 2 cancel.
                BaseRoundDialog.Builder imageSourceDialog = new BaseRoundDialog.Builder(ProfileEditActivity.this, Module.PROFILE);
                imageSourceDialog.setTitleRes(R.string.profile_select_picture_sources);
                imageSourceDialog.addButtonFromContext(ProfileEditActivity.this, R.string.profile_phone_gallery);
                imageSourceDialog.addButtonFromContext(ProfileEditActivity.this, R.string.profile_take_picture);
                imageSourceDialog.addButtonFromContext(ProfileEditActivity.this, android.R.string.cancel);
                imageSourceDialog.setClickListener(new BaseRoundDialog.OnCompositeClickListener() {
                    @Override
                    public void onCompositeClick(DialogFragment dialog, int which) {
                        switch (which) {
                            case 0: // gallery
                                // When permission is missing, checkReadPermission asks for it and
                                // returns false; onRequestPermissionsResult then opens the
                                // gallery.
                                if (checkReadPermission()) {
                                    openGallery();
                                }
                                break;
                            case 1: // take picture
                                // The camera path always goes through the storage permission
                                // request, which opens the camera only when the user accepts.
                                requestStoragePermission();
                                break;
                            case 2: // cancel
                                dialog.dismiss();
                                break;
                        }
                    }
                });
                imageSourceDialog.create().show(ProfileEditActivity.this);
            }
        });
    }

    public void hideHeader() {
        imageScrollBehavior.hide(profileImage);
        headerScrollBehavior.collapse();
        placeholderScrollBehavior.hide((LinearLayout) viewHolder.get(R.id.ll_profile_label));
    }

    /**
     * From API 23 the permission is checked at runtime and, if missing, requested with request
     * code 1; below 23 it was granted at install.
     */
    public boolean checkReadPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Logs.d(TAG, "Permission is granted");
                return true;
            } else {
                Logs.d(TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Logs.d(TAG, "Permission is granted");
            return true;
        }
    }

    /**
     * Only a true value acts. Page 0 is refreshed only when it is added and visible, and the cast
     * requires page 0 to be a ProfileEditDetailsFragment.
     */
    public void onDetailsVisibilityChanged(boolean visible) {
        if (visible) {
            hideHeader();
            // Refreshes the step length when the details page is shown.
            if (pagerAdapter.getItem(0).isAdded() && pagerAdapter.getItem(0).isVisible()) {
                ((ProfileEditDetailsFragment) pagerAdapter.getItem(0)).updateStepLength();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before normal dispatch; the result of the base dispatch is
        // returned unchanged.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The app language is reset on the base context after returning from another activity.
        LocaleContextWrapper.resetLanguageBUG(getBaseContext());

        // Results for request code 2 are ignored entirely.
        if (requestCode == 2) {
            return;
        }
        // A cancelled gallery, camera or crop shows a toast and returns, so a cancelled crop
        // leaves the current avatar unchanged.
        if (resultCode == Activity.RESULT_CANCELED) {
            Toast toast = Toast.makeText(ProfileEditActivity.this, R.string.profile_no_image_selected_error, Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        Intent startCropImage = new Intent(ProfileEditActivity.this, CropImageActivity.class);
        switch (requestCode) {
            case 100: // gallery
                // A gallery result without data shows a toast and does not start the crop.
                if (data == null) {
                    Toast toast = Toast.makeText(ProfileEditActivity.this, "No image selected", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                startCropImage.putExtra(IMAGE_SOURCE, IMAGE_SOURCE_LOCAL);
                startCropImage.setData(data.getData());
                break;
            case 101: // camera
                startCropImage.putExtra(IMAGE_SOURCE, IMAGE_SOURCE_CAMERA);
                // Only the File is passed, and the crop screen reads the image the camera wrote
                // into it.
                startCropImage.putExtra("imageFile", imageFile);
                break;
            case 102: // cropped image
                // If the path does not decode to a bitmap, nothing on screen changes.
                croppedImagePath = data.getStringExtra(CROPED_IMAGE_PATH);
                Bitmap bitmap = ImageFileUtils.getBitmapFromPath(croppedImagePath);
                if (bitmap != null) {
                    viewHolder.getImageView(R.id.civ_profile_image).setImageDrawable(
                            new BitmapDrawable(getResources(), bitmap));
                    // The placeholder label is hidden and its behaviour disabled, so scrolling
                    // cannot bring it back over the new picture.
                    viewHolder.get(R.id.ll_profile_label).setVisibility(View.GONE);
                    placeholderScrollBehavior.disable();
                }
                // The method returns here, so a crop result never starts another crop.
                return;
            default:
                break;
        }
        // Passes the window position and size of the profile image to the crop activity.
        int[] pos = new int[2];
        viewHolder.get(R.id.civ_profile_image).getLocationInWindow(pos);
        startCropImage.putExtra("profileimgx", pos[0]);
        startCropImage.putExtra("profileimgy", pos[1]);
        startCropImage.putExtra("profile_img_width", viewHolder.get(R.id.civ_profile_image).getWidth());
        startCropImage.putExtra("profile_img_height", viewHolder.get(R.id.civ_profile_image).getHeight());
        startActivityForResult(startCropImage, 102);
        // Passing 0 and 0 turns off the transition animation into the crop screen.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation; "yes" (index 0) finishes, and "no" keeps the activity
        // open.
        int dialogCornerRadius = DisplayUtils2.fromDpToPx(4);
        BaseRoundDialog.Builder dialog = new BaseRoundDialog.Builder(ProfileEditActivity.this, Module.PROFILE);
        dialog.setTitleRes(R.string.profile_confirm_navigation_title);
        dialog.setMessageRes(R.string.profile_confirm_navigation_message);
        dialog.addButton(getString(R.string.profile_yes));
        dialog.addButton(getString(R.string.profile_no));
        dialog.setCornerRadius(dialogCornerRadius);
        dialog.setButtonCornerRadius(dialogCornerRadius);
        dialog.setClickListener(new BaseRoundDialog.OnCompositeClickListener() {
            @Override
            public void onCompositeClick(DialogFragment dialog, int which) {
                if (which == 0) {
                    if (editMode) {
                        // Only edit mode reports RESULT_CANCELED; in create mode no result is set
                        // before finishing.
                        setResult(RESULT_CANCELED);
                    }
                    finish();
                }
            }
        });
        dialog.create().show(ProfileEditActivity.this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked, so any first permission granted through this callback
        // opens the gallery.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Logs.d(TAG, "Permission: " + permissions[0] + "was " + grantResults[0]);
            //resume tasks needing this permission
            openGallery();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_edit_activity;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
        // These casts need the layout views to have the profile-specific types.
        tabLayout = (ProfileTabLayout) viewHolder.get(R.id.tl_profile_edit);
        viewPager = (ProfileViewPager) viewHolder.get(R.id.vp_profile_edit);
        profileImage = (CircleImageView) viewHolder.get(R.id.civ_profile_image);
    }

    @Override
    protected void initData() {
        // loadIntentData must come first because setupTabs reads editMode. setupScrollBehaviors
        // builds the gestureDetector that dispatchTouchEvent uses.
        super.initData();
        loadIntentData();
        setupHeader();
        setupTabs();
        captureViewPositions();
        setupScrollBehaviors();
        // When the launch intent has this flag, a click on the daily_activity view is simulated
        // once the screen is set up.
        if (getIntent().getBooleanExtra("KEY_MOVE_TO_DAILY_ACTIVITY", false)) {
            findViewById(R.id.daily_activity).performClick();
        }
    }

    /**
     * With no key, the activity finishes at once. Otherwise both success and error end in
     * finishWithResult, so a failed key upload does not stop the screen from finishing.
     */
    final void sendMonitoringUid(String profileId, String monitoringKey, Date monitoringValidUntill) {
        if (monitoringKey != null) {
            Dao.profile().sendProfileUid(profileId,
                    monitoringKey,
                    monitoringValidUntill,
                    new DataOperationListener<UidResponse, VolleyError>() {
                        @Override
                        public void onDataError(VolleyError err) {
                            Log.e(TAG, "sendUidToServer error= " + err.toString());
                            // The flag and dialog are cleared here and again inside
                            // finishWithResult.
                            isSaving = false;
                            BWCApp.getApp().dismissModuleDialog();
                            finishWithResult();
                        }

                        @Override
                        public void onDataSuccess(UidResponse resp) {
                            super.onDataSuccess(resp);
                            String successMessage = "sendUidToServer success= " + resp.toString();
                            // The stored value is built from the sent key, id and date, not from
                            // the response; a null date becomes a deadline of 0.
                            UidResponse uidResponse = new UidResponse(monitoringKey,
                                    profileId,
                                    monitoringValidUntill != null ? monitoringValidUntill.getTime() : 0);
                            saveMonitoringUid(uidResponse);
                            finishWithResult();
                        }
                    });
        } else {
            finishWithResult();
        }
    }

    /**
     * Updates the current locally stored profile; a deadline of 0 keeps the valid-until date it
     * already has.
     */
    private void saveMonitoringUid(UidResponse uid) {
        ProfileListResponse profile = Dao.profile().getCurrentProfile();
        profile.setMonitoringKey(uid.getUid());
        if (uid.getDeadline() != 0) {
            profile.setMonitoringValidUntil(uid.getDeadline());
        }
        Dao.profile().saveProfile(profile);
    }

    /**
     * An empty list succeeds at once. Otherwise a false result or an error shows a toast and calls
     * onError.
     */
    private void deleteContacts(final List<String> contactsToDelete, final String userId, final SaveCallback saveCallback) {
        if (!contactsToDelete.isEmpty()) {
            Dao.profile().deleteContacts(contactsToDelete, new DataOperationListener<Boolean, Exception>() {
                @Override
                public void onDataSuccess(Boolean data) {
                    super.onDataSuccess(data);
                    if (data) {
                        saveCallback.onSuccess();
                    } else {
                        Toast.makeText(ProfileEditActivity.this, R.string.profile_err_save_contact, Toast.LENGTH_LONG).show();
                        saveCallback.onError();
                    }
                }

                @Override
                public void onDataError(Exception e) {
                    super.onDataError(e);
                    Toast.makeText(ProfileEditActivity.this, R.string.profile_err_save_contact, Toast.LENGTH_LONG).show();
                    saveCallback.onError();
                }
            });
        } else {
            saveCallback.onSuccess();
        }
    }

    /**
     * Adds and update contact list to the server
     */
    final void saveContacts(List<Contact> contacts, final String userId, final SaveCallback saveCallback) {
        // DELETED contacts go to the delete list by id, UPDATED and NEW ones are posted, and any
        // other status is skipped.
        final List<String> contactsToDelete = new ArrayList<>();
        List<ContactPOST> contactsToSave = new ArrayList<>();

        for (Contact contact : contacts) {
            if (contact.getStatus() == Contact.Status.DELETED) {
                contactsToDelete.add(contact.getId());
                continue;
            }

            if (contact.getStatus() == Contact.Status.UPDATED || contact.getStatus() == Contact.Status.NEW) {
                contactsToSave.add(new ContactPOST(contact));
            }
        }
        // Updates run before deletes. For example, [NEW a, DELETED b] posts a, deletes b, then
        // calls onSuccess once; a failed post stops before any delete.
        if (!contactsToSave.isEmpty()) {
            Dao.profile().updateContacts(contactsToSave, userId, new DataOperationListener<ContactPOST[], Exception>() {
                @Override
                public void onDataSuccess(ContactPOST[] data) {
                    super.onDataSuccess(data);
                    deleteContacts(contactsToDelete, userId, saveCallback);
                }

                @Override
                public void onDataError(Exception e) {
                    super.onDataError(e);
                    Toast.makeText(ProfileEditActivity.this, R.string.profile_err_save_contact, Toast.LENGTH_LONG).show();
                    saveCallback.onError();
                }
            });
        } else {
            deleteContacts(contactsToDelete, userId, saveCallback);
        }
    }

    /**
     * On each path in saveContacts and deleteContacts, exactly one of these methods is called
     * once.
     */
    interface SaveCallback {
        void onSuccess();

        void onError();
    }
}
