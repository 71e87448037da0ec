/*
 * Base for the app's activities: onCreate runs a fixed sequence of overridable hooks (content
 * view, components, view holder, listeners, data), and the class adds helpers for launching
 * activities, swapping fragments and showing one snackbar at a time. attachBaseContext passes the
 * incoming context through LocaleContextWrapper before the activity uses it as its base, and the
 * current snackbar is dismissed when the activity is destroyed.
 */
package fr.sybenex.bewellconnect.zbase.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.google.android.material.snackbar.Snackbar;
import com.dralerio.fragments.BaseFragment;
import com.dralerio.utils.IntentUtil;
import com.dralerio.utils.Logs;
import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.application.LocaleContextWrapper;
import fr.sybenex.bewellconnect.util2.AppUtils;

import java.io.Serializable;

public abstract class BaseActivity extends Activity
{
	/**
	 * Only one snackbar is kept: showSnackbar dismisses the previous one before storing and
	 * showing the new one, and onDestroy dismisses whatever is left.
	 */
	protected Snackbar snackbar;

	protected ViewHolder viewHolder;

	/**
	 * Wraps the window's content root, so it must run after setupContentView has set the layout;
	 * subclasses override it to narrow the lookup scope.
	 */
	protected void bindViewHolder()
	{
		viewHolder = new ViewHolder(findViewById(android.R.id.content));
	}

	private void clearSnackbar()
	{
		if (snackbar != null)
		{
			snackbar.dismiss();
			snackbar = null;
		}
	}

    /**
     * Static so any activity can use it; the transaction goes on the back stack under pTag, so
     * Back removes the added fragment.
     */
    public static void addFragment(Activity pActivity, int layoutResId, Fragment pFragment, String pTag) {
        pActivity.getFragmentManager().beginTransaction().add(layoutResId, pFragment, pTag).addToBackStack(pTag).commit();
    }

	/**
	 * Returning -1 makes setupContentView skip setContentView.
	 */
	protected abstract int getLayoutId();

	protected void initComponents()
	{
	}

	protected void setupListeners()
	{
	}

	protected void setupContentView()
	{
		if (getLayoutId() != -1)
		{
			setContentView(getLayoutId());
		}
	}

	protected void initData()
	{
	}

	public void launchIntent(Intent pIntent)
	{
		startActivity(pIntent);
	}

	public void showSnackbar(Snackbar pSnackbar)
	{
		clearSnackbar();
		snackbar = pSnackbar;
		snackbar.show();
	}

	/**
	 * Unlike addFragment, the transaction is not added to the back stack, so Back does not bring
	 * back the replaced fragment.
	 */
	public void replaceFragment(BaseFragment pFragment, int pContainer, String pTag)
	{
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(pContainer, pFragment, pTag);
		transaction.commit();
	}

	/**
	 * With CLEAR_TOP and SINGLE_TOP, if the target already runs in the task, the activities above
	 * it are finished and that instance gets the intent in onNewIntent instead of being recreated.
	 */
	public void startActivityClearTask(Class<? extends Activity> pActivityClass)
	{
		Intent intent = new Intent(this, pActivityClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	public void startActivityForResultNoData(Class<? extends Activity> pActivity, int pRequestID)
	{
		startActivityForResult(new Intent(this, pActivity), pRequestID);
	}

	/**
	 * Each object is added to the intent separately through IntentUtil.addData; a null or empty
	 * pData starts the activity with no extras.
	 */
	public void startActivityForResultWithData(Class<? extends Activity> pActivity, int pRequestID, Serializable... pData)
	{
		Intent intent = new Intent(this, pActivity);
		if (pData != null && pData.length > 0)
		{
			for (Serializable object : pData)
			{
				IntentUtil.addData(intent, object);
			}
		}
		startActivityForResult(intent, pRequestID);
	}

	public void startActivityForResultWithBundle(Class<? extends Activity> pActivity, Bundle pExtras, int pRequestID)
	{
		Intent intent = new Intent(this, pActivity);
		intent.putExtras(pExtras);
		startActivityForResult(intent, pRequestID);
	}

	public void startActivityWithData(Class<? extends Activity> pActivity, Serializable... pData)
	{
		Intent intent = new Intent(this, pActivity);
		IntentUtil.addData(intent, pData);
		startActivity(intent);
	}

    @Override
    protected void attachBaseContext(Context newBase)
    {
        Logs.d("BaseActivity" , "#### attachBaseContext() rotation: "+ AppUtils.getRotation() + " | hash:"+hashCode()+" | me:"+this.getClass().getSimpleName());
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

	public void startActivityPlain(Class<? extends Activity> pActivity)
	{
		Intent intent = new Intent(this, pActivity);
		startActivity(intent);
	}

	/*
	 * Activity overrides
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Order matters: the layout must exist before the view holder wraps it, and subclasses use
		// viewHolder in setupListeners and initData.
		super.onCreate(savedInstanceState);
        setupContentView();
		initComponents();
		bindViewHolder();
		setupListeners();
		initData();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		clearSnackbar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// The action bar home button finishes this screen instead of navigating to a parent
			// activity.
			case android.R.id.home:
				// action bar home button clicked; close this screen
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
