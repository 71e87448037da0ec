/*
 * Shows the confirmation screen after a tracker is connected. Its only behaviour is a continue
 * button that asks the hosting connection activity to open the main screen and finish.
 */
package fr.sybenex.bewellconnect.mycoach.connectionv2;

import android.view.View;
import android.widget.Button;

import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;

public class MyCoachTrackerConnectedFragment extends BaseFragment {

    private Button continueButton;

    @Override
    protected int getLayoutId() {
        return R.layout.mycoach_tracker_connected_fragment;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        continueButton = views.getButton(R.id.btn_continue);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // The cast requires the hosting activity to be MyCoachConnectionActivity2.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MyCoachConnectionActivity2)getActivity()).openMainAndFinish();

            }
        });
    }
}
