/*
 * Renders one tutorial page: an HTML message, an optional icon, and, for the page 5 and page 6
 * strings, an enumeration text with hanging indents. newInstance stores the title and icon
 * resource ids both in fields and in the argument Bundle. onCreateFinished reads them back from
 * the arguments, so a fragment recreated from its arguments still knows its page. Newlines in the
 * strings are turned into <br/> before HTML parsing. The OpenSans typeface is loaded once into a
 * static field and shared by every page.
 */
package fr.sybenex.bewellconnect.myecg.activities;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mythermo.views.CachedDrawableSpan;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EcgTutorialPageFragment extends BaseFragment {


    public int titleResId;
    public int iconResId;
    /**
     * Static cache that all instances share. It is filled on the first loadTypeface call and
     * reused after that.
     */
    private static Typeface typeface;

    private static void loadTypeface(Context context) {

        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        }

    }

    // indents every line after the first by the width of an enumeration prefix
    private void applyEnumerationMargins(SpannableString spannableString) {
        // The width is measured with the enumeration TextView's paint, after its typeface has been
        // set, so the indent matches the font actually drawn.
        float indentationForEnumeration = views.getTextView(R.id.txt_message_enumeration).getPaint().measureText("1. ");
        Pattern newLinePattern = Pattern.compile("\\n");
        Matcher matcher = newLinePattern.matcher(spannableString);
        ArrayList<Integer> indices = new ArrayList<>();
        // indices holds the start offset of each line: 0 for the first line, then the offset just
        // after each "\n". For "a\nbc": indices [0, 2], lines "a" and "bc", spans 0–1 and 2–4.
        indices.add(0);
        while (matcher.find()) {
            indices.add(matcher.end());
        }
        String enumStr = spannableString.toString();
        // split drops trailing empty strings, so indices can hold more entries than enumArray. For
        // "a\n", indices is [0, 2] and enumArray is ["a"]. The loop is bounded by enumArray, so
        // the extra entry is never read.
        String[] enumArray = enumStr.split("\\n");
        // Reached only when the text consists entirely of newlines, such as "\n\n". An empty
        // string still splits into one element.
        if (enumArray.length == 0) {
            return;
        }
        for (int i = 0; i < enumArray.length; i++) {
            int startIndex = indices.get(i);
            int endIndex = startIndex + enumArray[i].length();
            // The first line of each paragraph gets no margin. Wrapped lines are indented by the
            // width of "1. ".
            spannableString.setSpan(new LeadingMarginSpan.Standard(0, (int) indentationForEnumeration), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * The ids go both into fields, for immediate use, and into arguments, which the framework
     * keeps when it recreates the fragment.
     */
    public static EcgTutorialPageFragment newInstance(int sectionNumber, int titleResId, int iconResId) {
        EcgTutorialPageFragment fragment = new EcgTutorialPageFragment();
        fragment.titleResId = titleResId;
        fragment.iconResId = iconResId;
        Bundle args = new Bundle();
        args.putInt("titleResId", titleResId);
        args.putInt("iconResId", iconResId);
        fragment.setArguments(args);
        return fragment;
    }

    private void showExtraMessage(){
        views.get(R.id.txt_message_extra).setVisibility(View.VISIBLE);
        String str = getString(R.string.myecg_tutorial_page_5_extra);
        // Html.fromHtml treats a raw newline as whitespace, so each newline becomes <br/> to keep
        // the line breaks.
        str = str.replaceAll("\n", "<br/>");
        views.getTextView(R.id.txt_message_extra).setText(Html.fromHtml(str));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.myecg_tutorial_page_fragment;
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();

        Bundle args = getArguments();
        if (args != null) {
            // If a key is missing, the value already in the field is kept.
            titleResId = args.getInt("titleResId", titleResId);
            iconResId = args.getInt("iconResId", iconResId);
        }

        loadTypeface(getActivity());

        views.getTextView(R.id.txt_message).setTypeface(typeface);
        views.getTextView(R.id.txt_message_enumeration).setTypeface(typeface);
        views.getRelativeLayout(R.id.bck_tutorial).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ecg));

        String str = getString(titleResId);
        str = str.replaceAll("\n", "<br/>");
        views.getTextView(R.id.txt_message).setText(Html.fromHtml(str));
        views.get(R.id.txt_message_extra).setVisibility(View.GONE);

        // The title resource id itself selects the page-specific content. Only the page 5 and page
        // 6 strings add an enumeration.
        if(titleResId == R.string.myecg_tutorial_page_5) {
            showExtraMessage();
            views.get(R.id.txt_message_enumeration).setVisibility(View.VISIBLE);
            String noms = getString(R.string.myecg_tutorial_page_5_enumeration);
            SpannableString spannableString = new SpannableString(noms);
            applyEnumerationMargins(spannableString);
            views.getTextView(R.id.txt_message_enumeration).setText(spannableString, TextView.BufferType.SPANNABLE);
        }
        else if(titleResId == R.string.myecg_tutorial_page_6){
            views.get(R.id.txt_message_enumeration).setVisibility(View.VISIBLE);
            String noms = getString(R.string.myecg_tutorial_page_6_enumeration);
            SpannableString spannableString = new SpannableString(noms);
            // the part between braces is replaced by the ECG logo
            int startPos = noms.indexOf("{");
            if(startPos!=-1) {
                // The span ends after the first "}", with +1 so the brace itself is covered. For
                // "Tap {x} now", startPos is 4 and endPos is 7, covering "{x}".
                int endPos = noms.indexOf("}")+1;
                CachedDrawableSpan span = new CachedDrawableSpan(getActivity(),R.drawable.ic_ecg_logo_tutorial);
                spannableString.setSpan(span, startPos, endPos, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            // The margin spans are added after the image span, and both apply to the same text.
            applyEnumerationMargins(spannableString);
            views.getTextView(R.id.txt_message_enumeration).setText(spannableString, TextView.BufferType.SPANNABLE);
        }
        else
            views.get(R.id.txt_message_enumeration).setVisibility(View.GONE);

        // An icon hides the enumeration even when a branch above made it visible. Pages 5 and 6
        // pass -1, so their enumeration stays visible.
        if (iconResId != -1) {
            views.get(R.id.imv_icon).setVisibility(View.VISIBLE);
            views.getImageView(R.id.imv_icon).setImageResource(iconResId);
            views.get(R.id.txt_message_enumeration).setVisibility(View.GONE);
        } else
            views.get(R.id.imv_icon).setVisibility(View.GONE);
    }
}
