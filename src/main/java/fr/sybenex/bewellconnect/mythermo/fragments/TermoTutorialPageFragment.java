/*
 * Renders one tutorial step. The step's string goes into an enumeration text view, an inline image
 * picked by thermometer model and step covers each {…} marker, and each line gets a hanging indent
 * the width of "1. ". Only step, textResId, iconResId and modelId travel in the arguments bundle.
 * onCreateFinished reads them back and then calls setupContent, which works out the image fields
 * itself. The typeface is held in a static field, so it is read from assets once and shared by
 * every instance.
 */
package fr.sybenex.bewellconnect.mythermo.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.widget.TextView;

import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tutorial fragment page.
 */
public class TermoTutorialPageFragment extends BaseFragment {

    /**
     * Loaded lazily by loadTypeface and kept for the life of the class.
     */
    private static Typeface font;
    /**
     * Each marker pair spans the characters that an ImageSpan draws over; the text from the open
     * marker through its close marker is replaced by a drawable.
     */
    private static String openMarker = "{";
    private static String closeMarker = "}";

    public int step;
    public int textResId;
    public int iconResId;
    /**
     * Not stored in the arguments; setupContent sets it from model and step on each run.
     */
    public int imageResId;
    public int modelId;
    public Integer secondImageResId;
    public Integer thirdImageResId;

    /**
     * Only these four values survive fragment recreation. The image fields are left out because
     * setupContent derives them again.
     */
    private static void storeArguments(TermoTutorialPageFragment f) {
        Bundle args = new Bundle();
        args.putInt("step", f.step);
        args.putInt("textResId", f.textResId);
        args.putInt("iconResId", f.iconResId);
        args.putInt("modelId", f.modelId);
        f.setArguments(args);
    }

