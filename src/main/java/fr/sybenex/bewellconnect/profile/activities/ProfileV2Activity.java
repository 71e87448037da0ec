/*
 * Shows the current profile's screen: a header with info and edit buttons, a three-tab pager, the
 * profile photo, name and age, and a bottom indicator. initData runs the setup in order: it starts
 * two async loads (medical history and disease categories), builds the header and pager,
 * instantiates the tab fragments, records view offsets once layout is done, attaches the scroll
 * behaviors, and then renders the profile and wires the indicator. The async callbacks only set
 * dirty flags, and the medical history tab reloads its fragment the next time it is selected while
 * a flag is set. When the edit screen returns RESULT_OK, the profile is read again, the first two
 * tabs reload, and contacts are fetched again so the third tab reloads.
 */
package fr.sybenex.bewellconnect.profile.activities;

import android.app.Fragment;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.dashboard.activities.DashBoardActivity;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.profile.activities.v2.ProfileEditActivity;
import fr.sybenex.bewellconnect.profile.activities.v2.ProfileInformationActivity;
import fr.sybenex.bewellconnect.profile.data.holders.Contact;
import fr.sybenex.bewellconnect.profile.data.holders.DiseaseCategoryItem;
import fr.sybenex.bewellconnect.profile.data.holders.MedicalHistoryInfo;
import fr.sybenex.bewellconnect.profile.data.holders.MedicalListResponse;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.profile.fragments.ProfileContactV2Fragment;
import fr.sybenex.bewellconnect.profile.fragments.ProfileMedicalHistoryV2Fragment;
import fr.sybenex.bewellconnect.profile.fragments.ProfileOverviewV2Fragment;
import fr.sybenex.bewellconnect.profile.ui.ProfileTabLayout;
import fr.sybenex.bewellconnect.profile.ui.ProfileViewPager;
import fr.sybenex.bewellconnect.profile.ui.behaviors.ImageViewScrollBehavior;
import fr.sybenex.bewellconnect.profile.ui.behaviors.ProfileHeaderScrollBehavior;
import fr.sybenex.bewellconnect.adapters.ProfilePagerAdapter;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.ui.CircleImageView;
import fr.sybenex.bewellconnect.zbase.ui.indicator.BaseModuleCircleIndicator;
import fr.sybenex.bewellconnect.zbase.ui.indicator.IndicatorEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProfileV2Activity extends BaseMenuActivity {

    /**
     * Request code for ProfileEditActivity; onActivityResult acts only on a RESULT_OK answer
     * carrying this code.
     */
    public static final int EDIT_PROFILE_RC = 100;
    /**
     * Index of the profile button in the bottom indicator, also used as the base pager position:
     * +1 is the medical history tab and +2 the contacts tab.
     */
    public static final int PROFILE_BOTTOM_BUTTON_INDEX = 0;
    public static final String KEY_CONTACT = "contact";

    private static final int START_TAB = 0;
    private static final int TAB_COUNT = 3;

    /**
     * Views whose vertical positions are copied into tabOffsets after layout; tabOffsets[i]
     * belongs to scrollTargetIds[i], so reordering this array reorders the offsets.
     */
    private static final int[] scrollTargetIds = {
            R.id.iv_header,
            R.id.tl_profile_edit,
            R.id.civ_profile_image,
            R.id.tab_layout_divider,
            R.id.vp_profile_edit
    };

    ProfileTabLayout tabLayout;
    ProfileViewPager viewPager;
    ProfilePagerAdapter pagerAdapter;
    CircleImageView profileImage;

    private BaseModuleCircleIndicator indicator;

    ImageViewScrollBehavior imageScrollBehavior;
    ProfileHeaderScrollBehavior headerScrollBehavior;
    GestureDetector gestureDetector;

    ProfileListResponse profile;
    List<Fragment> fragments = new ArrayList<>();
    int selectedTab = START_TAB;

    /**
     * Set by the async load callbacks and cleared in onTabSelected once tab 1 has reloaded.
     */
    boolean medicalHistoryDirty = false;
    boolean diseaseCategoriesDirty = false;

    /**
     * Fetches the history for the current profile id and stores it on the current profile; the
     * fragment is not reloaded here, only flagged for the next selection of tab 1. No error
     * handler is overridden, so a failed fetch leaves the flag unchanged.
     */
    private void loadMedicalHistory () {
        Dao.profile().fetchMedicalHistory(Dao.profile().getCurrentProfileId2(), new DataOperationListener<MedicalHistoryInfo[], Exception>() {
            @Override
            public void onDataSuccess(MedicalHistoryInfo[] result) {
                super.onDataSuccess(result);
                Dao.profile().getCurrentProfile().setMedicalHistory(Arrays.asList(result));
                medicalHistoryDirty = true;
            }
        });
    }

    private float tabTopOffset;
    private float[] tabOffsets;

    /**
     * Posting to ll_container defers the reads until after layout so getY returns measured
     * positions; until the runnable runs, tabTopOffset is 0 and tabOffsets is null.
     */
    private void setupTabOffsets() {
        //Make sure all views are measured!
        viewHolder.get(R.id.ll_container).post(new Runnable() {
            @Override
            public void run() {
                tabTopOffset = tabLayout.getY();
                // The cast drops the fraction, e.g. a tab layout at y = 123.7 px gives an offset
                // of 123.
                viewPager.setOffset((int) tabTopOffset);
                tabOffsets = new float[scrollTargetIds.length];
                //Vertical position of each of these views within its parent, in px
                for (int i = 0; i < scrollTargetIds.length; i++) {
                    tabOffsets[i] = viewHolder.get(scrollTargetIds[i]).getY();
                }
            }
        });
    }

    /**
     * Calls instantiateItem for each of the TAB_COUNT positions, so it needs the adapter set by
     * setupViewPager first.
     */
    private void loadFragments() {
        fragments = new ArrayList<>();
        for (int i = 0; i < TAB_COUNT; i++) {
            fragments.add((Fragment) pagerAdapter.instantiateItem(viewPager, i));
        }
    }

    /**
     * setupListeners is reached through this method, so it must run after bindViewHolder has
     * assigned indicator and tabLayout.
     */
    private void setupIndicator() {
        indicator.resetIndicator(IndicatorEnum.SHELF_MY_DOC_NORMAL.id);
        setupListeners();
    }

    private void loadProfilePhoto() {
        // The placeholder icon shows while the photo loads; the menu is then refreshed.
        Glide.with(this).load(profile.getPhotoPath()).placeholder(R.drawable.ic_info_profile).into(profileImage);
        super.refreshMenu();
    }

    private void showNameAndAge() {
        viewHolder.getTextView(R.id.txt_name).setText(profile.getFirstAndLastName());
        // Ages of one year or more use the year plural; younger profiles use months, e.g. 0 years
        // and 7 months shows the month plural with 7.
        if (profile.getAgeInYears() >= 1) {
            viewHolder.getTextView(R.id.txt_age).setText(getResources().getQuantityString(R.plurals.year, profile.getAgeInYears(), profile.getAgeInYears()));
        } else {
            viewHolder.getTextView(R.id.txt_age).setText(getResources().getQuantityString(R.plurals.month, profile.getAgeInMonths(), profile.getAgeInMonths()));
        }
    }

    private void setupScrollBehaviors() {
        imageScrollBehavior = new ImageViewScrollBehavior(this, null);
        headerScrollBehavior = new ProfileHeaderScrollBehavior(this, null);
        ((CoordinatorLayout.LayoutParams) viewHolder.get(R.id.ll_label_container).getLayoutParams())
                .setBehavior(imageScrollBehavior);
        ((CoordinatorLayout.LayoutParams) viewHolder.get(R.id.ll_screen_container).getLayoutParams())
                .setBehavior(headerScrollBehavior);
        // The listener only delegates to the default onScroll; dispatchTouchEvent feeds it every
        // touch event.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
    }

    private void setupViewPager() {
        pagerAdapter = new ProfilePagerAdapter(this, getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both neighbours of any page alive, so with three tabs no page is
        // destroyed while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setSwipeEnabled(true);
        tabLayout.setTouchEnabled(true);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.applyTabFont();
        // Initially selects START_TAB (0).
        selectTab(selectedTab);
    }

    private void setupPageHeader() {
        PageHeaders.newPageHeader(this, R.string.app_name_label, R.color.subscribe_bw)
                .addExtraButton(R.drawable.ic_info_pivot, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivityPlain(ProfileInformationActivity.class);
                    }
                })
                .addExtraButton(R.drawable.ic_edit_profile, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the current pager index and EDIT_PROFILE_RC; the RESULT_OK answer
                        // is handled in onActivityResult.
                        ProfileEditActivity.launch(ProfileV2Activity.this, Dao.profile().getCurrentProfile(), viewPager.getCurrentItem(), EDIT_PROFILE_RC);
                    }
                })
                .setApplyPaddingToExtraButtons(true)
                .removeElevation()
                .setContainer((ViewGroup) viewHolder.get(R.id.ll_container))
                .build();
    }

    /**
     * On success the contacts become the current profile's contacts group; both success and error
     * reload the contacts fragment at position 2, so the tab refreshes even when the fetch fails.
     */
    private void loadContacts () {
        Dao.profile().fetchContacts(new DataOperationListener<Contact[], Exception>() {
            @Override
            public void onDataSuccess(Contact[] result) {
                super.onDataSuccess(result);
                Dao.profile().getCurrentProfile().setNetworkVO(ProfileListResponse.createContactsGroup(new ArrayList<>(Arrays.asList(result))));
                ((ProfileContactV2Fragment)pagerAdapter.getItem(PROFILE_BOTTOM_BUTTON_INDEX + 2)).reload();
            }

            @Override
            public void onDataError(Exception exception) {
                super.onDataError(exception);
                ((ProfileContactV2Fragment)pagerAdapter.getItem(PROFILE_BOTTOM_BUTTON_INDEX + 2)).reload();
            }
        });
    }

    /**
     * On the last tab (position 2) the tv_next label switches to the save text; other positions
     * leave the label as it was.
     */
    private void selectTab(int newPosition) {
        tabLayout.highlightTabsUpTo(newPosition);
        if (newPosition == 2) {
            viewHolder.getTextView(R.id.tv_next).setText(R.string.profile_save);
        }
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        // Indicator child 2 opens the dashboard and child 1 the home screen; child 0 is the
        // current profile screen.
        indicator.getChildView(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityPlain(DashBoardActivity.class);
                // Passing 0 for both animations switches screens without a transition.
                overridePendingTransition(0, 0);
            }
        });
        indicator.getChildView(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.open(ProfileV2Activity.this);
            }
        });

        // Tab 1 is reloaded only when async loads have marked data dirty, so selecting the tab
        // costs nothing otherwise.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Refresh the medical history tab once new data has arrived
                if (tab.getPosition() == 1 && (diseaseCategoriesDirty || medicalHistoryDirty)) {
                    ((ProfileMedicalHistoryV2Fragment)pagerAdapter.getItem(1)).reload();
                    // Both flags are cleared together because one reload shows both the new
                    // history and the new categories.
                    diseaseCategoriesDirty = false;
                    medicalHistoryDirty = false;
                }
            }
        });

    }

    /**
     * Uses the cached categories unless they are null or empty or were fetched for another
     * language, e.g. a cache stored for one server key is refetched after the language changes. On
     * success it saves the categories and their language and flags tab 1 for a reload.
     */
    public void loadDiseaseCategories() {
        final String languageCode = Dao.profile().getLanguage().getServerKey();
        final String s = Dao.profile().getDiseaseCategoriesLanguage();
        List<DiseaseCategoryItem> dc = Dao.profile().getDiseaseCategories();
        if (dc == null || dc.isEmpty() || !languageCode.equals(s)) {
            Dao.profile().fetchMedicalHistoryList(languageCode, new DataOperationListener<MedicalListResponse, Exception>() {
                @Override
                public void onDataSuccess(MedicalListResponse result) {
                    super.onDataSuccess(result);
                    Dao.profile().saveDiseaseCategories(result.getCategories());
                    Dao.profile().setDiseaseCategoriesLanguage(languageCode);
                    diseaseCategoriesDirty = true;
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees each event before normal dispatch; its return value is ignored, so it
        // never consumes an event.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected boolean isFooterEnabled() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled edits and other request codes leave the screen unchanged.
        if (requestCode == EDIT_PROFILE_RC && resultCode == RESULT_OK) {
            // Re-read from Dao so the photo, name and age shown below match the stored profile.
            profile = Dao.profile().getCurrentProfile();
            loadProfilePhoto();
            showNameAndAge();
            ((ProfileMedicalHistoryV2Fragment) pagerAdapter.getItem(PROFILE_BOTTOM_BUTTON_INDEX + 1)).reload();
            ((ProfileOverviewV2Fragment) pagerAdapter.getItem(PROFILE_BOTTOM_BUTTON_INDEX)).reload();
            loadContacts();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The profile button is highlighted again on every resume; buttons 1 and 2 open other screens.
        indicator.checkItem(PROFILE_BOTTOM_BUTTON_INDEX);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_v2_activity;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
        tabLayout = (ProfileTabLayout) viewHolder.get(R.id.tl_profile_edit);
        viewPager = (ProfileViewPager) viewHolder.get(R.id.vp_profile_edit);
        profileImage = (CircleImageView) viewHolder.get(R.id.civ_profile_image);
        indicator = (BaseModuleCircleIndicator) viewHolder.get(R.id.vp_custom);
        viewHolder.getLinearLayout(R.id.ll_label_container);
    }

    @Override
    protected void initData() {
        super.initData();
        loadMedicalHistory();
        loadDiseaseCategories();
        setupPageHeader();
        setupViewPager();
        loadFragments();
        setupTabOffsets();
        setupScrollBehaviors();

        // profile must be assigned before loadProfilePhoto and showNameAndAge, which both
        // dereference it.
        profile = Dao.profile().getCurrentProfile();
        loadProfilePhoto();
        showNameAndAge();
        setupIndicator();
    }
}
