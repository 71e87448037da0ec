/*
 * Shows a modal sync-progress dialog built from custom_sync_dialog. The static show overloads
 * create the dialog, set the spinner from the module or hide it, fill the header and body, then
 * show it. A header or body that is null or empty is hidden, so the dialog can show just one
 * message.
 */
package fr.sybenex.bewellconnect.myecg.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;

public class SyncProgressDialog extends Dialog {
	
	private final View contentView;
    private Context context;

    public SyncProgressDialog(Context context) {
    	super(context, R.style.ProgressDialog);
        this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.custom_sync_dialog, null);
		
        setContentView(contentView);
    }

	/**
	 * This overload takes the module before cancelable, unlike the full overload it calls.
	 */
	public static final SyncProgressDialog show(Context context, String messageHeader, String messageBody, Module module, boolean cancelable) {
		return show(context, messageHeader, messageBody, cancelable, module, null);
	}

	public static final SyncProgressDialog show(Context context, String messageHeader, String messageBody, boolean cancelable) {
		return show(context, messageHeader, messageBody, cancelable, null, null);
	}
	
	public static final SyncProgressDialog show(Context context, String messageHeader, String messageBody, boolean cancelable, Module module, DialogInterface.OnCancelListener onCancel) {
        try {
			SyncProgressDialog dialog = new SyncProgressDialog(context);

			// With no module the progress bar is hidden completely.
			if (module != null)
				dialog.applyModule(module);
			else
				dialog.findViewById(R.id.progress).setVisibility(View.GONE);


			dialog.setMessages(messageHeader, messageBody);
			dialog.setCancelable(cancelable);
			dialog.setOnCancelListener(onCancel);
			dialog.show();
			return dialog;
		} catch (Exception e) {}

        return null;
    }

	public void applyModule(Module module) {
		if (module != null) {
			switch (module) {
			case ECG:
				((ProgressBar) contentView.findViewById(R.id.progress)).setIndeterminateDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.drawable_progress_spinner_ecg, null));
				break;
			default:
				break;

			}
		}
	}
	
	public void setMessages(String messageHeader, String messageBody) {
		TextView header = (TextView) contentView.findViewById(R.id.message_header);
		header.setText(messageHeader);
		header.setVisibility(messageHeader != null && messageHeader.length() > 0 ? View.VISIBLE : View.GONE);

		TextView body = (TextView) contentView.findViewById(R.id.message_body);
		body.setText(messageBody);
		body.setVisibility(messageBody != null && messageBody.length() > 0 ? View.VISIBLE : View.GONE);
	}
	
	@Override
    public void dismiss() {
    	// Calling dismiss on a dialog that is not showing does nothing, so repeated calls are
    	// harmless.
    	if (isShowing())
    		super.dismiss();
    }
}
