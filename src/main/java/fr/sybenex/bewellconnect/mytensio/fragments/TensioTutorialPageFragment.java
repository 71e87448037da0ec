/*
 * One page of the blood pressure tutorial pager. A numbered page shows a message, a device image
 * and its page number. A page numbered -1 uses the questionnaire intro layout and binds a start
 * button that opens the "BPM" questionnaire, ignoring repeat taps within two seconds. newInstance
 * stores its values both in fields and in the arguments, so onCreate can restore them.
 */
package fr.sybenex.bewellconnect.mytensio.fragments;

import android.os.Bundle;
import android.view.View;

import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mytensio.activities.TensioMainActivity;
import fr.sybenex.bewellconnect.questionnaire.activities.QuestionnaireActivity;

public class TensioTutorialPageFragment extends BaseFragment {

    private static final int LAST_PAGE_NR = 3;

    /**
     * A pageNumber of -1 marks the questionnaire start page, and any other value is shown as the
     * page number.
     */
    public int pageNumber;
    public int messageResId;
    public int deviceImageResId;

    /**
     * Minimum gap in milliseconds between two accepted start taps.
     */
    private static final int BLOCK_TIME_BEFORE_NEXT_CLICK = 2000;

    private long lastClickTime;

    public static TensioTutorialPageFragment newInstance(int pageNr, int messageId,
            int deviceImageResId) {
        TensioTutorialPageFragment fragment = new TensioTutorialPageFragment();
        fragment.messageResId = messageId;
        fragment.pageNumber = pageNr;
        fragment.deviceImageResId = deviceImageResId;
        Bundle args = new Bundle();
        args.putInt("pageNumber", pageNr);
        args.putInt("messageResId", messageId);
        args.putInt("deviceImageResId", deviceImageResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page made anew by the system, e.g. after a rotation, gets its values back from its
        // arguments.
        if (getArguments() != null) {
            // The current field values serve as defaults, so a key missing from the arguments
            // leaves its field unchanged.
            pageNumber = getArguments().getInt("pageNumber", pageNumber);
            messageResId = getArguments().getInt("messageResId", messageResId);
            deviceImageResId = getArguments().getInt("deviceImageResId", deviceImageResId);
        }
    }

    @Override
    protected void setListeners() {
        // NO-OP
    }

    @Override
    protected int getLayoutId() {
        // The layout depends on pageNumber, so it relies on onCreate having restored the number
        // first.
        return (pageNumber != -1) ? R.layout.mytensio_tutorial_page_fragment :
                R.layout.tensio_questionnaire_intro_activity;
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();

        views.getTextView(R.id.txt_message).setText(messageResId);
        views.getImageView(R.id.img_tensio_device_type).setImageResource(deviceImageResId);

        // show page number unless last page
        if (pageNumber != -1) {
            // String concatenation turns the number into text, for example 2 becomes "2".
            views.getTextView(R.id.txt_page_nr).setText("" + pageNumber);
        } else {
            // bind the start button if last page
            bindStartButton();
        }
    }

    public void bindStartButton() {
        views.get(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lastClickTime starts at 0, so the first tap always goes through. A tap 1500 ms
                // after an accepted one is dropped, and one 2000 ms after it goes through.
                if (System.currentTimeMillis() - lastClickTime < BLOCK_TIME_BEFORE_NEXT_CLICK) {
                    return;
                }

                lastClickTime = System.currentTimeMillis();
                QuestionnaireActivity.newActivityWithQuestionnaire("BPM",
                        TensioMainActivity.class, getActivity());
            }
        });
    }
}
