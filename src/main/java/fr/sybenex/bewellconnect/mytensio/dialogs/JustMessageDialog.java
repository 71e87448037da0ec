/*
 * Shows a title and a text message in the red dialog frame. The static factories pack the title,
 * the message, an HTML flag and optionally a header background into the fragment arguments.
 * populateContent inflates the text layout into the content container, and onCreateFinished later
 * reads the arguments back and fills the views. Because everything travels in the arguments
 * bundle, the dialog can be rebuilt from that bundle alone.
 */
package fr.sybenex.bewellconnect.mytensio.dialogs;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import fr.sybenex.bewellconnect.R;

public class JustMessageDialog extends BaseRedDialog
{
    private static final String TITLE_KEY = "title";
    private static final String MESSAGE_KEY = "message";
    private static final String HAS_HTML_MESSAGE = "has_html_message";
    private static final String HEADER_BG = "header_color";
    /**
     * Also writes the header entry; onCreateFinished applies any value other than -1 as a
     * background resource id.
     */
    protected static void putArgumentsWithColor(Bundle args, String title, String message, int headerColor, boolean isHtmlMessage){
        args.putString(TITLE_KEY, title);
        args.putString(MESSAGE_KEY, message);
        args.putBoolean(HAS_HTML_MESSAGE, isHtmlMessage);
        args.putInt(HEADER_BG, headerColor);
    }
    protected static void putArguments(Bundle args, String title, String message, boolean isHtmlMessage){
        args.putString(TITLE_KEY, title);
        args.putString(MESSAGE_KEY, message);
        args.putBoolean(HAS_HTML_MESSAGE, isHtmlMessage);
    }
    public static JustMessageDialog newInstance(String title, String message, int headerColor, boolean isHtmlMessage)
    {
        JustMessageDialog dialog = new JustMessageDialog();
        Bundle args = new Bundle(3);
        putArgumentsWithColor(args, title, message, headerColor, isHtmlMessage);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Leaves the header entry out, so onCreateFinished reads the default -1 and keeps the layout's
     * own title background.
     */
    public static JustMessageDialog newInstance(String title, String message, boolean isHtmlMessage)
    {
        JustMessageDialog dialog = new JustMessageDialog();
        Bundle args = new Bundle(3);
        putArguments(args, title, message, isHtmlMessage);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void populateContent(LayoutInflater inflater, ViewGroup wrapperView)
    {
        inflater.inflate(R.layout.just_text_dialog, wrapperView, true);
    }

    @Override
    protected void onCreateFinished()
    {
        Bundle args = getArguments();
        String title = args.getString(TITLE_KEY, null);
        String message = args.getString(MESSAGE_KEY, null);
        CharSequence messageText = message;
        boolean isHtmlMessage = args.getBoolean(HAS_HTML_MESSAGE, false);
        // -1 means "no header colour given", so a header argument of -1 is also ignored.
        int color = args.getInt(HEADER_BG, -1);
        if (color != -1)
        {
            setTitleBackground(color);
        }

        // A null title leaves whatever text the layout already shows.
        if (title != null)
        {
            views.getTextView(R.id.txt_title).setText(title);
        }
        if (messageText != null)
        {
            // The raw string is parsed with Html.fromHtml only when the flag is set; otherwise it
            // is shown literally, tags included.
            if (isHtmlMessage)
            {
                messageText = Html.fromHtml(message);
            }
            views.getTextView(R.id.txt_message).setText(messageText);
        }
    }
}