    private static void loadTypeface(Context context) {
        // Only the first caller pays for reading the asset; later pages reuse the same Typeface.
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        }
    }

    private void applyLineIndents(final SpannableString ss) {
        // indent because of enumeration
        TextView txtMessage = views.getTextView(R.id.txt_message_enumeration);
        // The indent width is the measured width of "1. " in the view's paint, so wrapped lines of
        // a numbered item line up after its number.
        int leadingMargin = (int) txtMessage.getPaint().measureText("1. ");
        Pattern pattern = Pattern.compile("\\n");
        Matcher matcher = pattern.matcher(ss);
        ArrayList<Integer> lineStartIndexes = new ArrayList<>();
        Integer nextLineIndexStart = 0;
        // Collects the start of each line: 0, then the index just past every newline. For example,
        // "1. Open{x}\n2. Tap" gives starts 0 and 11.
        do {
            lineStartIndexes.add(nextLineIndexStart);

            if(matcher.find()){
                nextLineIndexStart = matcher.end();
            } else {
                break;
            }
        } while(true);
        // split drops trailing empty strings, so there can be fewer lines than starts; the loop
        // follows lines. Text made only of newlines splits to nothing and returns here.
        String[] lines = ss.toString().split("\\n");
        if (lines.length == 0) {
            return;
        }
        for (int i = 0; i < lines.length; i++) {
            final int start = lineStartIndexes.get(i);
            final int end = start + lines[i].length();
            // Each line gets its own span with first-line margin 0 and rest margin leadingMargin,
            // so only wrapped continuation lines are indented. With the example above, the spans
            // cover 0–10 and 11–16.
            ss.setSpan(new LeadingMarginSpan.Standard(0, leadingMargin), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * The three-argument form leaves modelId at 0, which fromId maps to FIRST.
     */
    public static TermoTutorialPageFragment newInstance(int step, int textResId, int iconResId) {
        TermoTutorialPageFragment f = new TermoTutorialPageFragment();
        f.textResId = textResId;
        f.step = step;
        f.iconResId = iconResId;
        storeArguments(f);

        return f;
    }

    public static TermoTutorialPageFragment newInstance(int step, int textResId, int iconResId, int modelId) {
        TermoTutorialPageFragment f = new TermoTutorialPageFragment();
        f.textResId = textResId;
        f.step = step;
        f.iconResId = iconResId;
        f.modelId = modelId;
        storeArguments(f);

        return f;
    }

    private void setupContent() {
        TextView txtEnumMessage = views.getTextView(R.id.txt_message_enumeration);
        // Reads the text already placed in the view, so onCreateFinished must set it from
        // textResId first.
        String  text = txtEnumMessage.getText().toString();
        final SpannableString ss = new SpannableString(text);

        switch (ThermoModel.fromId(modelId)) {
            case SECOND: {
                // Step 1 shows the app title, step 2 sets all three images and the thermometer
                // title, and other steps clear the extra images and hide the title.
                switch (step){
                    case 1:
                        views.get(R.id.txt_title).setVisibility(View.VISIBLE);
                        views.getTextView(R.id.txt_title).setText(Html.fromHtml(getString(R.string.on_bwc_app)));
                        break;
                    case 2:
                        imageResId = R.drawable.ic_termo_two_tutorial_2_first;
                        secondImageResId = R.drawable.ic_termo_two_tutorial_2_second;
                        thirdImageResId = R.drawable.ic_termo_two_tutorial_2_third;
                        views.get(R.id.txt_title).setVisibility(View.VISIBLE);
                        views.getTextView(R.id.txt_title).setText(Html.fromHtml(getString(R.string.mythermo_on_thermometer)));
                        break;
                    default:
                        secondImageResId = null;
                        thirdImageResId = null;
                        views.get(R.id.txt_title).setVisibility(View.GONE);
                        break;
                }

                int imageIndex = text.indexOf(openMarker);
                // Searches for a second open marker after the first one; when there is no first
                // marker, it searches from index 0.
                int imageIndex2 = text.indexOf(openMarker, imageIndex + 1);

                if (imageIndex != -1) {
                    // Ends the span just past the first close marker in the text.
                    int end = text.indexOf(closeMarker) + 1;
                    ss.setSpan(new ImageSpan(getActivity(), imageResId), imageIndex, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }

                if (imageIndex2 != -1) {
                    int end = text.indexOf(closeMarker, imageIndex2) + 1;
                    ss.setSpan(new ImageSpan(getActivity(), secondImageResId), imageIndex2, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }

                // Only step 2 sets the third image, and that turns on a second enumeration view
                // with its own marker, image and indents.
                if (thirdImageResId != null) {
                    views.get(R.id.txt_message_enumeration_second).setVisibility(View.VISIBLE);

                    String line2Text = views.getTextView(R.id.txt_message_enumeration_second).getText().toString();
                    final SpannableString line2Spannable = new SpannableString(line2Text);

                    int imageIndex3 = line2Text.indexOf(openMarker);
                    if (imageIndex3 != -1) {
                        int end = line2Text.indexOf(closeMarker) + 1;
                        line2Spannable.setSpan(new ImageSpan(getActivity(), thirdImageResId), imageIndex3, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    applyLineIndents(line2Spannable);

                    views.getTextView(R.id.txt_message_enumeration_second).setText(line2Spannable, TextView.BufferType.SPANNABLE);
                }
                break;
            }
            case FIRST: {
                switch (step) {
                    case 1:
                        imageResId = R.drawable.ic_termo_tutorial_1;
                        break;
                    case 2:
                        imageResId = R.drawable.ic_termo_tutorial_2;
                        break;
                    case 3:
                        imageResId = R.drawable.ic_termo_tutorial_3;
                        break;
                    default:
                        imageResId = R.drawable.ic_termo_tutorial_1;
                        break;
                }

                // FIRST models use a single image per step, and any step other than 1–3 falls back
                // to the step-1 image.
                int imageIndex = text.indexOf(openMarker);

                if (imageIndex != -1) {
                    int end = text.indexOf(closeMarker) + 1;
                    ss.setSpan(new ImageSpan(getActivity(), imageResId), imageIndex, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                break;
            }
        }

        // The indent is applied after the image spans and covers the whole text, markers included.
        applyLineIndents(ss);

        views.getTextView(R.id.txt_message_enumeration).setText(ss, TextView.BufferType.SPANNABLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mytermo_page_fragment;
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();

        Bundle args = getArguments();
        // On a recreated fragment the fields start at defaults, and the arguments restore them. A
        // missing key reads as 0.
        if (args != null) {
            step = args.getInt("step");
            textResId = args.getInt("textResId");
            iconResId = args.getInt("iconResId");
            modelId = args.getInt("modelId");
        }

        loadTypeface(getActivity());

        views.getTextView(R.id.txt_message).setTypeface(font);
        views.getTextView(R.id.txt_message_enumeration).setTypeface(font);

        // The plain message view is always hidden and the enumeration view is always used.
        views.get(R.id.txt_message).setVisibility(View.GONE);
        views.get(R.id.txt_message_enumeration).setVisibility(View.VISIBLE);

        try {
            // If textResId is not a string resource, the error is swallowed and the view keeps its
            // layout text.
            views.getTextView(R.id.txt_message_enumeration).setText(getString(textResId));
        } catch (Resources.NotFoundException e) {}


        // -1 means no icon, and the icon view is removed.
        if(iconResId != -1){
            views.get(R.id.imv_icon).setVisibility(View.VISIBLE);
            views.getImageView(R.id.imv_icon).setImageResource(iconResId);
        } else {
            views.get(R.id.imv_icon).setVisibility(View.GONE);
        }

        // Runs last, because it reads the text and the model fields set above.
        setupContent();
    }
}
