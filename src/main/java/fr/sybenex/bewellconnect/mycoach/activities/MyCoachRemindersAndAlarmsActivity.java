/*
 * Lets the user view and edit the reminders and alarms stored on the connected pedometer, in a
 * two-page pager (reminders at position 0, alarms at position 1) switched by a radio tab group.
 * The model is read from the BLE name of the device in PedometerDeviceHolder, and it decides the
 * header buttons, which alarms fragment is paged and which of three sync managers loads and saves.
 * Loading runs at the end of initData and fills the fragments through the manager's callback,
 * under a progress dialog whose cancel aborts pending requests; failures become a snackbar. For
 * the heart-rate model, edits arrive as bus events that show the save button, hide add and delete,
 * and mark unsaved changes so that back press asks before leaving. A heart-rate save keeps the
 * screen open, while a successful save for the other models finishes the activity.
 */
package fr.sybenex.bewellconnect.mycoach.activities;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Subscribe;

import com.google.android.material.snackbar.Snackbar;
import com.dralerio.adapters.BaseV13ViewPagerAdapter;
import com.dralerio.ui.PageHeader;
import com.dralerio.utils.Logs;
import com.dralerio.view.PageHeaderLayout;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.pedometer.alarms.sync.PedometerAlarmsCallback;
import fr.sybenex.bewellconnect.pedometer.alarms.sync.PedometerSyncManager;
import fr.sybenex.bewellconnect.pedometer.alarms.sync.SyncCallback;
import fr.sybenex.bewellconnect.pedometer.alarmsync.AlarmSyncCallback;
import fr.sybenex.bewellconnect.pedometer.alarmsync.AlarmSyncManager;
import fr.sybenex.bewellconnect.connection.PedometerDeviceHolder;
import fr.sybenex.bewellconnect.pedometer.holders.EventV2HRSomethingChanged;
import fr.sybenex.bewellconnect.pedometer.holders.HideAddAndDeleteEvent;
import fr.sybenex.bewellconnect.mycoach.data.holders.PedometerType;
import fr.sybenex.bewellconnect.mycoach.fragments.MyCoachAlarmsFragment;
import fr.sybenex.bewellconnect.mycoach.fragments.MyCoachAlarmsV2HRFragment;
import fr.sybenex.bewellconnect.mycoach.fragments.MyCoachReminderFragment;
import fr.sybenex.bewellconnect.mycoach.reminders.exceptions.PedometerDisconnectedException;
import fr.sybenex.bewellconnect.mycoach.reminders.exceptions.PedometerIsSyncingException;
import fr.sybenex.bewellconnect.mycoach.reminders.exceptions.PedometerTimeoutException;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;
import fr.sybenex.bewellconnect.zbase.dialogs.LoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import prideno.fr.bleframework.data.pedometer.pedometer.PedometerAlarm;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFAlarm;
import prideno.fr.bleframework.device.GenericDevice;
import prideno.fr.bleframework.device.pedometer.pedometer.Pedometer;
import prideno.fr.bleframework.device.pedometer.pedometerVF.PedometerVF;

public class MyCoachRemindersAndAlarmsActivity extends BaseActivity {

    private static final String TAG = MyCoachRemindersAndAlarmsActivity.class.getSimpleName();
    /**
     * Request code for the heart-rate alarm creation screen; onActivityResult reads the new alarm
     * from the KEY_NEW_ALARM extra for this code and for REQUEST_CODE_EDIT_ALARM.
     */
    private static final int REQUEST_CODE_CREATE_ALARM = 123;
    public static final String KEY_NEW_ALARM = "KEY_NEW_ALARM";
    public static final int REQUEST_CODE_EDIT_ALARM = 1234;

    private ViewGroup container;
    private RadioGroup tabGroup;
    private ViewPager pager;

    private MyCoachReminderFragment reminderFragment;
    private MyCoachAlarmsFragment alarmsFragment;
    private MyCoachAlarmsV2HRFragment alarmsHrFragment;
    private PageHeader.PageHeaderBuilder headerBuilder;
    private LoadingDialog progressDialog;
    private Snackbar snackbar;

