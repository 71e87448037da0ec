/*
 * Base dialog fragment that inflates a subclass layout in a title-less, transparent window, then
 * runs the view, data, header and listener hooks once the host activity exists. Results reach the
 * caller through a DialogCallback: dismissWithResult passes values, while a plain dismiss reports
 * an empty argument list.
 */
package fr.sybenex.bewellconnect.zbase.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dralerio.view.util.ViewHolder;

public abstract class BaseDialog extends DialogFragment
{
	public ViewHolder viewHolder;
	/**
	 * Optional; when null, both dismiss paths only close the dialog.
	 */
	public DialogCallback callback;

	protected abstract int getLayoutId();

    public void show(Activity activity) {
        super.show(activity.getFragmentManager(), "CUSTOM_DIALOG");
    }

    public interface DialogCallback
	{
		void onResult(Object... pObjects);
	}

	public void setCallback(DialogCallback callback)
	{
		this.callback = callback;
	}

	/**
	 * Calls super.dismiss directly so the callback fires once with pObjects, and not a second time
	 * with no arguments through the overridden dismiss.
	 */
	public void dismissWithResult(Object... pObjects)
	{
		if (callback != null)
		{
			callback.onResult(pObjects);
		}
		super.dismiss();
	}

	protected void initViews() {}

	protected void initData() {}

	protected void initListeners() {}

	@Override
	public void dismiss()
	{
		// Callers can tell a plain close from a result by the empty pObjects array.
		if (callback != null)
		{
			callback.onResult();
		}
		super.dismiss();
	}

	protected void initHeader() {}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// getView returns the layout inflated in onCreateView.
		viewHolder = new ViewHolder(getView());
		initViews();
		initData();
		initHeader();
		initListeners();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment framework adds the returned view itself.
		return inflater.inflate(getLayoutId(), container, false);
	}
}
