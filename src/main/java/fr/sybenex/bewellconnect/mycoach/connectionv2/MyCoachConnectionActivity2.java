/*
 * Hosts the tracker connection flow: a fragment slot, fl_container, plus two static images and an
 * animated view, and each show method sets which of these are visible before swapping in the
 * matching fragment. initData enables the day-info DAO, builds the coach header, fills the first
 * text line and opens the first screen. The hosted fragments cast getActivity() to this class and
 * call these public methods to move between screens, while openMainAndFinish leaves the flow.
 */
package fr.sybenex.bewellconnect.mycoach.connectionv2;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mycoach.activities.MyCoachMainActivity;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.dao.DaoFactory;
import fr.sybenex.bewellconnect.zbase.data.Dao;

public class MyCoachConnectionActivity2 extends BaseActivity {

    /**
     * Tag given to whichever flow fragment currently fills fl_container.
     */
    public static final String TAG_FRAGMENT = "TAG_FRAGMENT";

    private static final String TAG = MyCoachConnectionActivity2.class.getSimpleName();

    private ImageView staticImageOne;
    private ImageView staticImageTwo;
    private MyCoachAnimationView animationView;

    @Override
    protected int getLayoutId() {
        return R.layout.mycoach_connection_activity2;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();

        staticImageOne = (ImageView) viewHolder.get(R.id.img_mycoach_static_1);
        staticImageTwo = (ImageView) viewHolder.get(R.id.img_mycoach_static_2);
        animationView = (MyCoachAnimationView) viewHolder.get(R.id.v_mycoach_animation);
    }

    @Override
    protected void initData() {
        super.initData();

        DaoFactory.getFactory().getDayInfoDao().setEnabled(true);

        PageHeaders.newPageHeaderWithCurrentProfile(Module.COACH, this)
                    .build();

        updateLine1Text();

        // A stored pedometer sends the user to the remove-tracker screen; with none the flow
        // starts at the connect-or-skip screen.
        if (Dao.coach().getPedometer() == null) {
            showSkipFragment();
        } else {
            showRemoveTracker();
        }
    }

    private void updateLine1Text() {
        String line1 = null;

        // The distance-unit setting picks the arguments for the line1 format string: when it
        // equals 6 the text gets 33 and the feet label, otherwise 10 and the meters label.
        if (Dao.settings().getDistanceUnit() == 6) {
            TextView textView = viewHolder.getTextView(R.id.txt_line1);
            line1 = getString(R.string.mycoach_v2_connection_line1,
                    33,
                    getString(R.string.tracker_distance_feet));
            textView.setText(line1);
        } else {
            TextView textView = viewHolder.getTextView(R.id.txt_line1);
            line1 = getString(R.string.mycoach_v2_connection_line1,
                    10,
                    getString(R.string.tracker_distance_meters));
            textView.setText(line1);
        }
    }

    public void openMainAndFinish() {
        // CLEAR_TOP with SINGLE_TOP reuses a MyCoachMainActivity already in the task and clears
        // the activities above it; finish then removes this screen so back does not return to the
        // flow.
        Intent intent = new Intent(this, MyCoachMainActivity.class);
        intent.putExtra("fragment_index", 2);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("KEY_NEW_PEDOMETER_CONNECTED", true);
        startActivity(intent);
        finish();
    }

    /**
     * Switches only the images and leaves the current fragment in place.
     */
    public void showTrackerStatic() {
        staticImageOne.setVisibility(View.GONE);
        staticImageTwo.setVisibility(View.VISIBLE);
        animationView.setVisibility(View.GONE);
    }

    public void showSkipFragment() {
        // The skip screen is the only one showing staticImageOne and scanning the only one showing
        // the animation; the other screens show staticImageTwo.
        staticImageOne.setVisibility(View.VISIBLE);
        staticImageTwo.setVisibility(View.GONE);
        animationView.setVisibility(View.GONE);

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_container, new MyCoachConnectionSkipFragment(), TAG_FRAGMENT)
                .commit();
    }

    public void showNoTrackerFound() {
        staticImageOne.setVisibility(View.GONE);
        staticImageTwo.setVisibility(View.VISIBLE);
        animationView.setVisibility(View.GONE);

        // commitAllowingStateLoss lets this swap go through even after the activity has saved its
        // state, where a plain commit would throw.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_container, new MyCoachNoTrackerFoundFragment(), TAG_FRAGMENT)
                .commitAllowingStateLoss();
    }

    public void showRemoveTracker() {
        staticImageOne.setVisibility(View.GONE);
        staticImageTwo.setVisibility(View.VISIBLE);
        animationView.setVisibility(View.GONE);

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_container, new MyCoachRemoveTrackerFragment(), TAG_FRAGMENT)
                .commit();
    }

    public void showScanning() {
        staticImageOne.setVisibility(View.GONE);
        staticImageTwo.setVisibility(View.GONE);
        animationView.setVisibility(View.VISIBLE);

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_container, new MyCoachScanningFragment(), TAG_FRAGMENT)
                .commit();
    }

    public void showTrackerConnected() {
        staticImageOne.setVisibility(View.GONE);
        staticImageTwo.setVisibility(View.VISIBLE);
        animationView.setVisibility(View.GONE);

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_container, new MyCoachTrackerConnectedFragment(), TAG_FRAGMENT)
                .commit();
    }

    @Override
    protected void onDestroy() {
        Logs.d(TAG, "onDestroy()");
        // Stopping the relay here keeps its end listeners from restarting the cycle once the
        // activity is gone.
        animationView.stopAnimations();
        super.onDestroy();
    }
}