    private View.OnClickListener onSaveClickListener;
    private View.OnClickListener onAddClickListener;
    private View.OnClickListener onDeleteClickListener;

    /**
     * One manager per model family. loadAlarms clears all three before creating one, so after a
     * load at most one is set, and saveAlarms relies on the same manager that loadAlarms created
     * for the device.
     */
    private PedometerSyncManager pedometerController;
    private AlarmSyncManager pedometerV2Controller;
    private fr.sybenex.bewellconnect.pedometer.alarmsync2.AlarmSyncManager pedometerV2HrController;

    /**
     * Set to true by a heart-rate change event and back to false only by a successful heart-rate
     * save; while true, back press opens the unsaved dialog and the add and delete buttons are
     * kept hidden.
     */
    private boolean hasUnsavedChanges = false;

    @Override
    protected int getLayoutId() {
        return R.layout.reminders_and_alarms_activity;
    }


    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();

        container = (ViewGroup) viewHolder.get(R.id.lay_container);
        tabGroup = viewHolder.getRadioGroup(R.id.rg_tabs);
        pager = viewHolder.getViewPager(R.id.vp_reminders_alarms);
    }


    @Override
    protected void setupListeners() {
        super.setupListeners();

        // The listeners are built here because initData passes them to the header builder, so they
        // must exist before initData runs.
        onSaveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAlarms();
            }
        };

        onAddClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getSelectedCount is used as the slot index for the next alarm; -1 means no slot
                // is free, so the maximum-alarm toast is shown and the creation screen is not
                // opened.
                int index = alarmsHrFragment.getSelectedCount();
                if (index != -1) {
                    // Delete mode is turned off before creating so the list is not left in its
                    // delete state when this screen resumes.
                    alarmsHrFragment.getAdapter().setDeleteMode(false);
                    alarmsHrFragment.getAdapter().notifyDataSetChanged();
                    Intent i = new Intent(MyCoachRemindersAndAlarmsActivity.this, MyCoachCreateHrAlarmActivity.class);
                    i.putExtra("alarmIndex", index);
                    startActivityForResult(i, REQUEST_CODE_CREATE_ALARM);
                } else {
                    Toast.makeText(MyCoachRemindersAndAlarmsActivity.this, getString(R.string.mycouch_alarm_maximum), Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Delete mode is switched on in both the adapter and the fragment; the rows are redrawn so
        // they show their delete state.
        onDeleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmsHrFragment.getAdapter().setDeleteMode(true);
                alarmsHrFragment.getAdapter().notifyDataSetChanged();
                alarmsHrFragment.setDeleteMode(true);

            }
        };

        // The tab id sets the pager page. Add and delete buttons only belong on the alarms page,
        // so choosing reminders hides them. Choosing alarms shows them and then hides one again if
        // the heart-rate list is empty.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_reminders) {
                    pager.setCurrentItem(0);
                    setHeaderButtonsVisible(false);
                } else if (checkedId == R.id.rb_alarms) {
                    pager.setCurrentItem(1);
                    setHeaderButtonsVisible(true);
                    hideEmptyAlarmButton();
                }
            }
        });
    }

    /**
     * Only for the heart-rate model with an empty alarm list: hides header child 3, the view that
     * setHeaderButtonsVisible treats as the second extra button, which initData adds as delete.
     * Other models and non-empty lists leave the header unchanged.
     */
    private void hideEmptyAlarmButton() {
        PedometerType type = PedometerType.getByName(PedometerDeviceHolder.getInstance().getDevice().getBleDevice().getName());
        if (type == PedometerType.PEDOMETER_V2_HR && alarmsHrFragment.getAdapter().getItems().isEmpty()) {
            PageHeaderLayout header = (PageHeaderLayout) findViewById(R.id.lay_header);
            View addAlarmBtn = header.getChildAt(3);
            addAlarmBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        super.initData();

        // The device may be absent here, so the type stays null. In that case only the save button
        // is added, no pager adapter is set, and loadAlarms does nothing.
        GenericDevice genericDevice = PedometerDeviceHolder.getInstance().getDevice();
        PedometerType type = null;
        if (genericDevice != null) {
            type = PedometerType.getByName(genericDevice.getBleDevice().getName());
        }
        // Add and delete come before save, so in the header's children save lands after them.
        // setHeaderButtonsVisible and setSaveButtonVisible read these positions as 2, 3 and 4.
        if (type != null && type == PedometerType.PEDOMETER_V2_HR) {
            headerBuilder = PageHeaders.newPageHeaderWithCurrentProfile(Module.COACH, this)
                    .addExtraButton(R.drawable.ic_coach_add, onAddClickListener)
                    .addExtraButton(R.drawable.ic_coach_delete, onDeleteClickListener);
        } else {
            headerBuilder = PageHeaders.newPageHeaderWithCurrentProfile(Module.COACH, this);
        }
        headerBuilder = headerBuilder.addExtraButton(R.drawable.ic_done_white, onSaveClickListener)
                .setApplyPaddingToExtraButtons(true);
        headerBuilder.build();

        alarmsFragment = new MyCoachAlarmsFragment();
        reminderFragment = new MyCoachReminderFragment();
        alarmsHrFragment = new MyCoachAlarmsV2HRFragment();

        // V1 and V2 page the standard alarms fragment; every other known type, the heart-rate
        // model included, pages the heart-rate fragment. The reminders fragment is always first.
        if (type != null) {
            switch (type) {
                case PEDOMETER_V1:
                case PEDOMETER_V2:
                    pager.setAdapter(new AlarmsPagerAdapter(getFragmentManager(), reminderFragment, alarmsFragment));
                    break;
                default:
                    pager.setAdapter(new AlarmsPagerAdapter(getFragmentManager(), reminderFragment, alarmsHrFragment));
                    break;
            }
            // The heart-rate model starts with save hidden; it only appears after an edit event.
            if (type == PedometerType.PEDOMETER_V2_HR) {
                setSaveButtonVisible(false);
            }
        }

        // Checking the reminders tab fires the tab listener, which moves the pager to page 0 and
        // hides the add and delete buttons before loading starts.
        tabGroup.check(R.id.rb_reminders);
        loadAlarms();
    }

    /**
     * Reads alarms from the device into the fragments. The manager is picked from the device
     * class: a Pedometer uses the dual-reminder sync, a PedometerVF of type V2 the single-reminder
     * sync, and anything else is cast to PedometerVF for the heart-rate sync. Each callback hides
     * the progress dialog on success and on failure.
     */
    private void loadAlarms() {
        // A previous error snackbar is dismissed, because a retry from it calls back into this
        // method.
        if (snackbar != null) {
            snackbar.dismiss();
        }

        GenericDevice genericDevice = PedometerDeviceHolder.getInstance().getDevice();
        final PedometerType type = genericDevice != null ? PedometerType.getByName(genericDevice.getBleDevice().getName()) : null;

        if (type != null) {

            // Earlier managers are cancelled and dropped so that callbacks from an older load
            // cannot fill the fragments after this one starts.
            if (pedometerController != null) {
                pedometerController.cancelPendingRequests();
                pedometerController = null;
            }
            if (pedometerV2Controller != null) {
                pedometerV2Controller.cancelPendingRequests();
                pedometerV2Controller = null;
            }
            if (pedometerV2HrController != null) {
                pedometerV2HrController.cancelPendingRequests();
                pedometerV2HrController=null;
            }

            showProgress();

            // The branch is chosen by class here, while initData chose the fragment by type, so
            // both checks are repeated in the request step below to reach the same manager that
            // was just created.
            final boolean isPedometerV1 = genericDevice instanceof Pedometer;
            if (isPedometerV1) {
                pedometerController = new PedometerSyncManager((Pedometer) genericDevice);
            } else {
                if ((genericDevice instanceof PedometerVF && type == PedometerType.PEDOMETER_V2)) {
                    pedometerV2Controller = new AlarmSyncManager((PedometerVF) genericDevice);
                } else {
                    pedometerV2HrController = new fr.sybenex.bewellconnect.pedometer.alarmsync2.AlarmSyncManager((PedometerVF)genericDevice);
                }

            }

            if (isPedometerV1) {
                pedometerController.getAll(new PedometerAlarmsCallback() {
                    @Override
                    public void onAlarmsLoaded(PedometerAlarm prim, PedometerAlarm secon, PedometerAlarm[] availableAlarms, PedometerAlarm[] secondaryAlarms, PedometerAlarm[] thirdAlarms) {
                        reminderFragment.setDualReminders(prim, secon);
                        alarmsFragment.setAllAlarms(availableAlarms, secondaryAlarms, thirdAlarms);

                        hideProgress();
                    }

                    @Override
                    public void onFail(final Exception exception) {
                        showError(exception);
                        hideProgress();
                    }
                });
            } else {
                if ((genericDevice instanceof PedometerVF && type == PedometerType.PEDOMETER_V2)) {
                    pedometerV2Controller.getAllAlarms(new AlarmSyncCallback() {
                        @Override
                        public void onAlarmsLoaded(PedometerAlarm reminderAlarm, PedometerAlarm[] availableAlarms) {
                            reminderFragment.setSingleReminder(reminderAlarm);
                            alarmsFragment.setSingleAlarms(availableAlarms);

                            hideProgress();
                        }

                        @Override
                        public void onFail(Exception exception) {
                            showError(exception);
                            hideProgress();
                        }
                    });
                } else {
                    // The heart-rate path fills the single reminder and the heart-rate list, then
                    // hides the delete button again if the loaded list is empty.
                    pedometerV2HrController.getAll(new fr.sybenex.bewellconnect.pedometer.alarmsync2.AlarmSyncCallback() {
                        @Override
                        public void onAlarmsLoaded(PedometerAlarm reminderAlarm, PedometerVFAlarm[] availableAlarms) {
                            reminderFragment.setSingleReminder(reminderAlarm);
                            alarmsHrFragment.setAlarms(availableAlarms);
                            hideEmptyAlarmButton();

                            Logs.d(TAG, "onReceivedAll() "+ Arrays.toString(availableAlarms));
                            hideProgress();
                        }

                        @Override
                        public void onFail(Exception exception) {
                            showError(exception);
                            hideProgress();
                        }
                    });
                }
            }

        }
    }

    /**
     * Writes the edited reminders and alarms back through the manager created by loadAlarms. It
     * returns before any progress or snackbar change if the reminders fail validation.
     */
    private void saveAlarms() {

        if (!reminderFragment.validateReminders()) {
            return;
        }

        if (snackbar != null) {
            snackbar.dismiss();
        }

        showProgress();

        GenericDevice genericDevice = PedometerDeviceHolder.getInstance().getDevice();
        PedometerType type = PedometerType.getByName(genericDevice.getBleDevice().getName());

        if (type != null) {

            // For V1, the two reminders plus three alarm arrays are sent. On success the activity
            // finishes, and on failure a snackbar without retry is shown.
            if (genericDevice instanceof Pedometer) {
                PedometerAlarm prim = reminderFragment.getPrimaryReminder();
                PedometerAlarm secon = reminderFragment.getSecondReminder();
                PedometerAlarm[] newAvailableAlarms = alarmsFragment.getAlarmsFromFirst();
                PedometerAlarm[] newReminderAlarms = alarmsFragment.getSecondAlarms();
                PedometerAlarm[] thirdAlarms = alarmsFragment.getThirdAlarms();
                pedometerController.saveAll(prim, secon, newAvailableAlarms, newReminderAlarms, thirdAlarms, new SyncCallback() {
                    @Override
                    public void onFail(final Exception exception) {
                        showSaveError(exception);
                        hideProgress();
                    }

                    @Override
                    public void onSuccess() {
                        hideProgress();
                        Toast.makeText(MyCoachRemindersAndAlarmsActivity.this, R.string.mycoach_success_save, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            } else if (genericDevice instanceof PedometerVF && type == PedometerType.PEDOMETER_V2) {
                PedometerAlarm primaryReminder = reminderFragment.getFirstReminder();
                PedometerAlarm[] pedometerV2Alarms = alarmsFragment.getFirstAlarms();

                pedometerV2Controller.saveAllAlarms(primaryReminder, pedometerV2Alarms, new SyncCallback() {
                    @Override
                    public void onFail(Exception exception) {
                        showSaveError(exception);
                        hideProgress();
                    }

                    @Override
                    public void onSuccess() {
                        hideProgress();
                        Toast.makeText(MyCoachRemindersAndAlarmsActivity.this, R.string.mycoach_success_save, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            } else {
                // For the heart-rate model, only the reminder and the selected alarms are written,
                // and the screen stays open after saving.
                PedometerAlarm primaryReminder = reminderFragment.getFirstReminder();
                PedometerVFAlarm[] pedometerV2HrAlarms = alarmsHrFragment.getSelectedAlarms();

                pedometerV2HrController.saveAll(primaryReminder, pedometerV2HrAlarms, new SyncCallback() {
                    @Override
                    public void onFail(Exception exception) {
                        showSaveError(exception);
                        hideProgress();
                    }

                    @Override
                    public void onSuccess() {
                        hideProgress();
                        Toast.makeText(MyCoachRemindersAndAlarmsActivity.this, R.string.mycoach_success_save, Toast.LENGTH_SHORT).show();
                        // Clearing the flag before setHeaderButtonsVisible matters, because that
                        // method keeps add and delete hidden while the flag is true.
                        hasUnsavedChanges = false;
                        setSaveButtonVisible(false);
                        // Add and delete return only if the alarms page (position 1) is showing;
                        // on the reminders page they stay hidden.
                        if (pager.getCurrentItem() == 1) {
                            setHeaderButtonsVisible(true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Hosted on the app's top activity. Button index 0 is the exit button, added first, and
     * finishes this activity; any button dismisses the dialog.
     */
    private void showUnsavedDialog() {

        Activity activity = BWCApp.getTopActivity();

        BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(activity, Module.COACH);
        builder.setTitleRes(R.string.mycoach_v2hr_unsaved_content_title);
        builder.setMessageRes(R.string.mycoach_v2hr_unsaved_content_desc);
        builder.addButtonFromContext(activity, R.string.mycoach_v2hr_unsaved_content_exit);
        builder.addButtonFromContext(activity, R.string.mycoach_v2hr_unsaved_content_cancel);

        builder.setCancelableTouchOutside(true);
        builder.setClickListener(new BaseRoundDialog.OnCompositeClickListener() {
            @Override
            public void onCompositeClick(DialogFragment dialogFragment, int index) {
                if (index == 0) {
                    finish();
                }
                dialogFragment.dismiss();
            }
        });
        builder.create().show(activity);
    }

    /**
     * Each call replaces the progressDialog reference. Cancelling the dialog cancels the pending
     * requests of whichever managers are set, and no callback hides the dialog in that case.
     */
    private void showProgress() {
        progressDialog = LoadingDialog.show(this, null, true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (pedometerController != null) {
                    pedometerController.cancelPendingRequests();
                }
                if (pedometerV2Controller != null) {
                    pedometerV2Controller.cancelPendingRequests();
                }
                if (pedometerV2HrController != null) {
                    pedometerV2HrController.cancelPendingRequests();
                }
            }
        });
    }

    /**
     * The reference is cleared so that a second call, for example from a late callback, does
     * nothing.
     */
    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * The snackbar stays until it is dismissed, and text is allowed four lines. A Snackbar holds
     * one action, so with includeRetry the retry action (which reruns loadAlarms) takes the place
     * of the dismiss action.
     */
    private void showSnackbar(int errorResId, boolean includeRetry) {

        if (snackbar != null) {
            snackbar.dismiss();
        }

        snackbar = Snackbar.make(container, errorResId, Snackbar.LENGTH_INDEFINITE);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(4);

        snackbar.setAction(R.string.mycoach_dismiss, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        if (includeRetry) {
            snackbar.setAction(R.string.general_retry, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAlarms();
                }
            });
        }

        TextView textViewResult = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textViewResult.setTextColor(Color.WHITE);

        snackbar.show();
    }

    /**
     * Disconnection gets a snackbar without retry. A timeout, a sync in progress, any other
     * exception, or null gets a snackbar with retry.
     */
    private void showError(Exception exception) {
        if (exception != null) {
            if (exception instanceof PedometerDisconnectedException) {
                showSnackbar(R.string.mycoach_reminder_disconnected_err, false);
            } else if (exception instanceof PedometerTimeoutException) {
                showSnackbar(R.string.mycoach_reminder_timeout, true);
            } else if (exception instanceof PedometerIsSyncingException) {
                showSnackbar(R.string.mycouch_reminder_syncing, true);
            } else {
                showSnackbar(R.string.general_error_occurred, true);
            }
        } else {
            showSnackbar(R.string.general_error_occurred, true);
        }
    }

    /**
     * The exception is not inspected: every save failure shows the generic message without retry.
     */
    private void showSaveError(Exception exception) {
        showSnackbar(R.string.general_error_occurred, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Bus events are received only between onResume and onPause, so edits signalled while
        // paused do not show save or set the unsaved flag.
        BusProvider.getBus().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the V2 manager has its callback detached here; the other managers are left as they
        // are.
        if (pedometerV2Controller != null) {
            pedometerV2Controller.detachCallback();
        }
    }

    /**
     * Pending requests of every set manager are cancelled before the unsaved check, so they are
     * cancelled even when the dialog keeps the user on this screen.
     */
    @Override
    public void onBackPressed() {
        if (pedometerController != null) {
            pedometerController.cancelPendingRequests();
        }
        if (pedometerV2Controller != null) {
            pedometerV2Controller.cancelPendingRequests();
        }
        if (pedometerV2HrController != null) {
            pedometerV2HrController.cancelPendingRequests();
        }
        if (hasUnsavedChanges) {
            showUnsavedDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Applies only to the heart-rate model: an edit shows save, hides add and delete, and marks
     * the screen as unsaved.
     */
    @Subscribe
    public void onEventV2HRSomethingChangedShowSave(EventV2HRSomethingChanged eventV2HRSomethingChanged) {
        PedometerType type = PedometerType.getByName(PedometerDeviceHolder.getInstance().getDevice().getBleDevice().getName());
        if (type == PedometerType.PEDOMETER_V2_HR) {
            setSaveButtonVisible(true);
            setHeaderButtonsVisible(false);
            hasUnsavedChanges = true;
        }
    }

    /**
     * The event's flag drives both the add and delete buttons and whether the first tab in the
     * group can be tapped.
     */
    @Subscribe
    public void onHideAddAndDeleteEvent(HideAddAndDeleteEvent eventDisconnected) {
        setHeaderButtonsVisible(eventDisconnected.getEnabled());
        tabGroup.getChildAt(0).setEnabled(eventDisconnected.getEnabled());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A created alarm is added to the heart-rate list, with save hidden and add and delete
        // shown. An edit result removes the returned alarm from the list. Other codes, or results
        // that are not OK, change nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CREATE_ALARM) {
            PedometerVFAlarm pedometerV2HrAlarm = (PedometerVFAlarm) data.getSerializableExtra(KEY_NEW_ALARM);
            alarmsHrFragment.addAlarm(pedometerV2HrAlarm);

            setSaveButtonVisible(false);
            setHeaderButtonsVisible(true);
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_EDIT_ALARM) {
            PedometerVFAlarm pedometerV2HrAlarm = (PedometerVFAlarm) data.getSerializableExtra(KEY_NEW_ALARM);
            alarmsHrFragment.removeAlarm(pedometerV2HrAlarm);
        }
    }

    /**
     * Does nothing unless a heart-rate device is present. Unsaved changes override the argument:
     * for example, visible true with hasUnsavedChanges true leaves both buttons GONE.
     */
    private void setHeaderButtonsVisible(boolean visible) {
        if (PedometerDeviceHolder.getInstance() == null ||
                PedometerDeviceHolder.getInstance().getDevice() == null ||
                PedometerDeviceHolder.getInstance().getDevice().getBleDevice() == null ||
                PedometerType.getByName(PedometerDeviceHolder.getInstance().getDevice().getBleDevice().getName()) != PedometerType.PEDOMETER_V2_HR) {
            return;
        }

        PageHeaderLayout header = (PageHeaderLayout) findViewById(R.id.lay_header);
        // Children 2 and 3 are the first two extra buttons added in initData, add and then delete.
        View btnAdd = header.getChildAt(2);
        View btnRemove = header.getChildAt(3);

        if (visible) {
            btnAdd.setVisibility(View.VISIBLE);
            btnRemove.setVisibility(View.VISIBLE);
        } else {
            btnAdd.setVisibility(View.GONE);
            btnRemove.setVisibility(View.GONE);
        }

        if (hasUnsavedChanges) {
            btnAdd.setVisibility(View.GONE);
            btnRemove.setVisibility(View.GONE);
        }
    }

    /**
     * Child 4 is the save button, the third extra button added in initData for the heart-rate
     * model.
     */
    private void setSaveButtonVisible(boolean visible) {
        PageHeaderLayout header = (PageHeaderLayout) findViewById(R.id.lay_header);
        View btnSave = header.getChildAt(4);
        if (visible) {
            btnSave.setVisibility(View.VISIBLE);
        } else {
            btnSave.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the adapter's remaining heart-rate alarms to the device with a null reminder. On
     * failure it shows a toast and keeps the list as it was.
     */
    public void saveRemainingAlarms() {
        showProgress();

        final List<PedometerVFAlarm> alarms = alarmsHrFragment.getAdapter().getRemainingAlarms();

        pedometerV2HrController.saveAll(null, alarms.toArray(new PedometerVFAlarm[0]), new SyncCallback() {
            @Override
            public void onFail(Exception exception) {
                Toast.makeText(MyCoachRemindersAndAlarmsActivity.this, getString(R.string.general_error_occurred), Toast.LENGTH_SHORT).show();
                hideProgress();
            }

            @Override
            public void onSuccess() {
                hideProgress();
                // The adapter is replaced only after the device accepted the write, so the list
                // shows what was saved.
                alarmsHrFragment.getAdapter().replaceItems(alarms);
                alarmsHrFragment.exitDeleteMode();
                alarmsHrFragment.getAdapter().notifyDataSetChanged();
                // When nothing remains, the fragment is reset with an empty array and the delete
                // button is hidden again.
                if (alarmsHrFragment.getAdapter().getItems().isEmpty()) {
                    alarmsHrFragment.setAlarms(new PedometerVFAlarm[0]);
                    hideEmptyAlarmButton();
                }
            }
        });
    }

    /**
     * Pages exactly two fragments, at positions 0 and 1, each tagged with its class's simple name.
     */
    public static class AlarmsPagerAdapter extends BaseV13ViewPagerAdapter {
        private List<String> tags = new ArrayList<>();

        public AlarmsPagerAdapter(FragmentManager fm, Fragment firstFragment, Fragment secondFragment) {
            super(fm, Arrays.asList(new Fragment[]{firstFragment, secondFragment}));
            tags.add(firstFragment.getClass().getSimpleName());
            tags.add(secondFragment.getClass().getSimpleName());
        }

        @Override
        public String getTag(int position) {
            // A position other than 0 or 1 throws IndexOutOfBoundsException from the list.
            return tags.get(position);
        }
    }
}
