/*
 * Shows a nearby-places search screen where the user ticks place categories in a list and picks
 * one of four distance options, then opens MapActivity with the chosen category flags, radius and
 * distance label once fine location permission is granted. bindViewHolder looks up the views and
 * fills the option lists, so it must run before initData and setupListeners, which use those
 * fields. The category flags live in searchOption and are kept in sync with MapOptionAdapter
 * through its selection listener and again in onResume. The radius and selected label are changed
 * only by onClick.
 */
package fr.sybenex.bewellconnect.find.activities;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralerio.view.FTextView;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.searchoption.adapter.MapOptionAdapter;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.settings.units.UnitTable;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.permissions.MPermissions;

import java.util.ArrayList;

import rx.functions.Action1;

/**
 * The class also serves as the single click listener for all eight option views (four bullets and
 * four labels).
 */
public class FindActivity extends BaseMenuActivity implements View.OnClickListener {

    /**
     * Each optionID is a distinct power of two, so a set of options fits in one int as bit flags;
     * for example DOCTOR and PARK together give 1 | 16 = 17.
     */
    public enum SearchOption {
        DOCTOR(1, R.drawable.map_doctor_icon, R.drawable.ic_map_pin_doctor, R.string.find_map_option_doctor, "doctor"),
        GYM(2, R.drawable.map_gym_icon, R.drawable.ic_map_pin_gym, R.string.find_map_option_gym, "gym"),
        HOSPITAL(4, R.drawable.map_hospital_icon, R.drawable.ic_map_pin_hospital, R.string.find_map_option_hospital, "hospital"),
        PHARMACY(8, R.drawable.map_pharmacy_icon, R.drawable.ic_map_pin_pharmacy, R.string.find_map_option_pharmacy, "pharmacy"),
        PARK(16, R.drawable.map_park_icon, R.drawable.ic_map_pin_park, R.string.find_map_option_park, "park"),
        PET_STORE(32, R.drawable.map_pet_store_icon, R.drawable.ic_map_pin_pet_store, R.string.find_map_option_pet_store, "pet_store"),
        SHOE_STORE(64, R.drawable.map_shoe_store_icon, R.drawable.ic_map_pin_sport_store, R.string.find_map_option_shoe_store, "shoe_store"),
        SPA(128, R.drawable.map_spa_icon, R.drawable.ic_map_pin_spa, R.string.find_map_option_spa, "spa"),
        STADIUM(256, R.drawable.map_stadium_icon, R.drawable.ic_map_pin_stadium, R.string.find_map_option_stadium, "stadium"),
        VETERINARY_CARE(512, R.drawable.map_veterinary_care_icon, R.drawable.ic_map_pin_veterinary, R.string.find_map_option_veterinary_care, "veterinary_care");

        private int optionID;
        private int drawableID;
        private int textID;
        private int pinID;
        private String searchName;

        /**
         * The argument order is drawable, pin, then text, which differs from the field declaration
         * order, so new constants must pass the pin icon before the label string.
         */
        SearchOption(int optionID, int drawableID, int pinID, int textID, String searchName) {
            this.optionID = optionID;
            this.drawableID = drawableID;
            this.pinID = pinID;
            this.textID = textID;
            this.searchName = searchName;
        }

        public int getOptionId() {
            return optionID;
        }

        public int getDrawableId() {
            return drawableID;
        }

        public int getTextId() {
            return textID;
        }

        public String getSearchName() {
            return searchName;
        }

        public int getPinId() {
            return pinID;
        }
    }

    /**
     * The four distance options are fixed: bullet N and label N always belong together and map to
     * one radius in onClick.
     */
    private ImageView optionButton1, optionButton2, optionButton3, optionButton4;
    private TextView optionText1, optionText2, optionText3, optionText4;
    private ArrayList<ImageView> optionButtons;
    private ArrayList<TextView> optionTexts;
    private ListView listView;
    private View selectedButton;
    private View selectedText;
    private View searchButton;

    /**
     * searchOption holds the category flags reported by the adapter, and 0 means nothing is
     * ticked, which blocks the search. radius is passed to the map unchanged.
     */
    private int searchOption;
    private int radius;

    public FindActivity() {
        super();
        optionButtons = new ArrayList<>();
        optionTexts = new ArrayList<>();
    }

