/*
 * Shows a live body-weight reading from a Bluetooth scale on an animated gauge, then offers to
 * save the final reading to a profile. The fragment starts and binds MyScaleBleService through
 * serviceConnection and receives its callbacks as a ScaleBleListener. onScaleData drives the gauge
 * through the measuring, angleAnimation and weightLocked fields. A locked reading opens a save
 * dialog, then goes through profile selection, an optional uid fetch and sendMeasurement. A
 * successful send opens the result screen, whose return posts a refresh event on the bus.
 * Lifecycle and view-pager page changes start, rebind and release the Bluetooth side.
 */
package fr.sybenex.bewellconnect.myscale.fragments;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.snackbar.Snackbar;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.common.summary.TendencyUtils;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;
import fr.sybenex.bewellconnect.myscale.activities.MyScaleMeasurementResultActivity;
import fr.sybenex.bewellconnect.myscale.ble.BleSupportChecker;
import fr.sybenex.bewellconnect.myscale.ble.MyScaleBleService;
import fr.sybenex.bewellconnect.myscale.ble.ScaleBleListener;
import fr.sybenex.bewellconnect.myscale.data.holders.ScaleBleData;
import fr.sybenex.bewellconnect.myscale.data.holders.ScaleDataDecorator;
import fr.sybenex.bewellconnect.myscale.data.logic.ScaleLogic;
import fr.sybenex.bewellconnect.myscale.views.AngleAnimation;
import fr.sybenex.bewellconnect.myscale.views.ScaleWeightIndicator;
import fr.sybenex.bewellconnect.mytensio.fragments.BusProvider;
import fr.sybenex.bewellconnect.profile.activities.ProfileChooserActivity;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.profile.data.holders.UidResponse;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.ble.BluetoothStateMonitor;
import fr.sybenex.bewellconnect.zbase.ble.GooglePlayServicesChecker;
import fr.sybenex.bewellconnect.zbase.ble.PermissionRequester;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;
import fr.sybenex.bewellconnect.zbase.fragments.BaseEventBusFragment;

import java.util.Date;

import com.squareup.otto.Bus;

/**
 * getBus hands out the eventBus that onCreateFinished assigns, and the ScaleBleListener methods
 * below only fire after onServiceConnected has registered this fragment on the binder.
 */
public class MyScaleMeasureFragment extends BaseEventBusFragment implements BusProvider, ScaleBleListener {

    /**
     * A zero duration makes restoreWeightAnimation snap the gauge back at once instead of
     * sweeping.
     */
    private static final int DURATION_ANIMATE_INSTANT = 0;
    /**
     * Milliseconds used both as the fade length and as the start delay of the Bluetooth icon
     * blink.
     */
    private static final long VALUE_700 = 700;

    public static final int INDEX_HISTORY = 1;
    /**
     * Full-scale weight given to the gauge in init.
     */
    public static final int MAX_WEIGHT = 160;
    public static final double PROCENT_WEIGHT_INDICATE = 0.6;
    public static final String SELECTED_PROFILE_KEY = "SELECTED_PROFILE_KEY";
    /**
     * Request code for the result screen; onActivityResult answers it by posting a refresh event.
     */
    public static final int REFRESH_HISTORY_LIST = 600;
    /**
     * Static, so every instance shares it; it stays 0 until init sets it to 156, and every sweep
     * runs between angle 1 and this value.
     */
    public static int maxAnglePoint = 0;

    /**
     * Length of each gauge sweep in milliseconds and also of the sync countdown, so the percentage
     * text runs alongside the sweep-in.
     */
    public static final int DURATION_ANIMATE = 4000;

    public static final String TAG = "MyScaleMeasureFragment";
    public static final String HAS_BODY_COMPOSITION = "HAS_BODY_COMPOSITION";

