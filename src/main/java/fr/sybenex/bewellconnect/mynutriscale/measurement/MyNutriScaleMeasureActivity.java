/*
 * Drives one kitchen-scale weighing of a single food item and returns the chosen food, quantity
 * and unit to the calling screen. On start it loads the food by the id passed in the intent, picks
 * the display unit from the user's unit settings, then binds the BLE service after any Bluetooth
 * enabling and permission prompts. The service reports scan, connection and weight events through
 * the MeasurementCallback methods, which update the status text, the gauge animation and the
 * weight label. Pressing OK freezes the reading, detaches the callback and shows the computed
 * nutrition values; the add or save button then sets the result and finishes.
 */
package fr.sybenex.bewellconnect.mynutriscale.measurement;

import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.IBinder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.dralerio.ui.PageHeader;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mynutriscale.dal.DaoManager;
import fr.sybenex.bewellconnect.mynutriscale.data.DisplayQuantityUnit;
import fr.sybenex.bewellconnect.mynutriscale.data.FoodData;
import fr.sybenex.bewellconnect.mynutriscale.data.FoodFamilyData;
import fr.sybenex.bewellconnect.mynutriscale.data.QuantityUnit;
import fr.sybenex.bewellconnect.mynutriscale.foodlists.FoodNutritionCalculator;
import fr.sybenex.bewellconnect.mynutriscale.foodlists.FoodSelectionArg;
import fr.sybenex.bewellconnect.myscale.views.AngleAnimation;
import fr.sybenex.bewellconnect.myscale.views.ScaleWeightIndicator;
import fr.sybenex.bewellconnect.settings.Language;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.settings.units.converters.LiquidsConverter;
import fr.sybenex.bewellconnect.settings.units.converters.MassConverter;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.ble.BluetoothStateMonitor;
import fr.sybenex.bewellconnect.zbase.ble.GooglePlayServicesChecker;
import fr.sybenex.bewellconnect.zbase.ble.PermissionRequester;
import fr.sybenex.bewellconnect.zbase.data.Dao;

public class MyNutriScaleMeasureActivity extends BaseActivity implements MeasurementCallback {

    private static final String TAG = MyNutriScaleMeasureActivity.class.getSimpleName();
    public static final String KEY_FOOD_ID = "KEY_FOOD_ID";
    /**
     * Passed as the full-scale weight of the gauge, and the start angle that the gauge sweeps to
     * on the first reading.
     */
    private static final int DURATION_ANIMATE_REVERSE = 2000;
    private static final int CONNECTING = 1;
    private static final int WEIGHING = 2;
    private static final int WAIT = 3;
    private static final int DEFAULT_PORTION = 1;
    private static final int MAX_WEIGHT = 160;
    /**
     * Gauge angle for a raised reading; both the up and down sweeps run between 1 and this value.
     */
    private static int angle = 156;
    private static final int DURATION_ANIMATE = 4 * 1000;
    private static final double PROCENT_WEIGHT_INDICATE = 0.60;
    private static final long PULSE_DURATION = 700L;
    /**
     * Set again after each zero reading so that the next non-zero reading switches the status to
     * the wait message and shows the OK button.
     */
    private boolean firstMeasurement = true;

    private enum RetrySnackbarContent {
        NO_DEVICES_FOUND, GATT_FAILED, LOST_DEVICE
    }

    private ScaleWeightIndicator weightIndicator;
    private ImageView bluetoothIcon;
    private ObjectAnimator pulseAnimator;
    private MyNutriscaleBleService.LocalBinder bleListener;
    private BluetoothStateMonitor bluetoothChecker;
    private Snackbar retrySnackbar;
    private boolean serviceBound;
    private ProgressBar loadingBar;
    private LinearLayout messageLayout;
    private TextView titleText;
    private TextView contentText;
    private LinearLayout foodDetailsLayout;
    private Button okButton;
    /**
     * Three states: null means no upward sweep since the last reset, true means the gauge has
     * swept up for the current reading. resetScale reads it to decide whether to sweep back down.
     */
    private Boolean hasMeasured;
    /**
     * Non-null while a sweep is under way or done; animateToTarget starts a new sweep only when it
     * is null.
     */
    private AngleAnimation indicatorAnimation;
    private LinearLayout saveLayout;
    private String languageTag;

