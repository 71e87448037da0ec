/*
 * Builds one page of the blood pressure tutorial, or the intro screen that precedes it. The page
 * number chooses between two layouts: -1 gives the intro layout, whose start button opens the
 * "BPM" questionnaire, and any other value gives a numbered tutorial page. Page 4 also shows a
 * button that opens TensioTutorialActivity and closes the host activity. Both values come from
 * newInstance and are read back from the arguments in onCreate, so a page rebuilt by the system
 * looks the same.
 */
package fr.sybenex.bewellconnect.mytensio.fragments;

import android.os.Bundle;
import android.view.View;

import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mytensio.activities.TensioMainActivity;
import fr.sybenex.bewellconnect.mytensio.activities.TensioTutorialActivity;
import fr.sybenex.bewellconnect.questionnaire.activities.QuestionnaireActivity;

public class TensioFirstTutorialPageFragment extends BaseFragment {
    /**
     * Minimum gap in milliseconds between two accepted taps on the intro start button.
     */
    private static final int BLOCK_TIME_BEFORE_NEXT_CLICK = 2000;
    /**
     * Only the page with this number shows and wires the button that leads to the tutorial
     * activity.
     */
    private static final int LAST_PAGE_NR = 4;

    /**
     * A value of -1 selects the intro layout with a start button. Any other value is printed as
     * the page number.
     */
    public int pageNumber;
    public int messageResId;

    private long lastClickTime;

    /**
     * The values are set on the fields for immediate use and also copied into the arguments.
     * onCreate reads them back from there, with the field values as fallbacks.
     */
    public static TensioFirstTutorialPageFragment newInstance(int pageNumber, int messageResId) {
        TensioFirstTutorialPageFragment f = new TensioFirstTutorialPageFragment();
        f.messageResId = messageResId;
        f.pageNumber = pageNumber;
        Bundle args = new Bundle();
        args.putInt("pageNumber", pageNumber);
        args.putInt("messageResId", messageResId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page made anew by the system, e.g. after a rotation, gets its values back from its
        // arguments.
        if (getArguments() != null) {
            pageNumber = getArguments().getInt("pageNumber", pageNumber);
            messageResId = getArguments().getInt("messageResId", messageResId);
        }
    }

    @Override
    protected int getLayoutId() {
        // The intro layout is used only for -1, so every real page number, including 4, gets the
        // numbered tutorial layout.
        return pageNumber != -1 ?
                R.layout.mytensio_first_tutorial_page_fragment :
                R.layout.tensio_questionnaire_intro_activity;
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        // messageResId must be a string resource id. It is passed to setText(int), which looks it
        // up as a resource.
        views.getTextView(R.id.txt_message).setText(messageResId);
        if (pageNumber != -1) {
            // The number is turned into text first, because setText(int) would treat it as a
            // resource id; for example, 3 becomes "3".
            views.getTextView(R.id.txt_page_nr).setText("" + pageNumber);
        } else {
            setupStartButton();
        }
        // The button is hidden by default and shown only on page 4. This matches the check in
        // setListeners, so only the visible button gets a click listener.
        if (pageNumber == LAST_PAGE_NR) {
            views.get(R.id.btn_start_tensio).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListeners() {
        if (pageNumber == LAST_PAGE_NR) {
            views.get(R.id.btn_start_tensio).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host activity is finished after the tutorial activity is started, which
                    // takes it off the back stack.
                    showActivity(TensioTutorialActivity.class);
                    activity.finish();
                }
            });
        }
    }

    public void setupStartButton() {
        views.get(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops taps that come too soon after the last accepted one. With lastClickTime at
                // T, a tap at T+1500 ms is ignored and a tap at T+2500 ms goes through. The first
                // tap always goes through, because lastClickTime starts at 0.
                if (System.currentTimeMillis() - lastClickTime < BLOCK_TIME_BEFORE_NEXT_CLICK)
                    return;
                // The time is recorded before the questionnaire is launched, so a fast second tap
                // is already blocked.
                lastClickTime = System.currentTimeMillis();
                // Opens the questionnaire keyed "BPM", passing TensioMainActivity.class and the
                // current activity.
                QuestionnaireActivity.newActivityWithQuestionnaire("BPM", TensioMainActivity.class, getActivity());
            }
        });
    }
}
