/*
 * Base for fragment-hosted dialogs that inflate a layout supplied by a subclass and pass dismiss
 * and back-key events to an optional listener. The framework first calls onCreateDialog, which
 * builds a title-less dialog with a transparent window. Next, onCreateView runs the pre-inflation
 * hook and inflates the layout. Last, onActivityCreated wraps the inflated view in a ViewHolder
 * and calls linkUI, setListeners and onCreateFinished in that order. The same listener field is
 * read both by dismiss and by the key listener.
 */
package com.dralerio.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dralerio.utils.Logs;
import com.dralerio.view.util.ViewHolder;

public abstract class BaseDialog extends DialogFragment
{
    /**
     * Built in onActivityCreated, so it is null during onCreateView and earlier hooks.
     */
    public ViewHolder views;

    public OnDismissListener dismissListener;

    @Override
    public void dismiss()
    {
        // The listener is told first, and then the fragment is dismissed; only dismissals that
        // reach this override notify it.
        if (dismissListener != null)
        {
            dismissListener.onDismiss();
        }
        super.dismiss();
    }

    /**
     * Layout resource that onCreateView inflates, without attaching it to the container.
     */
    protected abstract int getLayoutRedId();

    protected void linkUI()
    {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // getView returns the layout inflated in onCreateView, so linkUI and the hooks that follow
        // can rely on views being set.
        views = new ViewHolder(getView());
        linkUI();
        setListeners();
        onCreateFinished();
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
        // Android requires window features to be requested before content is set, and that happens
        // later when the fragment attaches its view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A colour of 0 is fully transparent, so only the inflated layout's own background is
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                boolean b = false;
                // Only the down event of the back key is considered. Other keys and the up event
                // return false, so default handling goes ahead. If the listener returns true, the
                // back press is consumed and the dialog stays open.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    if (dismissListener != null)
                    {
                        b = dismissListener.onBackPress();
                    }
                }

                return b;
            }
        });

        return dialog;
    }

    /**
     * Called after onCreate and when the UI was created. Subclasses can override to customize
     * behavior.
     */
    protected void onCreateFinished()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        onCreateView();
        return inflater.inflate(getLayoutRedId(), container, false);
    }

    /**
     * Called by onCreateView before UI is created.
     */
    protected void onCreateView()
    {
    }

    protected void setListeners()
    {
    }

    public void setOnDismissListener(OnDismissListener dismissListener)
    {
        this.dismissListener = dismissListener;
    }

    /**
     * Does nothing when the activity is null or finishing.
     */
    public void show(Activity activity)
    {
        if (activity == null || activity.isFinishing())
        {
            return;
        }

        try
        {
            // Every dialog is added under this same tag. An IllegalStateException from the
            // fragment transaction is logged rather than thrown to the caller.
            super.show(activity.getFragmentManager(), "CUSTOM_DIALOG");
        }
        catch (IllegalStateException e)
        {
            Logs.e(e);
        }
    }

    /**
     * Only onDismiss must be implemented; by default onBackPress does not consume the back key.
     */
    public static abstract class OnDismissListener
    {
        public abstract void onDismiss();

        public boolean onBackPress()
        {
            return false;
        }

        public boolean shouldDismissOnClick()
        {
            return true;
        }
    }
}
