/*
 * Builds a radio list of detected pedometers, checks the first one and reports the user's choice
 * through a DeviceSelectionListener. setListeners creates connectClickListener, and
 * onCreateFinished hands that object to the Connect button, so setListeners must run first or
 * Connect gets a null listener. Only devices that have a Bluetooth device with a name get a radio
 * button. radioButtons and shownDevices are filled together, so the same index refers to a button
 * and its device.
 */
package fr.sybenex.bewellconnect.mycoach.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dralerio.utils.DisplayUtils;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.mycoach.data.holders.PedometerType;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;

import java.util.ArrayList;
import java.util.List;

import prideno.fr.bleframework.device.GenericDevice;

/**
 * Lets the user choose one of several detected pedometers. devices is a plain field set only by
 * newInstance, not stored in arguments (a GenericDevice can't be), so an instance made anew by the
 * system (a rotation) has none and closes.
 */
public class ManyPedometersDetectedDialog extends BaseRoundDialog {

    private List<GenericDevice> devices;
    /**
     * Package-visible. It is filled in onCreateFinished and read by the Connect click.
     */
    List<RadioButton> radioButtons;

    // devices that got a radio button, in the same order as radioButtons
    private List<GenericDevice> shownDevices;

    private View.OnClickListener connectClickListener;

    private DeviceSelectionListener listener;

    public ManyPedometersDetectedDialog(){

    }

    public static ManyPedometersDetectedDialog newInstance(List<GenericDevice> devices){
        ManyPedometersDetectedDialog dialog = new ManyPedometersDetectedDialog();
        dialog.devices = devices;
        return dialog;
    }

    public void setListener(DeviceSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreateFinished() {
        // Without a device list nothing is built and the dialog closes at once.
        if (devices == null) {
            dismiss();
            return;
        }
        cornerRadius = buttonCornerRadius = DisplayUtils2.fromDpToPx(4);
        titleColorRes = R.color.coach;
        applyBackgrounds();

        views.getTextView(R.id.txt_title).setText(R.string.mycoach_select_pedometer_product);
        // The count is devices.size(), which includes entries skipped below. For example, three
        // devices with one unnamed give a message of three but only two radio buttons.
        String body = getString(R.string.mycoach_x_coaches_detected,devices.size());
        views.getTextView(R.id.txt_message).setText(body);

        RadioGroup rg = createRadioGroup();
        views.getViewGroup(R.id.lay_btn_container).addView(rg);
        radioButtons = new ArrayList<>(devices.size());
        shownDevices = new ArrayList<>(devices.size());
        for(GenericDevice device: devices){
            if(device == null || device.getBleDevice() == null || device.getBleDevice().getName() == null) continue;
            // The label has two lines: the PedometerType string for the device name, then the raw
            // Bluetooth name.
            RadioButton radioButton = createRadioButton(getString(PedometerType.getStringRes(device.getBleDevice().getName())) + "\n" + device.getBleDevice().getName());
            rg.addView(radioButton);
            radioButtons.add(radioButton);
            shownDevices.add(device);
        }

        Button cancelBtn = createButtonRes(R.string.general_cancel, R.color.coach,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Notifies onCancelled before closing. With no listener it only closes.
                        if(listener != null) listener.onCancelled();
                        dismiss();
                    }
                });

         Button connectBtn = createButtonRes(R.string.mycoach_connect, R.color.coach,
                 connectClickListener);
        // With no usable device nothing is checked, and Connect then reports nothing and just
        // closes.
        if(!radioButtons.isEmpty()) radioButtons.get(0).setChecked(true);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) connectBtn.getLayoutParams();
        lp.topMargin = DisplayUtils.get().dpToPx(5);
        // Connect is added before Cancel, so it comes first in the container, with the 5 dp top
        // margin set in place just above.
        views.getViewGroup(R.id.lay_btn_container).addView(connectBtn);
        views.getViewGroup(R.id.lay_btn_container).addView(cancelBtn);
    }

    @Override
    protected void setListeners() {
        this.connectClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //determine checked radio
                for(int i=0;i<radioButtons.size();i++){
                    // Every checked button reports its device. dismiss follows the loop whether or
                    // not a checked button was found.
                    if(radioButtons.get(i).isChecked()){
                        if(listener != null) listener.onDeviceSelected(shownDevices.get(i));
                    }
                }
                dismiss();
            }
        };
    }

    public static abstract class DeviceSelectionListener
    {
        /**
         * Both callbacks are abstract, so a listener has to handle selection as well as
         * cancellation.
         */
        public abstract void onDeviceSelected(GenericDevice device);
        public abstract void onCancelled();
    }
}