    private LinearLayout massOrLiquidLayout;
    private TextView foodFamilyText;
    private TextView kcalText;
    private TextView carbsText;
    private TextView lipidsText;
    private TextView proteinText;

    private RadioGroup massOrLiquidGroup;
    private RadioButton massRadio;
    private RadioButton liquidRadio;

    private QuantityUnit quantityUnit;
    private FoodData foodData;
    private boolean massEnabled;
    private boolean liquidEnabled;
    private DisplayQuantityUnit displayUnit;
    /**
     * True when the food's volume-to-mass factor is non-zero; a zero or NaN factor hides the
     * mass/liquid switch.
     */
    private boolean hasNutritionValue;

    /**
     * -1 means no reading yet; updateWeightText shows the placeholder "_ _ " for any negative
     * value.
     */
    private int measuredValue = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.nutriscale_measure_activity;
    }

    /**
     * The binder is the service's LocalBinder, so registering this activity as its callback is
     * what routes scale events here; serviceBound lets onDestroy unbind exactly once.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bleListener = (MyNutriscaleBleService.LocalBinder) service;
            serviceBound = true;
            bleListener.setCallback(MyNutriScaleMeasureActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    @Override
    protected void initComponents() {
        super.initComponents();
        weightIndicator = (ScaleWeightIndicator) findViewById(R.id.circle);
        weightIndicator.setWeight(MAX_WEIGHT);
        weightIndicator.setCallback(new ScaleWeightIndicator.AngleCallback() {
            @Override
            public void onAngleReached(boolean started) {
                Logs.d(TAG, "onAnimationEnded()" + started);
            }
        });
        // Heights are zero until the first layout pass, so the message placement and pulse
        // animator are set up here; the listener removes itself so later layout passes don't move
        // the views or recreate the animator again.
        weightIndicator.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Logs.d(TAG, "onGlobalLayout()");
                layoutMessageViews(weightIndicator.getHeight());
                pulseAnimator = createPulseAnimator();
                showBluetoothIcon();
                weightIndicator.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
        weightIndicator = (ScaleWeightIndicator) findViewById(R.id.circle);
        bluetoothIcon = viewHolder.getImageView(R.id.iv_bluetooth);
        messageLayout = viewHolder.getLinearLayout(R.id.lay_message);
        titleText = viewHolder.getTextView(R.id.txt_msg_title);
        contentText = viewHolder.getTextView(R.id.txt_msg_content);
        okButton = viewHolder.getButton(R.id.btn_ok);
        foodDetailsLayout = viewHolder.getLinearLayout(R.id.ll_food_details);
        loadingBar = viewHolder.getProgressBar(R.id.pb_loading);
        saveLayout = viewHolder.getLinearLayout(R.id.lay_save);
        massOrLiquidLayout = (LinearLayout) viewHolder.get(R.id.ll_mass_or_liquid);
        massOrLiquidGroup = (RadioGroup) viewHolder.get(R.id.rg_mass_or_liquid);
        massRadio = (RadioButton) viewHolder.get(R.id.ck_mass);
        liquidRadio = (RadioButton) viewHolder.get(R.id.ck_liquid);
        foodFamilyText = (TextView) viewHolder.get(R.id.txt_foodfamilly);
        kcalText = (TextView) viewHolder.get(R.id.txt_kcal);
        carbsText = (TextView) viewHolder.get(R.id.txt_glucids);
        proteinText = (TextView) viewHolder.get(R.id.txt_proteins);
        lipidsText = (TextView) viewHolder.get(R.id.txt_lipids);
    }

    @Override
    protected void initData() {
        super.initData();
        // Keeps the display on while the user waits for the scale to settle.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PageHeader.PageHeaderBuilder pageHeaderBuilder = PageHeaders.newPageHeaderWithCurrentProfile(Module.NUTRISCALE, this);
        pageHeaderBuilder.hideMenuButton();
        pageHeaderBuilder.build();
        languageTag = BWCApp.getApp().getResources().getConfiguration().locale.getLanguage();
        // Grams and millilitres are used only when the stored settings equal those units; any
        // other stored value selects ounces or fluid ounces.
        massEnabled = Dao.settings().localDao().getInt("mass", Units.MASS_DEFAULT) == Units.MASS_G;
        liquidEnabled = Dao.settings().localDao().getInt("liquids", Units.LIQUIDS_DEFAULT) == Units.LIQUIDS_ML;
        // Expects the caller to put KEY_FOOD_ID in the extras and the id to match a stored food;
        // the food, its unit and its factor are read without a null check.
        String idFood = getIntent().getExtras().getString(KEY_FOOD_ID);
        foodData = DaoManager.get().foodDao.getById(idFood);
        quantityUnit = foodData.getQuantityUnit();
        // Example: a food stored in grams with a non-gram mass setting displays in OZ; a food
        // stored in ML with the ML setting displays in ML.
        if (quantityUnit == QuantityUnit.GRAMS) {
            displayUnit = massEnabled ? DisplayQuantityUnit.GRAMS : DisplayQuantityUnit.OZ;
        } else {
            displayUnit = liquidEnabled ? DisplayQuantityUnit.ML : DisplayQuantityUnit.FLOZ;
        }
        // Written as two comparisons so that a factor of exactly zero, or NaN, gives false.
        hasNutritionValue = foodData.getVolumeToMassFactor() > 0d || foodData.getVolumeToMassFactor() < 0d;
        showFoodName();
        updateMassLayout();

        bluetoothChecker = new BluetoothStateMonitor(this);
        startBleService();
    }

    /**
     * When BLE is present and Bluetooth is on, only the permission is asked; otherwise the user is
     * first asked to enable Bluetooth. The service is started only after permission is granted.
     */
    private void startBleService() {
        Runnable startService = new Runnable() {
            @Override
            public void run() {
                MyNutriscaleBleService.startService(MyNutriScaleMeasureActivity.this, serviceConnection);
            }
        };
        if (BlePermissions.hasBleFeatureAndBluetoothEnabled(getApplicationContext())) {
            requestPermissionThen(startService);
        } else {
            checkBluetoothThen(startService);
        }
    }

    /**
     * Used by the retry snackbar: after the same Bluetooth and permission checks as
     * startBleService, asks the bound service to scan again; does nothing if the service has not
     * connected yet.
     */
    private void stopBleScanning() {
        Runnable stopBleScanning = new Runnable() {
            @Override
            public void run() {
                if (bleListener != null) {
                    bleListener.startScan();
                }
            }
        };
        if (BlePermissions.hasBleFeatureAndBluetoothEnabled(getApplicationContext())) {
            requestPermissionThen(stopBleScanning);
        } else {
            checkBluetoothThen(stopBleScanning);
        }
    }

    /**
     * Fades the icon between 20% and full opacity, 700 ms each way, forever, after a 700 ms start
     * delay.
     */
    private ObjectAnimator createPulseAnimator() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(bluetoothIcon, "alpha", 0.2f, 1);
        objectAnimator.setDuration(PULSE_DURATION);
        objectAnimator.setStartDelay(PULSE_DURATION);
        objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        return objectAnimator;
    }

    /**
     * Clearing both fields lets the next non-zero reading start a fresh upward sweep in
     * showMeasuredValue.
     */
    private void resetMeasurementState() {
        indicatorAnimation = null;
        hasMeasured = null;
    }

    /**
     * Called when the scale reports zero: restores the weighing prompt and placeholder text, hides
     * OK, and sweeps the gauge from the raised angle down to 1. The 2-second down animation runs
     * only if an upward sweep happened, so repeated zero readings do not replay it.
     */
    private void resetScale() {
        if (weightIndicator != null) {
            showStatus(WEIGHING);
            measuredValue = -1;
            updateWeightText();
            if (!hasNutritionValue) {
                massOrLiquidLayout.setVisibility(View.GONE);
            } else {
                massOrLiquidLayout.setVisibility(View.VISIBLE);
            }
            okButton.setVisibility(View.GONE);
            weightIndicator.setAngle(angle);
            weightIndicator.setTargetAngle(1, DURATION_ANIMATE);
            if (hasMeasured != null && hasMeasured) {
                indicatorAnimation = new AngleAnimation(weightIndicator, 1);
                indicatorAnimation.setDuration(2000L);
                weightIndicator.startAnimation(indicatorAnimation);
            }
            resetMeasurementState();

        }
    }


    private void showFoodName() {
        // Uses the French title when the device language matches the French locale's language
        // code, otherwise the English one.
        String foodName = languageTag.equalsIgnoreCase(Language.FRENCH.getLocale().getLanguage()) ? foodData.getTitleFr() : foodData.getTitleEn();
        viewHolder.getTextView(R.id.txt_food_name).setText(getString(R.string.nutriscale_portion, foodName, DEFAULT_PORTION));
    }

    /**
     * Sizes the progress ring as a square of the icon's height plus the standard 10 dp dimension,
     * so it surrounds the icon; both sides use the height.
     */
    private void setupIconSize() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) loadingBar.getLayoutParams();
        layoutParams.height = bluetoothIcon.getHeight() + (int) getResources().getDimension(R.dimen.standard_10_dp);
        layoutParams.width = bluetoothIcon.getHeight() + (int) getResources().getDimension(R.dimen.standard_10_dp);
        loadingBar.setLayoutParams(layoutParams);
    }

    /**
     * The switch is shown only for foods with a non-zero conversion factor, and starts on the
     * button that matches the food's stored unit.
     */
    private void updateMassLayout() {
        if (!hasNutritionValue) {
            massOrLiquidLayout.setVisibility(View.GONE);
        } else {
            massOrLiquidLayout.setVisibility(View.VISIBLE);
            viewHolder.getTextView(R.id.txt_weight_scale).setText("_ _ ");
            viewHolder.getTextView(R.id.txt_weight_scale_unit).setText(displayUnit.desc);
            RadioButton radioButtonSelected = quantityUnit == QuantityUnit.GRAMS ? massRadio : liquidRadio;
            radioButtonSelected.setChecked(true);
        }
    }

    private void animateToTarget() {
        // Guarded so that each new reading in a weighing does not restart the sweep; it runs from
        // angle 1 to 156 over 4 seconds.
        if (indicatorAnimation == null) {// start animation

            weightIndicator.setAngle(1);
            weightIndicator.setTargetAngle(angle, DURATION_ANIMATE);
            indicatorAnimation = new AngleAnimation(weightIndicator, angle);
            indicatorAnimation.setDuration(DURATION_ANIMATE);
            weightIndicator.startAnimation(indicatorAnimation);
        }
    }

    /**
     * Cancel before start restarts the pulse from its beginning even if it was already running.
     */
    private void showBluetoothIcon() {
        if (bluetoothIcon != null) {
            bluetoothIcon.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
            setupIconSize();
        }
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator.start();
        }
    }

    private void hideBluetoothIcon() {
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            // Cancelling leaves the alpha wherever the fade was, so it is set back to fully
            // opaque.
            bluetoothIcon.setAlpha(1.0f);
            loadingBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Ounce units go through the converters and are formatted as decimals; grams and millilitres
     * show the raw integer. Example: a reading of 125 in GRAMS shows "125"; a reading of -1 in any
     * unit shows "_ _ ".
     */
    private void updateWeightText() {
        double weightToDisplay = 0d;
        String nutriScaleDisplay = "_ _ ";

        if (displayUnit == DisplayQuantityUnit.OZ || displayUnit == DisplayQuantityUnit.FLOZ) {
            if (displayUnit == DisplayQuantityUnit.OZ) {
                MassConverter massConverter = new MassConverter();
                weightToDisplay = massConverter.toOunces(measuredValue);
            } else {
                LiquidsConverter liquidsConverter = new LiquidsConverter();
                weightToDisplay = liquidsConverter.toOunces(measuredValue);
            }
            // The check uses measuredValue, not the converted value, so the placeholder appears
            // only before any reading.
            nutriScaleDisplay = measuredValue >= 0 ? AppUtils.formatDouble(weightToDisplay) : nutriScaleDisplay;
        } else {
            if (displayUnit == DisplayQuantityUnit.GRAMS || displayUnit == DisplayQuantityUnit.ML) {
                weightToDisplay = measuredValue;
            }
            nutriScaleDisplay = measuredValue >= 0 ? (int) weightToDisplay + "" : nutriScaleDisplay;
        }
        nutriScaleDisplay += "";
        viewHolder.getTextView(R.id.txt_weight_scale).setText(nutriScaleDisplay);
        viewHolder.getTextView(R.id.txt_weight_scale_unit).setText(displayUnit.desc);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        if (okButton != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Freezes the current reading: status views give way to the save layout, the
                    // unit and quantity are written onto foodData, and the callback is removed so
                    // later readings cannot change them.
                    bluetoothIcon.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    messageLayout.setVisibility(View.GONE);
                    okButton.setVisibility(View.GONE);
                    saveLayout.setVisibility(View.VISIBLE);

                    // The nutrition calculator below reads these values from foodData, so they
                    // have to be set first.
                    foodData.setQuantityUnit(quantityUnit);
                    foodData.setQuantity(measuredValue);

                    if (bleListener != null) {
                        bleListener.setCallback(null);
                    }
                    MixpanelTracker.getInstance().trackEvent("MEASURE_DEVICE_MYNUTRISCALE");
                    showNutritionInfo(foodData, massEnabled, liquidEnabled, languageTag);
                }
            });
        }
        viewHolder.getButton(R.id.btn_add_food).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Add and save return the same selection and differ only in the add-mode flag; any
                // unit other than GRAMS is sent as ML.
                FoodSelectionArg arg = quantityUnit == QuantityUnit.GRAMS
                        ? new FoodSelectionArg(foodData, measuredValue, QuantityUnit.GRAMS)
                        : new FoodSelectionArg(foodData, measuredValue, QuantityUnit.ML);
                Intent intent = new Intent();
                intent.putExtra("KEY_RESPONSE_SELECTION", arg);
                intent.putExtra("KEY_RESPONSE_MODE_ADD_MODE", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        viewHolder.getButton(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FoodSelectionArg arg = quantityUnit == QuantityUnit.GRAMS
                        ? new FoodSelectionArg(foodData, measuredValue, QuantityUnit.GRAMS)
                        : new FoodSelectionArg(foodData, measuredValue, QuantityUnit.ML);
                Intent intent = new Intent();
                intent.putExtra("KEY_RESPONSE_SELECTION", arg);
                intent.putExtra("KEY_RESPONSE_MODE_ADD_MODE", false);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Switches between grams and millilitres only when the checked button differs from the
        // current unit, then recomputes the display unit with the same settings rule as initData
        // and passes it to the service so later readings use it.
        massOrLiquidGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.ck_liquid && quantityUnit == QuantityUnit.GRAMS) {
                    quantityUnit = QuantityUnit.ML;
                } else if (checkedId == R.id.ck_mass && quantityUnit == QuantityUnit.ML) {
                    quantityUnit = QuantityUnit.GRAMS;
                }
                if (quantityUnit == QuantityUnit.GRAMS) {
                    displayUnit = massEnabled ? DisplayQuantityUnit.GRAMS : DisplayQuantityUnit.OZ;
                } else {
                    displayUnit = liquidEnabled ? DisplayQuantityUnit.ML : DisplayQuantityUnit.FLOZ;
                }
                updateWeightText();
                if (bleListener != null) {
                    bleListener.setUnit(displayUnit);
                }
            }
        });
    }

    /**
     * A zero reading resets the gauge and the first-reading flag. The first non-zero reading after
     * that shows the wait prompt and the OK button, and starts the upward sweep while hiding the
     * mass/liquid switch.
     */
    private void showMeasuredValue(int measuredValue) {
        if (measuredValue == 0) {
            resetScale();
            firstMeasurement = true;
            return;
        }
        if (firstMeasurement) {
            firstMeasurement = false;
            showStatus(WAIT);
            okButton.setVisibility(View.VISIBLE);
        }
        if (hasMeasured == null) {
            hasMeasured = true;
            animateToTarget();
            massOrLiquidLayout.setVisibility(View.GONE);
        }
        this.measuredValue = measuredValue;
        updateWeightText();
    }

    private void showNutritionInfo(FoodData foodData, boolean massEnabled, boolean liquidEnabled, String languageTag) {
        // Looks up the family by the food's family id and shows its title in French or English by
        // the same rule as showFoodName.
        FoodFamilyData foodFamilyData = DaoManager.get().foodFamilyDao.getById(foodData.getFoodFamilyId());
        String foodFamilyName = languageTag.equalsIgnoreCase(Language.FRENCH.getLocale().getLanguage()) ?
                foodFamilyData.getTitleFr() : foodFamilyData.getTitleEn();
        FoodNutritionCalculator foodNutritionCalculator;

        foodNutritionCalculator = new FoodNutritionCalculator(massEnabled, liquidEnabled, foodData, foodData.getComposition());

        FoodNutritionCalculator.NutritionValues nutritionValues = foodNutritionCalculator.computeValues();
        showFoodDetails(foodFamilyName, nutritionValues);
    }

    @Override
    public void onMeasurement(int measuredValue, DisplayQuantityUnit unit) {
        String value = "onReceivedMeasurement() value = " + measuredValue + " unit = " + unit;
        this.measuredValue = measuredValue;
        showMeasuredValue(measuredValue);
    }

    @Override
    public void onDeviceConnected(String deviceName) {
        String value = "onDeviceFound() deviceName = " + deviceName;
    }

    public void showFoodDetails(String foodName, FoodNutritionCalculator.NutritionValues nutritionValues) {
        foodDetailsLayout.setVisibility(View.VISIBLE);
        foodFamilyText.setText(foodName);
        // Energy is rounded to a whole number; the other three values go through
        // AppUtils.formatDouble with a gram suffix.
        kcalText.setText(Math.round(nutritionValues.kcal) + "Kcal");
        carbsText.setText(AppUtils.formatDouble(nutritionValues.carbs) + "g");
        proteinText.setText(AppUtils.formatDouble(nutritionValues.proteins) + "g");
        lipidsText.setText(AppUtils.formatDouble(nutritionValues.lipids) + "g");
    }

    @Override
    public void onConnectionFailed(boolean isScanning) {
        String errorMsg = "onReceivedGattError() isScanning = " + isScanning;
        showRetrySnackbar(RetrySnackbarContent.GATT_FAILED);
    }

    @Override
    public void onScanTimeout() {
        showRetrySnackbar(RetrySnackbarContent.NO_DEVICES_FOUND);
    }

    @Override
    public void onDisconnected() {
        hideBluetoothIcon();
        showRetrySnackbar(RetrySnackbarContent.LOST_DEVICE);
    }

    @Override
    public void onReadyForCommand() {
        pulseAnimator.cancel();
        hideBluetoothIcon();
        showStatus(WEIGHING);
        if (bleListener != null) {
            bleListener.setUnit(displayUnit);
        }
    }

    @Override
    public void onScanStarted() {
        showStatus(CONNECTING);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unbinding only when bound avoids unbinding a connection that was never made or was
        // already released.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }

        bluetoothChecker.release();

        super.onDestroy();
    }

    /**
     * While paused, readings are not delivered to this screen. onResume re-attaches the callback
     * unless the reading has been frozen with the OK button.
     */
    @Override
    protected void onPause() {
        if (bleListener != null) {
            bleListener.setCallback(null);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The save layout is visible only after OK, which is the frozen state that must not get
        // readings again.
        if (bleListener != null && saveLayout.getVisibility() != View.VISIBLE) {
            bleListener.setCallback(this);
        }
    }

    /**
     * Only the three state constants are handled; any other value leaves the texts unchanged.
     */
    private void showStatus(int state) {
        switch (state) {
            case CONNECTING:
                titleText.setText(getString(R.string.nutriscale_connexion));
                contentText.setText(getString(R.string.nutriscale_please_turn_on));
                break;
            case WEIGHING:
                titleText.setText(getString(R.string.nutriscale_weighing));
                contentText.setText(getString(R.string.nutriscale_put_food));
                break;
            case WAIT:
                titleText.setText(getString(R.string.nutriscale_please_wait));
                contentText.setText(getString(R.string.nutriscale_click_below));
                break;
        }
    }

    private void showRetrySnackbar(RetrySnackbarContent retrySnackbarContent) {
        // Replaces any visible snackbar so only one retry message shows at a time.
        if (retrySnackbar != null && retrySnackbar.isShown()) {
            retrySnackbar.dismiss();
            retrySnackbar = null;
        }
        retrySnackbar = createRetrySnackbar(retrySnackbarContent);
        retrySnackbar.show();
    }

    /**
     * The message is the error text for the failure kind plus the shared scan-again text. The
     * snackbar stays until the user acts: its OK action starts a new scan through stopBleScanning,
     * and tapping its body only dismisses it.
     */
    private Snackbar createRetrySnackbar(RetrySnackbarContent retrySnackbarContent) {
        String errMessage = null;
        switch (retrySnackbarContent) {
            case NO_DEVICES_FOUND:
                errMessage = getString(R.string.general_no_devices_found) + " " + getString(R.string.general_scan_again);
                break;
            case GATT_FAILED:
                errMessage = getString(R.string.mynutriscale_oops_error) + " " + getString(R.string.general_scan_again);
                break;
            case LOST_DEVICE:
                errMessage = getString(R.string.general_connection_lost) + " " + getString(R.string.general_scan_again);
                break;
        }
        final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), errMessage, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.general_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopBleScanning();
            }
        });
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.subscribe_bw));
        snackbar.getView().setBackgroundColor(Color.WHITE);
        snackbar.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        return snackbar;
    }

    /**
     * The action runs only on grant; nothing is done here if permission is refused.
     */
    private void requestPermissionThen(final Runnable action) {
        GooglePlayServicesChecker.newPermissionRequester().requestPermission(this, new PermissionRequester.PermissionCallback() {
            @Override
            public void onGranted() {
                if (action != null) {
                    action.run();
                }
            }
        });
    }

    /**
     * Enabling Bluetooth leads to the permission request and then the action; if the user leaves
     * it disabled, nothing runs.
     */
    private void checkBluetoothThen(final Runnable action) {
        bluetoothChecker.requestEnable(new BluetoothStateMonitor.BluetoothStateListener() {
            @Override
            public void onEnabled() {
                requestPermissionThen(action);
            }

            @Override
            public void onDisabled() {
            }
        });
    }

    // Places the message block below the circle and centres the measure and bluetooth views on the gray circle.
    private void layoutMessageViews(int circleHeight) {
        RelativeLayout.LayoutParams layoutMessageParams = (RelativeLayout.LayoutParams)
                viewHolder.get(R.id.lay_message).getLayoutParams();
        // Top margin is 90% of the circle height; e.g. a 600 px circle puts the message 540 px
        // down.
        layoutMessageParams.setMargins(0, (int) (circleHeight * .9), 0, 0);
        viewHolder.get(R.id.lay_message).setLayoutParams(layoutMessageParams);

        // Example for the bluetooth container: gray-circle centre 300, circle width 400, container
        // height 40 gives Y = 300 + 100 - 20 = 380, a quarter width below the centre.
        viewHolder.get(R.id.ll_measure).setY(weightIndicator.getCenterYofGrayCircle() -
                viewHolder.get(R.id.ll_measure).getMeasuredHeight() / 2);
        viewHolder.get(R.id.container_iv_bluetooth).setY(weightIndicator.getCenterYofGrayCircle() +
                weightIndicator.getWidthOfGrayCircle() / 4.0f -
                viewHolder.get(R.id.container_iv_bluetooth).getHeight() / 2);
    }
}
