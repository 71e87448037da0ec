/*
 * Shown after a scan finds nothing: scan-again returns the hosting MyCoachConnectionActivity2 to
 * its scanning screen, and skip leaves for the coach main screen.
 */
package fr.sybenex.bewellconnect.mycoach.connectionv2;

import android.view.View;
import android.widget.Button;

import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;

public class MyCoachNoTrackerFoundFragment extends BaseFragment {

    private Button scanAgainButton;
    private Button skipButton;

    @Override
    protected int getLayoutId() {
        return R.layout.mycoach_no_tracker_found_fragment;
    }

    @Override
    protected void linkUI() {
        super.linkUI();

        scanAgainButton = (Button) views.get(R.id.btn_scan_again);
        skipButton = (Button) views.get(R.id.btn_skip);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        // Both clicks cast getActivity(), so the fragment must be hosted by
        // MyCoachConnectionActivity2 or the cast throws.
        scanAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MyCoachConnectionActivity2) getActivity()).showScanning();
            }
        });

        // Skipping finishes the connection activity, so this fragment goes with it.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MyCoachConnectionActivity2) getActivity()).openMainAndFinish();
            }
        });
    }
}
