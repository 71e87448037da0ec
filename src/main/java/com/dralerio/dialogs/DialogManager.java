/*
 * Static helpers that show platform alert, date-picker and progress dialogs right away.
 * DialogBuilder collects a message, button labels and a listener. Its build() passes the builder
 * to the private build method, which reads the builder's private fields directly, turns them into
 * an AlertDialog.Builder and shows the result. The showMessage overloads chain down to the
 * three-argument form, which catches any exception.
 */
package com.dralerio.dialogs;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dralerio.library.R;

import java.util.Calendar;

public class DialogManager
{
    private static void build(final DialogBuilder builder)
    {
        // Builder dialogs cannot be cancelled, so the back key cannot close them; only a button
        // click does.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(builder.context)
                .setCancelable(false);

        // A string message takes precedence over a resource id. If neither is set, the dialog has
        // no message.
        if (builder.message != null)
        {
            alertDialogBuilder.setMessage(builder.message);
        }
        else if (builder.messageResId != DialogBuilder.NO_VALUE)
        {
            alertDialogBuilder.setMessage(builder.context.getString(builder.messageResId));
        }

        // The positive button is always present, and its label defaults to android.R.string.ok.
        // The dialog is dismissed before the listener runs.
        alertDialogBuilder.setPositiveButton(builder.okButton,
                (dialog, id) ->
                {
                    dialog.dismiss();
                    if (builder.listener != null)
                    {
                        builder.listener.onPositiveButtonClicked();
                    }
                });

        // Zero means no cancel label was set, so the dialog then has only the positive button.
        if (builder.cancelButton != 0)
        {
            alertDialogBuilder.setNegativeButton(builder.cancelButton,
                    (dialog, id) ->
                    {
                        dialog.dismiss();
                        if (builder.listener != null)
                        {
                            builder.listener.onNegativeButtonClicked();
                        }
                    });
        }

        alertDialogBuilder.create().show();
    }

    public static Dialog showDatePicker(Context context,
                                        Calendar c,
                                        Calendar maxDate,
                                        DatePickerDialog.OnDateSetListener listener)
    {
        // A null date opens the picker on the current date.
        if (c == null)
        {
            c = Calendar.getInstance();
        }
        // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects.
        DatePickerDialog dpd = new DatePickerDialog(context, listener, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));

        if (maxDate != null)
        {
            // Days after this instant, given in epoch milliseconds, cannot be picked.
            dpd.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        }

        dpd.show();
        return dpd;

    }

    public static void showMessage(Context context, int resId)
    {
        showMessage(context, context.getString(resId));
    }

    public static void showMessage(Context context, String message)
    {
        showMessage(context, message, null);
    }

    public static void showMessage(Context context, String message, final DialogListener listener)
    {
        try
        {
            // Unlike builder dialogs this one is cancelable, and cancelling it with back does not
            // call the listener.
            AlertDialog.Builder b = new AlertDialog.Builder(context).setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok,
                            (dialog, which) ->
                            {
                                dialog.dismiss();
                                if (listener != null)
                                {
                                    listener.onPositiveButtonClicked();
                                }
                            });

            b.create().show();

        }
        catch (Exception e)
        {
            // Any exception from building or showing is printed and swallowed, so the caller gets
            // no signal of failure.
            e.printStackTrace();
        }
    }

    public static Dialog showProgressDialog(Context context)
    {
        // Shown with no title; the caller keeps the returned dialog and has to dismiss it.
        return ProgressDialog.show(context, null, context.getString(R.string.loading));
    }

    public static class DialogBuilder
    {
        /**
         * Android resource ids are never zero, so zero marks an unset id.
         */
        private static final int NO_VALUE = 0;
        private Context context;
        private int cancelButton;
        private int messageResId;
        private DialogListener listener;
        private String message;
        private int okButton;

        public DialogBuilder(Context context)
        {
            this.context = context;
            // The positive label defaults to OK, so build always has a label to show.
            this.okButton = android.R.string.ok;
        }

        public void build()
        {
            DialogManager.build(this);
        }

        public DialogBuilder listener(DialogListener listener)
        {
            this.listener = listener;
            return this;
        }

        public DialogBuilder setCancelButton(int cancelButton)
        {
            this.cancelButton = cancelButton;
            return this;
        }

        public DialogBuilder setMessage(int message)
        {
            this.messageResId = message;
            return this;
        }

        public DialogBuilder setMessage(String message)
        {
            this.message = message;
            return this;
        }
    }

    /**
     * showMessage only ever calls onPositiveButtonClicked.
     */
    public interface DialogListener
    {

        public void onNegativeButtonClicked();

        public void onPositiveButtonClicked();

    }

}