    /**
     * Moves label 3 horizontally relative to its bullet's center: leftMargin = centerX - margin +
     * textWidth / 2 - buttonWidth, where margin is the 16dp dimension converted to pixels. For
     * example, centerX 200, margin 16, text width 60 and button width 40 give 200 - 16 + 30 - 40 =
     * 174. It needs measured widths, so it is only called from a posted Runnable.
     */
    private void alignSelectorForOption3() {
        int margin = (int) getResources().getDimension(R.dimen.standard_16_dp);
        Point centerPoint = getCenterOnScreen(optionButton3);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) optionText3.getLayoutParams();
        params.leftMargin = centerPoint.x - margin + optionText3.getWidth() / 2 - optionButton3.getWidth();
        optionText3.setLayoutParams(params);
    }


    /**
     * Same margin calculation as for option 3, applied to label 2 and bullet 2.
     */
    private void alignSelectorForOption2() {
        int margin = (int) getResources().getDimension(R.dimen.standard_16_dp);
        Point centerPoint = getCenterOnScreen(optionButton2);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) optionText2.getLayoutParams();
        params.leftMargin = centerPoint.x - margin + optionText2.getWidth() / 2 - optionButton2.getWidth();
        optionText2.setLayoutParams(params);
    }

    /**
     * Chooses the kilometre or mile variant of each label, depending on whether the default unit
     * is selected for "distance".
     */
    private void refreshOptionLabels() {
        final boolean metric = UnitTable.isDefaultSelected("distance");
        optionText1.setText(metric ? R.string.distance_option_1_km : R.string.distance_option_1_mi);
        optionText2.setText(metric ? R.string.distance_option_2_km : R.string.distance_option_2_mi);
        optionText3.setText(metric ? R.string.distance_option_3_km : R.string.distance_option_3_mi);
        optionText4.setText(metric ? R.string.distance_option_4_km : R.string.distance_option_4_mi);
    }

    /**
     * Falls back to label 1 so the distance text sent to the map matches the default radius of 500
     * when the user never tapped an option. The cast below relies on the label views being
     * FTextView in the layout.
     */
    private void startMapSearch() {
        if (selectedText == null) {
            selectedText = optionText1;
        }

        if (searchOption == 0) {
            Toast.makeText(this, R.string.find_map_no_option_toast, Toast.LENGTH_LONG).show();
        } else {
            Dao.realytics().sendMetric("ClickToFind");
            Intent mapIntent = new Intent(FindActivity.this, MapActivity.class);
            mapIntent.putExtra("options", FindActivity.this.searchOption);
            mapIntent.putExtra("radius", FindActivity.this.radius);
            mapIntent.putExtra("distanceSelected", ((FTextView) selectedText).getText());
            startActivity(mapIntent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
        // These defaults match option 1, which initData marks as selected.
        searchOption = 0;
        radius = 500;

        optionButton1 = viewHolder.getImageView(R.id.btn_option1);
        optionButton2 = viewHolder.getImageView(R.id.btn_option2);
        optionButton3 = viewHolder.getImageView(R.id.btn_option3);
        optionButton4 = viewHolder.getImageView(R.id.btn_option4);
        // Bullets and labels are added in option order, and updateSelection walks these lists to
        // reset the options that were not chosen.
        optionButtons.add(optionButton1);
        optionButtons.add(optionButton2);
        optionButtons.add(optionButton3);
        optionButtons.add(optionButton4);
        optionText1 = viewHolder.getTextView(R.id.btn_option1_text);
        optionText2 = viewHolder.getTextView(R.id.btn_option2_text);
        optionText3 = viewHolder.getTextView(R.id.btn_option3_text);
        optionText4 = viewHolder.getTextView(R.id.btn_option4_text);
        optionTexts.add(optionText1);
        optionTexts.add(optionText2);
        optionTexts.add(optionText3);
        optionTexts.add(optionText4);
        listView = (ListView) viewHolder.get(R.id.option_list_view);
        searchButton = viewHolder.get(R.id.search_button);
    }

    @Override
    protected void initData() {
        super.initData();

        // The menu event is tracked unless the screen was opened with the from_checkup extra set
        // to true; a missing extras bundle counts as not from checkup.
        final Bundle extras = getIntent().getExtras();
        if (extras == null || !extras.getBoolean("from_checkup", false))
            MixpanelTracker.getInstance().trackEvent("MENU_FIND");

        PageHeaders.newPageHeader(Module.PROFILE, this, R.string.find_map_nearby_search)
                .hideMenuButton()
                .setContainer(R.id.lay_container)
                .build();

        optionText1.setSelected(true);

        refreshOptionLabels();

        // Posting defers the alignment until after layout, because getWidth and the window
        // location are still 0 before the views are measured.
        optionButton2.post(new Runnable() {
            @Override
            public void run() {
                alignSelectorForOption2();
            }
        });

        optionButton3.post(new Runnable() {
            @Override
            public void run() {
                alignSelectorForOption3();
            }
        });
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        optionButton1.setOnClickListener(this);
        optionButton2.setOnClickListener(this);
        optionButton3.setOnClickListener(this);
        optionButton4.setOnClickListener(this);
        optionText1.setOnClickListener(this);
        optionText2.setOnClickListener(this);
        optionText3.setOnClickListener(this);
        optionText4.setOnClickListener(this);

        // The adapter starts from the current flags, which are 0 here, and reports every change
        // back so that searchOption always holds its latest selection.
        listView.setAdapter(new MapOptionAdapter(getApplicationContext(), searchOption, new MapOptionAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(int options) {
                searchOption = options;
            }
        }));

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search starts only on ACCEPT. The subscription is released after any result,
                // so each button press starts a fresh permission request.
                final MPermissions.PermissionBuilder permissionBuilder = MPermissions.with(FindActivity.this, "android.permission.ACCESS_FINE_LOCATION");
                permissionBuilder.setMessageResource(R.string.permissions_location);
                permissionBuilder.start().subscribe(new Action1<MPermissions.PermissionResult>() {
                    @Override
                    public void call(MPermissions.PermissionResult permissionResult) {
                        if (MPermissions.PermissionResult.ACCEPT == permissionResult) {
                            startMapSearch();
                        }
                        MPermissions.unsubscribe();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The bullet and the label of an option share one case, so tapping either one sets the
        // same radius. An id outside these cases leaves the previous selection and simply
        // re-applies it below.
        switch (v.getId()) {
            case R.id.btn_option1:
            case R.id.btn_option1_text:
                selectedButton = optionButton1;
                selectedText = optionText1;
                optionText1.setSelected(true);
                radius = 500;
                break;
            case R.id.btn_option2:
            case R.id.btn_option2_text:
                selectedButton = optionButton2;
                selectedText = optionText2;
                optionText2.setSelected(true);
                radius = 1000;
                break;
            case R.id.btn_option3:
            case R.id.btn_option3_text:
                selectedButton = optionButton3;
                selectedText = optionText3;
                optionText3.setSelected(true);
                radius = 2000;
                break;
            case R.id.btn_option4:
            case R.id.btn_option4_text:
                selectedButton = optionButton4;
                selectedText = optionText4;
                optionText4.setSelected(true);
                radius = 5000;
                break;
        }
        updateSelection(selectedButton, selectedText);
    }

    /**
     * Returns the view's center in window coordinates: left + width / 2 and top + height / 2. For
     * example, a 40px-wide view at x = 100 gives a center x of 120.
     */
    private Point getCenterOnScreen(View view) {
        int viewLocation[] = new int[2];
        view.getLocationInWindow(viewLocation);
        int centerWidth = viewLocation[0] + view.getWidth() / 2;
        int centerHeight = viewLocation[1] + view.getHeight() / 2;
        return new Point(centerWidth, centerHeight);
    }

    /**
     * Views are compared by reference: the chosen bullet turns blue and the others grey. Labels
     * other than the chosen one are deselected, while the chosen label was already set selected in
     * onClick.
     */
    private void updateSelection(View buttonView, View textView) {
        for (int i = 0; i < optionButtons.size(); i++) {
            if (optionButtons.get(i) != buttonView) {
                optionButtons.get(i).setImageResource(R.drawable.ic_find_grey_bullet);
            } else {
                optionButtons.get(i).setImageResource(R.drawable.ic_find_blue_bullet);
            }
        }
        for (int i = 0; i < optionTexts.size(); i++) {
            if (optionTexts.get(i) != textView) {
                optionTexts.get(i).setSelected(false);
            }
        }
    }
    /**
     * Writes the current flags back into the adapter when the screen resumes, so the list shows
     * the same ticks that searchOption holds.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ((MapOptionAdapter)listView.getAdapter()).selectedFlags = searchOption;
    }

}
