package fr.sybenex.bewellconnect.zbase.dialogs;

import android.os.Bundle;
import android.view.View;

import fr.sybenex.bewellconnect.R;

public class YesNoDialog extends BaseRoundDialog
{
  public static final String TAG = "yes_no";

  class ButtonOption
  {
    String                          text;
    android.view.View.OnClickListener listener;

    ButtonOption(String text, android.view.View.OnClickListener listener)
    {
      this.text = text;
      this.listener = listener;
    }
  }

  private String message;

  private ButtonOption[] buttons;

  public YesNoDialog()
  {
  }

  /**
   * The message is kept in the arguments bundle, so an instance made anew by the system (a
   * rotation) shows it again. The buttons and their listeners live in a field, so such an instance
   * keeps the layout's own buttons, without listeners.
   */
  public YesNoDialog(String message, String yes, View.OnClickListener yesListener, String no, View.OnClickListener noListener)
  {
    Bundle args = new Bundle();
    args.putString("message", message);
    setArguments(args);
    buttons = new ButtonOption[]{new ButtonOption(yes, yesListener), new ButtonOption(no, noListener)};
  }

  @Override
  protected int getLayoutRedId()
  {
    return R.layout.dialog_yes_no;
  }

  @Override
  protected void onCreateFinished()
  {
    super.onCreateFinished();
    message = getArguments().getString("message");

    // A null message shows an empty text.
    views.getTextView(R.id.txt_message).setText(message != null ? message : "");

    if (buttons != null)
    {
      // Only entries 0 and 1 are used, mapped to btn_1 and btn_2. Further entries are ignored.
      for (int i = 0; i < buttons.length; i++)
      {
        switch (i)
        {
          case 0:
            ((View) views.getButton(R.id.btn_1).getParent()).setVisibility(View.VISIBLE);

            views.getButton(R.id.btn_1).setText(buttons[i].text);
            // The listener is set as given and no dismiss is added here.
            views.getButton(R.id.btn_1).setOnClickListener(buttons[i].listener);
            break;
          case 1:
            ((View) views.getButton(R.id.btn_2).getParent()).setVisibility(View.VISIBLE);

            views.getButton(R.id.btn_2).setText(buttons[i].text);
            views.getButton(R.id.btn_2).setOnClickListener(buttons[i].listener);
            break;
        }
      }
    }
  }
}
