/*
 * Shows one page of a tutorial: a message from a string resource, an optional side icon, and an
 * inline drawable placed over a "{…}" marker in the message. newInstance stores the page values
 * both in fields and in the fragment arguments, and onCreateFinished restores them from the
 * arguments. It then sets the shared typeface and the raw text, shows or hides the icon, and calls
 * bindMessage. bindMessage reads that text back from the view, chooses the drawable (and, for the
 * second model, a title) from modelId, adds hanging indents for the enumeration lines, and sets
 * the styled text.
 */
package fr.sybenex.bewellconnect.myoxy.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.widget.TextView;

import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.myoxy.data.holders.OxyModel;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Page of the myoxy tutorial showing an enumerated message with an optional icon.
 */

public class OxyTutorialPageFragment extends BaseFragment {
    /**
     * Shared by all pages and loaded from assets only once, on first use.
     */
    private static Typeface typeface;

    /**
     * The span from the first open marker through the first close marker is drawn as an image
     * instead of text.
     */
    private static String openMarker = "{";
    private static String closeMarker = "}";

    /**
     * Set directly by newInstance, and overwritten in onCreateFinished from the arguments whenever
     * arguments exist.
     */
    public int titleVariant;
    public int modelId;
    private int textResId;
    private int iconResId;

    private static void loadTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        }
    }

    /**
     * spaceSize is the width of "1. " in the message's paint. Lines starting with a letter are
     * indented by that width on every line. Other lines, such as "1. Tap…", start at 0 and indent
     * only their wrapped lines, so the wrapped text sits under the text after the number.
     */
    private void applyEnumerationIndent(SpannableString spannableString) {
        int spaceSize = (int) views.getTextView(R.id.txt_message_enumeration).getPaint().measureText("1. ");

        Pattern newLines = Pattern.compile("\\n");
        Matcher newLinesMatcher = newLines.matcher(spannableString);

        ArrayList<Integer> newLinePositions = new ArrayList<>();

        // Entry i is the start offset of line i. Example: for "1. Turn on\nPress", the list is [0,
        // 11], so "Press" spans offsets 11 to 16.
        newLinePositions.add(0);

        while (newLinesMatcher.find()) {
            newLinePositions.add(newLinesMatcher.end());
        }

        String[] lines = spannableString.toString().split("\\n");

        // split drops trailing empty strings, so a message made only of newlines yields no lines.
        if (lines.length == 0) {
            return;
        }

        int counter = 0;
        for (String line : lines) {
            // Empty lines still advance the counter, keeping each line matched to its start
            // offset.
            if (line.isEmpty()) {
                counter++;
                continue;
            }
            int start = newLinePositions.get(counter);
            int end = start + line.length();
            char firstChar = line.charAt(0);
            if (Character.isLetter(firstChar)) {
                spannableString.setSpan(new LeadingMarginSpan.Standard(spaceSize, spaceSize), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                spannableString.setSpan(new LeadingMarginSpan.Standard(0, spaceSize), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            counter++;
        }

    }

    /**
     * Short form with title variant 0 and model id 0.
     */
    public static OxyTutorialPageFragment newInstance(int textResId, int iconResId) {
        return newInstance(0, textResId, iconResId, 0);
    }

    public static OxyTutorialPageFragment newInstance(int titleVariant, int textResId, int iconResId, int modelId) {
        OxyTutorialPageFragment fragment = new OxyTutorialPageFragment();
        fragment.titleVariant = titleVariant;
        fragment.textResId = textResId;
        fragment.iconResId = iconResId;
        fragment.modelId = modelId;
        // The arguments duplicate the fields so that a page recreated by the system can restore
        // them in onCreateFinished.
        Bundle args = new Bundle();
        args.putInt("titleVariant", titleVariant);
        args.putInt("textResId", textResId);
        args.putInt("iconResId", iconResId);
        args.putInt("modelId", modelId);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindMessage() {
        // Reads the text set in onCreateFinished, so it must run after that setText.
        String message = views.getTextView(R.id.txt_message_enumeration).getText().toString();
        SpannableString spannableString = new SpannableString(message);
        Integer resId = null;

        // FIRST uses the page-1 drawable. SECOND uses its own drawable and also chooses the title:
        // variant 0 and variant 1 each show a different HTML title, and any other variant hides
        // the title.
        switch (OxyModel.fromId(modelId)) {
            case FIRST:
                resId = R.drawable.ic_oxy_tutorial_page_1;
                break;
            case SECOND:
                resId = R.drawable.ic_oxy_two_tutorial_page_2_first;

                switch (titleVariant) {
                    case 0:
                        views.get(R.id.txt_title).setVisibility(View.VISIBLE);
                        views.getTextView(R.id.txt_title).setText(Html.fromHtml(getString(R.string.on_bwc_app)));
                        break;
                    case 1:
                        views.get(R.id.txt_title).setVisibility(View.VISIBLE);
                        views.getTextView(R.id.txt_title).setText(Html.fromHtml(getString(R.string.oxy_on_oximeter)));
                        break;
                    default:
                        views.get(R.id.txt_title).setVisibility(View.GONE);
                }

                break;
        }

        // Example: in "Press {x} now", startSpan is 6 and endSpan is 9, so "{x}" is drawn as the
        // image.
        int startSpan = message.indexOf(openMarker);


        if (startSpan != -1) {
            int endSpan = message.indexOf(closeMarker) + 1;
            spannableString.setSpan(new ImageSpan(getActivity(), resId), startSpan, endSpan, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        applyEnumerationIndent(spannableString);

        views.getTextView(R.id.txt_message_enumeration).setText(spannableString, TextView.BufferType.SPANNABLE);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.myoxy_page_fragment;
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();

        // A page made anew by the system, e.g. after a rotation, gets its values back from its
        // arguments.
        Bundle args = getArguments();
        if (args != null) {
            titleVariant = args.getInt("titleVariant", titleVariant);
            textResId = args.getInt("textResId", textResId);
            iconResId = args.getInt("iconResId", iconResId);
            modelId = args.getInt("modelId", modelId);
        }

        loadTypeface(getActivity());
        views.getTextView(R.id.txt_message_enumeration).setTypeface(typeface);
        views.getTextView(R.id.txt_message_enumeration).setText(getString(textResId));

        // An iconResId of -1 hides the icon view; any other value is loaded as an image resource.
        if (iconResId != -1) {
            views.get(R.id.imv_icon).setVisibility(View.VISIBLE);
            views.getImageView(R.id.imv_icon).setImageResource(iconResId);
        } else {
            views.get(R.id.imv_icon).setVisibility(View.GONE);
        }

        // Runs last, because it rebuilds the text and typeface-styled view content set above.
        bindMessage();
    }
}