    private ScaleWeightIndicator weightIndicator;
    private ImageView bluetoothIcon;
    private float currentWeight;
    private ImageView tendencyIcon;
    private AngleAnimation angleAnimation;
    private ObjectAnimator pulseAnimator;
    /**
     * Weight stored on the current profile, set by showStoredWeight; while it is null,
     * showTendency hides the arrow.
     */
    private Double lastWeight;
    /**
     * Current profile from showStoredWeight; used as the send target when exactly one profile is
     * cached.
     */
    private ProfileListResponse selectedProfile;
    private BluetoothStateMonitor bleHelper;
    private MyScaleBleService.LocalBinder bleBinder;
    /**
     * True from onServiceConnected until releaseBle or a disconnect, and it guards unbindService
     * so an unbound connection is never unbound.
     */
    private boolean serviceBound;
    private ProgressBar loadingProgress;
    private CountDownTimer animationTimer;
    /**
     * Percentage added per countdown tick; startSyncCountdown sets it to 10.
     */
    private int progressStep;
    private DataOperationListener<Measurements[], Exception> lastMeasurementsListener;
    /**
     * True once a non-zero weight has started the sweep-in, and false again when the weight
     * returns to zero, a lock cancels animations or resetAnimation runs.
     */
    private boolean measuring;
    /**
     * Validated reading kept while the profile chooser is open, because requestUid and the result
     * intent read it after the callbacks return.
     */
    private ScaleBleData scaleData;
    private Snackbar snackbar;
    /**
     * Mirrors the weightLock flag of the last packet; when it was set, the next packet restarts
     * the countdown.
     */
    private boolean weightLocked = false;

