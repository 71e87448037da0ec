/*
 * Shows a modal spinner with an optional message, styled by R.style.ProgressDialog and the
 * custom_loading_dialog layout. The static show overloads all funnel into the five-argument
 * version. That version builds the dialog, applies a module style if one is given, sets the
 * message, cancelability and cancel listener, then shows it. Callers get null instead of an
 * exception when any of that fails, so they must check the result before using it.
 */
package fr.sybenex.bewellconnect.zbase.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;

public class LoadingDialog extends Dialog
{

  /**
   * The argument order here, with the module before cancelable, differs from the full overload it
   * calls.
   */
  public static final LoadingDialog show(Context context, String message, Module currentModule, boolean cancelable)
  {
    return show(context, message, cancelable, currentModule, null);
  }

  public static final LoadingDialog show(Context context, String message, boolean cancelable)
  {
    return show(context, message, cancelable, null, null);
  }

  public static final LoadingDialog show(Context context, String message, boolean cancelable, Module currentModule, DialogInterface.OnCancelListener cancelListener)
  {
    try
    {

      LoadingDialog dialog = new LoadingDialog(context);

      if (currentModule != null)
        dialog.applyModuleStyle(currentModule);

      dialog.setMessage(message);
      dialog.setCancelable(cancelable);
      dialog.setOnCancelListener(cancelListener);

      dialog.show();

      return dialog;
    }
    catch (Exception e)
    {
    }

    // Reached only when construction or show() threw; the exception is discarded.
    return null;
  }

  private final View contentView;
  private       Context context;

  public LoadingDialog(Context context)
  {
    super(context, R.style.ProgressDialog);

    this.context = context;

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // Inflated without a parent, so the root's layout parameters from the XML are not applied. The
    // view is kept for later lookups of the spinner and the text.
    contentView = inflater.inflate(R.layout.custom_loading_dialog, null);

    setContentView(contentView);
  }

  public void applyModuleStyle(Module currentModule)
  {
    if (currentModule != null)
    {
      // Only ECG swaps the spinner drawable; every other module keeps the layout's default.
      switch (currentModule)
      {
        case ECG:
          ProgressBar progressBar = (ProgressBar) contentView.findViewById(R.id.progress);

          Drawable progressDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.drawable_progress_spinner_ecg, null);

          progressBar.setIndeterminateDrawable(progressDrawable);
          break;

        default:
          break;
      }
    }
  }

  public void setMessage(String message)
  {
    TextView textView = (TextView) contentView.findViewById(R.id.text);
    textView.setText(message);
    // A null or empty message hides the text view entirely, leaving the spinner alone.
    textView.setVisibility(message != null && message.length() > 0 ? View.VISIBLE : View.GONE);
  }

  @Override
  public void dismiss()
  {
    // The guard makes dismissing a dialog that is not showing a no-op.
    if (isShowing())
      super.dismiss();
  }
}
