/*
 * Base for fragments that inflate a subclass layout and then run a fixed series of hooks once the
 * host activity exists. onCreateView inflates getLayoutId without attaching it. onActivityCreated
 * caches the activity and saved state, then calls init, linkUI, setListeners and onCreateFinished
 * in order. The default linkUI builds the ViewHolder, so an override that skips super leaves views
 * null. The showActivity helpers build explicit intents from the cached activity and add
 * Serializable extras through IntentUtil.
 */
package com.dralerio.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralerio.utils.IntentUtil;
import com.dralerio.view.util.ViewHolder;

import java.io.Serializable;

public abstract class BaseFragment extends Fragment
{
    protected Activity activity;
    protected Bundle savedInstanceState;
    protected ViewHolder views;

    /**
     * Returns null before onCreateView has produced a view. The generic cast is unchecked, so a
     * wrong type fails with ClassCastException at the caller.
     */
    public <T extends View> T findViewById(int id)
    {
        if (getView() == null)
        {
            return null;
        }
        return getView().findViewById(id);
    }

    protected abstract int getLayoutId();

    /**
     * To be called before {@link #linkUI()}
     */
    protected void init()
    {
    }

    protected void linkUI()
    {
        views = new ViewHolder(getView());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Cached for the showActivity helpers; it is null until this point, so they cannot be used
        // earlier.
        activity = getActivity();
        this.savedInstanceState = savedInstanceState;

        // init runs before linkUI, so it cannot use views yet.
        init();
        linkUI();
        setListeners();

        onCreateFinished();
    }

    /**
     * Called after this fragment was inflated and created
     */
    protected void onCreateFinished()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Deprecated
    public void onPageSelectedInViewPager()
    {
    }

    @Deprecated
    public void onPageSelectionLostInViewPager()
    {
    }

    protected void setListeners()
    {
    }

    public void showActivity(Class<? extends Activity> activityClass)
    {
        // Started through the activity, so no result is sent back to this fragment.
        Intent i = new Intent(activity, activityClass);
        activity.startActivity(i);
    }

    public void showActivity(Class<? extends Activity> activityClass, Serializable... dataEntity)
    {
        Intent i = new Intent(activity, activityClass);
        // The whole varargs array goes to IntentUtil in one call, unlike showActivityForResult.
        IntentUtil.addData(i, dataEntity);
        startActivity(i);
    }

    public void showActivityForResult(Class<? extends Activity> activityClass,
                                      int requestCode,
                                      Serializable... dataEntities)
    {
        Intent i = new Intent(activity, activityClass);
        // Each entity is added on its own. Because the fragment's own startActivityForResult is
        // used, the result is delivered to this fragment.
        if (dataEntities != null && dataEntities.length > 0)
        {
            for (Serializable dataEntity : dataEntities)
            {
                IntentUtil.addData(i, dataEntity);
            }
        }
        startActivityForResult(i, requestCode);
    }
}