    /**
     * Fades the Bluetooth icon between 0.2 and full alpha, 700 ms each way after a 700 ms delay,
     * reversing forever until cancelled; init creates it only after the first layout, so it is
     * null before that.
     */
    private ObjectAnimator createBlinkAnimator() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(bluetoothIcon, "alpha", 0.2f, 1f);
        animator.setDuration(VALUE_700);
        animator.setStartDelay(VALUE_700);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        return animator;
    }

    /**
     * On connect, it keeps the binder and registers this fragment for scale callbacks;
     * startBleScan passes this connection to MyScaleBleService.startService.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bleBinder = (MyScaleBleService.LocalBinder) service;
            serviceBound = true;
            bleBinder.setListener(MyScaleMeasureFragment.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Unbinds only when bound and clears bleBinder, so a later startMeasurement runnable does
     * nothing until a new bind; it then releases the Bluetooth monitor and stops the countdown.
     */
    private void releaseBle() {
        if (serviceBound) {
            getActivity().unbindService(serviceConnection);
            serviceBound = false;
            bleBinder = null;
        }

        if (bleHelper != null) bleHelper.release();
        cancelTimer();
    }

    private void hideMessage() {
        views.getTextView(R.id.txt_message_scale).setVisibility(View.GONE);
    }

    /**
     * Replaces any running countdown with a 4000 ms timer ticking every 400 ms, which writes a
     * rising sync percentage into the message view.
     */
    private void startSyncCountdown() {
        cancelTimer();
        animationTimer = new CountDownTimer(DURATION_ANIMATE, 400) {
            // Each new timer starts its own counter, so a restarted countdown shows 10 percent
            // again on its first tick (progressStep 10 times tick 1), then 20, 30 and so on.
            int tick = 1;
            @Override
            public void onTick(long l) {
                // The timer can outlive the fragment's attachment, and getResources throws on a
                // detached fragment, so ticks are skipped then.
                if (isAdded()) {
                    views.getTextView(R.id.txt_message_scale).setText(getResources().getString(R.string.myscale_sync_data, String.valueOf(progressStep * tick)) + "%");
                    tick++;
                }
            }
            @Override
            public void onFinish() {
                //no-op
            }
        };

        if(animationTimer != null){
            // Set before start so the first tick already reads 10 and not the field's initial 0.
            progressStep = 10;
            animationTimer.cancel();
            animationTimer.start();
        }
    }


    /**
     * The result arrives in lastMeasurementsListener, which setListeners builds, so this must not
     * run before setListeners.
     */
    private void requestLastMeasurements() {
        Dao.dashboard().requestLastMeasurements(Module.SCALE, lastMeasurementsListener);
    }


    /**
     * Drops the animation reference without cancelling it, which lets the next animateWeightIn or
     * animateWeightOut pass its null check and start.
     */
    private void resetAnimation() {
        Logs.d(TAG, "resetAnimation");
        angleAnimation = null;
        measuring = false;
    }

    /**
     * Used when the page is selected again: it puts back the placeholder text and loader, fetches
     * the last measurement for the message, and snaps the gauge from full to angle 1 with a
     * zero-length animation.
     */
    private void restoreWeightAnimation() {
        if (weightIndicator != null) {
            views.getTextView(R.id.txt_weight_scale).setText("_ _" + Units.weight().getLabel());
            loadingProgress.setVisibility(View.VISIBLE);
            showBluetoothOnly();

            requestLastMeasurements();
            weightIndicator.setAngle(maxAnglePoint);
            weightIndicator.setTargetAngle(1, DURATION_ANIMATE);
            angleAnimation = new AngleAnimation(weightIndicator, 1);
            angleAnimation.setDuration(DURATION_ANIMATE_INSTANT);
            weightIndicator.startAnimation(angleAnimation);
            // Clears the snap animation and measuring so the next non-zero weight starts a fresh
            // sweep-in.
            resetAnimation();
        }
    }

    /**
     * Makes the loader a square 10 dp larger than the icon, using the icon height for both sides;
     * for example, a 48 px icon at a density of 2 gives 48 + 20 = 68 px square. The icon must
     * already be laid out or its height is 0.
     */
    private void resizeLoadingView() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) loadingProgress.getLayoutParams();
        params.height = bluetoothIcon.getHeight() + (int) getResources().getDimension(R.dimen.standard_10_dp);
        params.width = bluetoothIcon.getHeight() + (int) getResources().getDimension(R.dimen.standard_10_dp);
        loadingProgress.setLayoutParams(params);
    }

    /**
     * Tints the red arrow with the scale color; before Lollipop a color filter is applied to a
     * mutated copy so other users of the same drawable keep their color.
     */
    private void setTendencyIcon() {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.drawable.ic_tensio_red_arrow));
        tendencyIcon.setImageDrawable(drawable);
        int color = ContextCompat.getColor(getActivity(), R.color.scale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(drawable, color);
        } else {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sweeps the gauge from angle 1 up to maxAnglePoint over 4 seconds and starts the sync
     * countdown alongside it.
     */
    private void animateWeightIn() {
        //Start animation only once
        if (angleAnimation == null) {
            weightIndicator.setAngle(1);
            weightIndicator.setTargetAngle(maxAnglePoint, DURATION_ANIMATE);
            angleAnimation = new AngleAnimation(weightIndicator, maxAnglePoint);
            angleAnimation.setDuration(DURATION_ANIMATE);
            weightIndicator.startAnimation(angleAnimation);
            startSyncCountdown();
        }
    }

    /**
     * Returns the indicator area to its waiting state: Bluetooth icon and resized loader shown,
     * arrow hidden, blink restarted.
     */
    private void resetIndicatorViews() {
        if (bluetoothIcon != null) {
            bluetoothIcon.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.VISIBLE);
            resizeLoadingView();
        }

        if (tendencyIcon != null) {
            tendencyIcon.setVisibility(View.GONE);
        }

        if (pulseAnimator != null) {
            // Cancelling first makes start replay the blink from its beginning instead of leaving
            // it where it was.
            pulseAnimator.cancel();
            pulseAnimator.start();
        }
    }

    /**
     * Mirror of animateWeightIn, sweeping from full back to angle 1 but without a countdown; it
     * does nothing while another sweep is still referenced, so callers run resetAnimation first.
     */
    private void animateWeightOut() {
        //Start animation only once
        if (angleAnimation == null) {
            weightIndicator.setAngle(maxAnglePoint);
            weightIndicator.setTargetAngle(1, DURATION_ANIMATE);
            angleAnimation = new AngleAnimation(weightIndicator, 1);
            angleAnimation.setDuration(DURATION_ANIMATE);
            weightIndicator.startAnimation(angleAnimation);
        }
    }

    /**
     * Only acts once the blink exists; cancel can leave the icon mid-fade, so alpha is forced back
     * to 1.
     */
    private void hideLoading() {
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            bluetoothIcon.setAlpha(1f);
            loadingProgress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * INVISIBLE keeps the arrow's space in the layout, so the Bluetooth icon does not shift.
     */
    private void showBluetoothOnly() {
        bluetoothIcon.setVisibility(View.VISIBLE);
        tendencyIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds an indefinite snackbar whose text combines an error message with a scan-again hint;
     * its OK action rescans through the bound service, and tapping its body only dismisses it.
     */
    private Snackbar createRetrySnackbar(RetrySnackbarContent type) {
        String message = "";
        try {
            switch (type) {
                case NO_DEVICES_FOUND:
                    message = getString(R.string.general_no_devices_found) + " " + getString(R.string.general_scan_again);
                    break;
                case GATT_FAILED:
                    message = getString(R.string.general_oops_error) + " " + getString(R.string.general_scan_again);
                    break;
                case LOST_DEVICE:
                    message = getString(R.string.general_connection_lost) + " " + getString(R.string.general_scan_again);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.general_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMeasurement();
            }
        });
        snackbar.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.subscribe_bw));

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
     * Switches the indicator from Bluetooth to the trend arrow and rotates it by comparing the new
     * weight with lastWeight. For example, a stored weight of 72.0 and a reading of 70.5 gives
     * LOWER. A missing lastWeight, or a -1 from the mapping, hides the arrow.
     */
    private void showTendency(float weightInKg) {
        bluetoothIcon.setVisibility(View.INVISIBLE);
        loadingProgress.setVisibility(View.INVISIBLE);
        tendencyIcon.setVisibility(View.VISIBLE);
        // Falls back to the application context when the fragment is detached, because getColor
        // needs a context.
        int color = ContextCompat.getColor(getActivity() != null ? getActivity() : BWCApp.getAppContext(), R.color.scale);
        // Opaque white has the int value -1, so a color resource resolving to white would not be
        // applied here.
        if (color != -1) {
            tendencyIcon.setColorFilter(color);
        }

        int tendencyDegre = -1;
        if (lastWeight != null) {
            String tendency;

            // The reading is already rounded to one decimal, so a value such as 72.0 compares
            // exactly equal to a stored 72.0.
            if (lastWeight.doubleValue() == weightInKg) {
                tendency = "EQUAL";
            } else if (lastWeight > weightInKg) {
                tendency = "LOWER";
            } else {
                tendency = "HIGHER";
            }

            tendencyDegre = TendencyUtils.getRotationAngleForTendency(tendency);
        }

        if (tendencyDegre != -1) {
            tendencyIcon.setRotation(tendencyDegre);
            tendencyIcon.setVisibility(View.VISIBLE);
        } else {
            tendencyIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Formats the reading's body weight from the default unit into the user's weight unit with one
     * decimal and its label, and shows it in the message view.
     */
    private void showLastWeight(ScaleDataDecorator data) {
        ScaleBleData scaleData = data.getScaleData();

        UnitValue weightValue = Units.weight();
        weightValue.setFromDefaultUnit(scaleData.bodyWeight);
        weightValue.formatWithDigits(1);
        weightValue.appendLabel();
        String weightLabel = getResources().getString(R.string.myscale_last_weight_without_label
                , weightValue.getText());
        // Html.fromHtml ignores plain newlines, so they are turned into line breaks to keep the
        // resource's line layout.
        weightLabel = weightLabel.replace("\n", "<br>");

        views.getTextView(R.id.txt_message_scale).setText(Html.fromHtml(weightLabel));
        views.getTextView(R.id.txt_message_scale).setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the monitoring uid for the chosen profile; the send happens on success and on error
     * alike, so a uid failure never blocks saving the reading.
     */
    private void requestUid(final ProfileListResponse profile) {
        Dao.profile().fetchProfileUid(profile.getId(), new DataOperationListener<UidResponse, Exception>() {
            @Override
            public void onDataSuccess(UidResponse data) {
                super.onDataSuccess(data);

                if (data != null) {
                    String uidResponseString = "getUid success= " + data.toString();
                    // Only a non-null answer updates the profile's key and deadline; otherwise the
                    // profile is sent as fetched.
                    applyUid(profile, data);
                }

                sendMeasurement(profile, scaleData);
            }

            @Override
            public void onDataError(Exception data) {
                super.onDataError(data);
                Log.e(TAG, "getUid error= " + data.toString());
                sendMeasurement(profile, scaleData);
            }
        });
    }

    /**
     * Posts the reading with the current date. On success it opens the result screen, which
     * returns through REFRESH_HISTORY_LIST. On failure it puts the gauge and views back to waiting
     * and shows the stored weight again.
     */
    private void sendMeasurement(final ProfileListResponse profile, final ScaleBleData scaleData) {
        Dao.scale().sendScaleData(BWCApp.getAppContext(), profile, new Date(), scaleData, new DataOperationListener() {
            @Override
            public void onDataSuccess(Object message) {
                // Tracking happens before the activity check, so the event is recorded even when
                // the screen has already gone.
                MixpanelTracker.getInstance().trackProfileEvent("MEASURE_DEVICE_MYSCALE", profile.getId());
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                Intent resultIntent = new Intent(BWCApp.getAppContext(), MyScaleMeasurementResultActivity.class);
                // Reads the field rather than the parameter; both paths into this method pass that
                // same field value.
                resultIntent.putExtra(HAS_BODY_COMPOSITION, MyScaleMeasureFragment.this.scaleData.hasBodyComp());
                resultIntent.putExtra(SELECTED_PROFILE_KEY, profile.getId());
                startActivityForResult(resultIntent, REFRESH_HISTORY_LIST);

                // A null message shows the failure text even though this is the success callback.
                Toast.makeText(BWCApp.getTopActivity(), message != null ? R.string.general_measurement_sent_successfully : R.string.general_measurement_sent_failed, Toast.LENGTH_SHORT).show();

                Dao.profile().saveRefreshFlag(true);
                profile.setSVWeight(scaleData.bodyWeight);
                hideMessage();
                resetAnimation();
            }

            @Override
            public void onDataError(Object message) {
                Toast.makeText(BWCApp.getTopActivity() != null ? BWCApp.getTopActivity() : BWCApp.getAppContext(), R.string.general_measurement_sent_failed, Toast.LENGTH_SHORT).show();
                animateWeightOut();
                resetIndicatorViews();
                views.getTextView(R.id.txt_weight_scale).setText("_ _" + Units.weight().getLabel());
                resetAnimation();
                showStoredWeight();
            }
        });
    }


    /**
     * Copies the uid and its deadline onto the profile before it is sent.
     */
    private void applyUid(ProfileListResponse response, UidResponse uidResponse) {
        response.setMonitoringKey(uidResponse.getUid());
        response.setMonitoringValidUntil(uidResponse.getDeadline());
    }

    /**
     * Asks the Bluetooth monitor to turn the adapter on, then asks for permission, and only then
     * runs the task; bleHelper must already exist.
     */
    private void runWhenBleReady(final Runnable runWhenReady) {
        bleHelper.requestEnable(new BluetoothStateMonitor.BluetoothStateListener() {
            @Override
            public void onEnabled() {
                runWithPermission(runWhenReady);
            }
        });
    }

    /**
     * Stores the reading first because the chooser path finishes asynchronously in
     * onActivityResult. Exactly one cached profile sends straight to selectedProfile; zero or
     * several open the chooser.
     */
    private void selectProfileAndSend(ScaleBleData scaleData) {
        ProfileListResponse[] profiles = Dao.profile().getCachedProfiles();
        this.scaleData = scaleData;

        if (profiles.length == 1) {
            sendMeasurement(selectedProfile, scaleData);
        } else {
            ProfileChooserActivity.showActivity(this, Module.SCALE);
        }
    }

    /**
     * Dismisses a visible snackbar before showing the new one, so two retry prompts are not
     * stacked on screen.
     */
    private void showRetrySnackbar(RetrySnackbarContent type) {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
            snackbar = null;
        }
        snackbar = createRetrySnackbar(type);
        snackbar.show();
    }

    /**
     * Only the granted outcome is handled; without a grant the task is not run.
     */
    private void runWithPermission(final Runnable runWithPermission) {
        GooglePlayServicesChecker.newPermissionRequester().requestPermission(getActivity(), new PermissionRequester.PermissionCallback() {
            @Override
            public void onGranted() {
                if (runWithPermission != null) {
                    runWithPermission.run();
                }
            }
        });
    }

    /**
     * Asks whether to save the locked reading. A reading with body composition gets the save text;
     * one without gets the invalid text with larger padding. Touching outside does not close it,
     * so one of the two buttons must be used.
     */
    private void showSaveDialog(final ScaleBleData scaleData) {
        Logs.d(TAG, "showSaveDialog()= " + scaleData.toString());
        boolean isValid = scaleData.hasBodyComp();
        int message = isValid ? R.string.myscale_save_measure : R.string.myscale_invalid_v2_measurement;
        int padding = DisplayUtils2.fromDpToPx(4);
        if (isAdded()) {
            BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(BWCApp.getTopActivity(), Module.SCALE);
            builder.setPaddingTopBottomMessage(isValid ? R.dimen.margin_4 : R.dimen.dialog_text_padding);
            builder.setTitleRes(R.string.myscale_new_measurement_detected);
            builder.setMessageRes(message);
            builder.addButton(getString(R.string.general_yes));
            builder.addButton(getString(R.string.general_no));
            builder.setExtraMargin(padding);
            builder.setCancelableTouchOutside(false);
            builder.setClickListener(new BaseRoundDialog.OnCompositeClickListener() {
                @Override
                public void onCompositeClick(DialogFragment fragment, int button) {
                    // Button indexes follow the addButton order, so 0 is yes and 1 is no.
                    if (button == 0) {
                        selectProfileAndSend(scaleData);
                    } else {
                        // resetAnimation comes first because animateWeightOut only starts when
                        // angleAnimation is null.
                        resetAnimation();
                        animateWeightOut();
                        resetIndicatorViews();
                        views.getTextView(R.id.txt_weight_scale).setText("_ _" + Units.weight().getLabel());
                        showStoredWeight();
                        // Declining also ends the Bluetooth session on the service side.
                        bleBinder.disconnectAndStop();
                    }
                    fragment.dismiss();
                }
            });

            builder.create().show(BWCApp.getTopActivity());
            // Overwrites the countdown text with 100 percent once the dialog is up.
            views.getTextView(R.id.txt_message_scale).setText(getResources().getString(R.string.myscale_sync_data, "100") + "%");
        }
    }

    /**
     * Places the texts relative to the measured gauge. The message gets a top margin of 0.9 times
     * the gauge height; for example, 600 px gives 540 px. The weight text is centred on the gray
     * circle's centre, and the Bluetooth container is centred a quarter of the circle's width
     * below it.
     */
    private void layoutTextViews(int weightSize) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) views.get(R.id.txt_message_scale).getLayoutParams();
        params.setMargins(0, (int) (weightSize * 0.9), 0, 0);
        views.get(R.id.txt_message_scale).setLayoutParams(params);

        views.get(R.id.txt_weight_scale).setY(weightIndicator.getCenterYofGrayCircle() - views.get(R.id.txt_weight_scale).getMeasuredHeight() / 2);

        //To center it
        views.get(R.id.container_iv_bluetooth).setY(weightIndicator.getCenterYofGrayCircle() + weightIndicator.getWidthOfGrayCircle() / 4.0F - views.get(R.id.container_iv_bluetooth).getHeight() / 2);
    }

    /**
     * Loads the current profile's weight into lastWeight and selectedProfile and shows it as the
     * last weight; unlike showLastWeight, it does not change the message view's visibility.
     */
    private void showStoredWeight() {
        selectedProfile = Dao.profile().getCurrentProfile();
        lastWeight = selectedProfile.getWeightAsDouble();

        UnitValue weightValue = Units.weight();
        weightValue.setFromDefaultUnit(lastWeight.doubleValue());
        weightValue.formatWithDigits(1);
        weightValue.appendLabel();
        String weightLabel = getResources().getString(R.string.myscale_last_weight_without_label
                , weightValue.getText());
        weightLabel = weightLabel.replace("\n", "<br>");

        views.getTextView(R.id.txt_message_scale).setText(Html.fromHtml(weightLabel));
    }

    /**
     * Handles each scale packet. The first non-zero weight starts the sweep-in, and a return to
     * zero sweeps back out. Unlocked readings update the text and gauge live. A locked reading
     * freezes the gauge, shows the trend arrow and opens the save dialog.
     */
    @Override
    public void onScaleData(ScaleBleData scaleBleData) {
        String msg = "onReceivedMeasurement: " + scaleBleData.bodyWeight;


        // A packet following a locked one means the scale is reporting again, so the sync
        // percentage starts over.
        if (weightLocked) {
            startSyncCountdown();
        }

        Logs.d(TAG, "onNewData - RECEIVED blem=: " + scaleBleData.toString());
        float weightInKg = scaleBleData.bodyWeight;

        // Stepping off mid-sweep cancels the running sweep-in so the sweep-out below is allowed to
        // start.
        if (measuring && weightInKg == 0) {
            if (null != angleAnimation) {
                angleAnimation.cancel();
            }
            angleAnimation = null;
        }

        if (!measuring && weightInKg != 0) {
            measuring = true;
            animateWeightIn();
        }
        //When we have some weight and then we take our feet off the scale -> weight resets back to 0
        else if (measuring && weightInKg == 0) {
            // resetAnimation already clears measuring; the reference must be null for
            // animateWeightOut to run.
            resetAnimation();
            animateWeightOut();
            measuring = false;
        }

        // Rounded to one decimal for display, for the gauge and for the trend comparison; for
        // example, 72.43 becomes 72.4.
        currentWeight = AppUtils.roundDecimals(weightInKg, 1);

        // Zero readings leave the last shown weight text in place.
        if (weightInKg != 0) {
            UnitValue weightValue = Units.weight();
            weightValue.setFromDefaultUnit(currentWeight);
            weightValue.formatWithDigits(1);
            weightValue.appendLabel();
            weightValue.showIn(views.getTextView(R.id.txt_weight_scale));
        }

        if (scaleBleData.weightLock) {
            weightLocked = true;
            // Pins the gauge at full and stops the blink before the dialog appears.
            cancelAnimations();
            showTendency(currentWeight);
            // The dialog works on the validated copy, and the raw packet is not sent.
            ScaleBleData values = ScaleLogic.validateScaleData(scaleBleData);
            showSaveDialog(values);

        } else {
            weightLocked = false;
            showBluetoothOnly();
            if (weightInKg != 0) {
                weightIndicator.updateWeight(currentWeight);
            }
        }

    }


    @Override
    public void onDeviceReachable(String deviceInfo) {
        //no-op
    }

    /**
     * The scan flag is not used; the views go back to waiting and a retry prompt with the error
     * text is shown.
     */
    @Override
    public void onGattFailure(boolean isScanning) {
        resetIndicatorViews();
        showRetrySnackbar(RetrySnackbarContent.GATT_FAILED);
    }

    /**
     * Only shows the no-devices retry prompt; the indicator views are left as they are.
     */
    @Override
    public void onScanTimeout() {
        showRetrySnackbar(RetrySnackbarContent.NO_DEVICES_FOUND);
    }

    /**
     * Scanning restarts on its own after a disconnect, through the still-bound service.
     */
    @Override
    public void onDeviceDisconnected() {
        resetIndicatorViews();
        startMeasurement();
    }

    /**
     * The scale is connected: the blink and loader stop, and the animation state is cleared so the
     * first weight triggers a sweep-in.
     */
    @Override
    public void onReadyForCommand() {
        pulseAnimator.cancel();
        hideLoading();
        resetAnimation();
    }

    @Override
    public void onScanStarted() {

    }

    /**
     * Stops the sweep and pins the gauge at its full angle, stops the blink at full alpha, and
     * clears measuring and the animation reference.
     */
    private void cancelAnimations() {
        if (null != angleAnimation) {
            angleAnimation.cancel();
        }
        if (null != weightIndicator) {
            weightIndicator.setAngle(maxAnglePoint);
            weightIndicator.requestLayout();
        }

        //let's stop the loading icon here
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            bluetoothIcon.setAlpha(1f);
        }

        measuring = false;
        angleAnimation = null;
    }

    private void cancelTimer() {
        if (animationTimer != null) {
            animationTimer.cancel();
        }
    }

    /**
     * Starts and binds the service once Bluetooth is usable; if it is already on, only the
     * permission is requested, otherwise it is enabled first.
     */
    private void startBleScan() {
        final Runnable onReady = new Runnable() {
            @Override
            public void run() {
                MyScaleBleService.startService(getActivity(), serviceConnection);
            }
        };
        if (BleSupportChecker.hasBleFeatureAndBluetoothEnabled(getActivity())) {
            runWithPermission(onReady);
        } else {
            runWhenBleReady(onReady);
        }
    }

    /**
     * Asks the already-bound service to scan again; it does nothing when not bound. The snackbar
     * retry and onDeviceDisconnected use it.
     */
    private void startMeasurement() {
        final Runnable onReady = new Runnable() {
            @Override
            public void run() {
                if (bleBinder != null) {
                    bleBinder.startScanning();
                }
            }
        };
        if (BleSupportChecker.hasBleFeatureAndBluetoothEnabled(getActivity())) {
            runWithPermission(onReady);
        } else {
            runWhenBleReady(onReady);
        }
    }



    @Override
    protected int getLayoutId() {
        return R.layout.fragment_scale_measure;
    }

    /**
     * Sets the shared full-scale angle to 156 and the gauge to 160 before any animation. Text
     * placement and the blink animator wait for the first global layout, when the gauge has a
     * height; the listener removes itself so this runs once.
     */
    @Override
    protected void init() {
        super.init();
        maxAnglePoint = 156;
        weightIndicator = (ScaleWeightIndicator) findViewById(R.id.circle);
        weightIndicator.setWeight(MAX_WEIGHT);
        weightIndicator.setCallback(new ScaleWeightIndicator.AngleCallback() {
            @Override
            public void onAngleReached(boolean isFinished) {
                Logs.d(TAG, "finishAnimation= " + isFinished);
            }
        });

        weightIndicator.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layoutTextViews(weightIndicator.getHeight());
                pulseAnimator = createBlinkAnimator();
                resetIndicatorViews();
                weightIndicator.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Caches the views read directly elsewhere; the icon, arrow and loader fields are null until
     * this runs.
     */
    @Override
    protected void linkUI() {
        super.linkUI();
        weightIndicator = (ScaleWeightIndicator) findViewById(R.id.circle);
        bluetoothIcon = views.getImageView(R.id.iv_bluetooth);
        tendencyIcon = views.getImageView(R.id.iv_tendecy);
        loadingProgress = views.getProgressBar(R.id.pb_loading);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The profile chooser's REQ_CODE carries the chosen profile in the "selected_profile" extra. The full
        // profile is fetched before the uid and the send.
        if (resultCode == Activity.RESULT_OK && requestCode == ProfileChooserActivity.REQ_CODE) {
            // Assumes a non-null result intent carrying the chosen profile.
            ProfileListResponse response = (ProfileListResponse) data.getSerializableExtra("selected_profile");
            Dao.profile().fetchProfile(response.getId(), new DataOperationListener<ProfileListResponse, Exception>() {
                @Override
                public void onDataSuccess(ProfileListResponse data) {
                    super.onDataSuccess(data);
                    requestUid(data);
                }
            });
        } else if (resultCode == Activity.RESULT_OK && requestCode == REFRESH_HISTORY_LIST) {
            Events.RequestEvent requestEvent = new Events.RequestEvent(Dao.profile().getCurrentProfile().getId(), 1);
            requestEvent.changeDate = new Date();
            eventBus.post(requestEvent);
        }
    }

    /**
     * Order matters here. The stored weight must be loaded before any lock so the trend has a
     * reference. The Bluetooth monitor must exist before startBleScan, because runWhenBleReady
     * uses it. The screen is kept on while the fragment's window is shown.
     */
    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        setTendencyIcon();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Fully qualified because the BusProvider this class implements is a different type with
        // the same simple name.
        eventBus = fr.sybenex.bewellconnect.common.bus.BusProvider.getBus();
        MyScaleGoalsSummaryFragment myScaleGoalsFragment = MyScaleGoalsSummaryFragment.getInstance();
        myScaleGoalsFragment.enableEditing();

        getChildFragmentManager().beginTransaction().add(R.id.fl_goals_summary_container, myScaleGoalsFragment).commit();

        views.getTextView(R.id.txt_weight_scale).setText("_ _" + Units.weight().getLabel());
        views.getTextView(R.id.txt_weight_scale).setTypeface(null, Typeface.BOLD);
        showStoredWeight();

        bleHelper = new BluetoothStateMonitor(getActivity());

        startBleScan();
    }


    /**
     * Unbinds and releases Bluetooth before the base class tears down.
     */
    @Override
    public void onDestroy() {
        releaseBle();
        super.onDestroy();
    }

    /**
     * releaseBle released the previous monitor, so a new one is created before scanning again, and
     * the gauge is reset to its waiting state.
     */
    @Override
    public void onPageSelectedInViewPager() {
        super.onPageSelectedInViewPager();
        bleHelper = new BluetoothStateMonitor(getActivity() != null ? getActivity() : BWCApp.getTopActivity());
        startBleScan();
        restoreWeightAnimation();
    }

    /**
     * Leaving the page unbinds the service and stops the countdown, just as onDestroy does.
     */
    @Override
    public void onPageSelectionLostInViewPager() {
        super.onPageSelectionLostInViewPager();
        releaseBle();
    }

    /**
     * Detaching the listener keeps scale callbacks from reaching a paused fragment; onResume
     * attaches it again if the service is still bound.
     */
    @Override
    public void onPause() {
        if (bleBinder != null) {
            bleBinder.setListener(null);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bleBinder != null) {
            bleBinder.setListener(this);
        }
    }

    /**
     * Registers only once onCreateFinished has assigned the bus.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (eventBus != null)
            eventBus.register(this);
    }

    /**
     * Unregisters from the bus and drops the gauge's angle callback.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (eventBus != null) {
            eventBus.unregister(this);
        }

        if (weightIndicator != null) {
            weightIndicator.setCallback(null);
        }

    }

    /**
     * Builds the listener used by requestLastMeasurements. The first element of a non-empty answer
     * is shown as the last weight, but only while the activity is alive. A failure shows a generic
     * error toast.
     */
    @Override
    protected void setListeners() {
        super.setListeners();

        lastMeasurementsListener = new DataOperationListener<Measurements[], Exception>() {
            @Override
            public void onDataSuccess(Measurements[] lastMeasurements) {
                if (lastMeasurements != null && lastMeasurements.length != 0) {
                    if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                        showLastWeight(lastMeasurements[0].toScaleData());
                    }
                }
            }

            @Override
            public void onDataError(Exception data) {
                Toast.makeText(BWCApp.getTopActivity() != null ? BWCApp.getTopActivity() : BWCApp.getAppContext(), R.string.general_error_occurred, Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public Bus getBus() {
        return eventBus;
    }

    /**
     * Kinds of message the retry snackbar can show, chosen in createRetrySnackbar.
     */
    private enum RetrySnackbarContent {
        NO_DEVICES_FOUND,
        GATT_FAILED,
        LOST_DEVICE
    }



}
