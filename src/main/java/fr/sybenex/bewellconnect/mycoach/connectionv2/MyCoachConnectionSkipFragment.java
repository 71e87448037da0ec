/*
 * First connection screen: the connect button moves the hosting activity to its scanning screen,
 * and the skip button opens the coach main screen and closes the flow.
 */
package fr.sybenex.bewellconnect.mycoach.connectionv2;

import android.widget.Button;

import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;

public class MyCoachConnectionSkipFragment extends BaseFragment {

    private Button connectButton;
    private Button skipButton;

    @Override
    protected int getLayoutId() {
        return R.layout.mycoach_connection_skip_fragment;
    }

    @Override
    protected void linkUI() {
        super.linkUI();

        connectButton = (Button) views.get(R.id.btn_connection);
        skipButton = (Button) views.get(R.id.btn_skip);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        // Both handlers cast getActivity(), so this fragment works only inside
        // MyCoachConnectionActivity2.
        connectButton.setOnClickListener(view -> ((MyCoachConnectionActivity2) getActivity()).showScanning());

        skipButton.setOnClickListener(view -> ((MyCoachConnectionActivity2) getActivity()).openMainAndFinish());
    }
}
