/*
 * Info screen that shows pulse classification ranges, using the same layout as the oxygen info
 * screen and driven by PulseGoalPresenter. The header's module comes from the MODULE_KEY intent
 * extra, read before the header is built. initData opens a loading dialog and starts the load, and
 * showClassification or onLoadError closes it. The normal range is printed low to high. Attention
 * has two lines: a "less than" bound and a second range.
 */
package fr.sybenex.bewellconnect.myoxy.info;

import android.widget.Toast;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.goals.GoalSettings;
import fr.sybenex.bewellconnect.mytensio.views.ClassificationItem;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.dialogs.LoadingDialog;

public class PulseInfoActivity extends BaseActivity implements InfoView {

    private InfoPresenter presenter;
    private LoadingDialog progressDialog;

    /**
     * Intent extra key whose value must be a Serializable Module. It is cast in initData.
     */
    public static final String MODULE_KEY = "MODULE_COLOR_KEY";

    /**
     * Starting value, replaced in initData whenever the activity has an intent.
     */
    private Module module = Module.OXY;

    private void setupHeader() {
        PageHeaders.newPageHeaderWithCurrentProfile(module, this)
                .hideMenuButton()
                .hideLeftButton()
                .setRightButton(R.drawable.ic_close_info_pivot_bw)
                .setRightClickListener(v -> finish())
                .build();
    }

    private void showProgressDialog() {
        progressDialog = LoadingDialog.show(this, null, false);
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.goals_info_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        // The presenter is created first, but loading starts only after the header exists.
        presenter = new PulseGoalPresenter(this);
        if (getIntent() != null) {
            // This must run before setupHeader, which builds the header from module.
            module = (Module) getIntent().getSerializableExtra(MODULE_KEY);
        }
        setupHeader();
        showProgressDialog();
        presenter.loadGoals();
        viewHolder.getTextView(R.id.classification_title).setText(R.string.myecg_pulse_classification);
    }

    @Override
    public void onLoadError() {
        hideProgressDialog();
        Toast.makeText(this, R.string.general_error_occurred, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showClassification(GoalSettings goalSettings) {
        hideProgressDialog();
        String to = getResources().getString(R.string.general_to).toLowerCase();
        String beats = getResources().getString(R.string.unit_bpm).toLowerCase();

        // For example, green from 60 to 101 gives "60 to 100" plus the lower-cased bpm unit, since
        // the upper bound is made exclusive by taking 0.1 off before truncating.
        String normal = (int) goalSettings.green.get(0).from
                + " " + to + " "
                + (int) (goalSettings.green.get(0).to - 0.1)
                + " " + beats;

        // This needs at least two orange ranges: the first gives the lt upper bound, and the
        // second gives a low-to-high range on a new line. For example, orange[0].to 50 and
        // orange[1] from 101 to 121 give lt "50" bpm, then "101 to 120 bpm".
        String attend = getString(R.string.lt, String.valueOf((int) (goalSettings.orange.get(0).to))) + " " + beats + "\n"
                + (int) goalSettings.orange.get(1).from
                + " " + to + " "
                + (int) (goalSettings.orange.get(1).to - 0.1)
                + " " + beats;

        // The high red range is the second when there are two, as HeartRateGoals reads it. A red
        // min of 121 gives (int) 120.9 = 120 inside the gt string.
        String danger = getString(R.string.gt, String.valueOf((int) (goalSettings.red.get(goalSettings.red.size() > 1 ? 1 : 0).from - 0.1))) + " " + beats;

        ((ClassificationItem) viewHolder.get(R.id.classification_item_normal)).setValue(normal);
        ((ClassificationItem) viewHolder.get(R.id.classification_item_attention)).setValue(attend);
        ((ClassificationItem) viewHolder.get(R.id.classification_item_danger)).setValue(danger);

    }

    @Override
    protected void onDestroy() {
        // Teardown runs in the same order as in the oxygen info screen: close the dialog, run the
        // base teardown, then cancel the presenter.
        hideProgressDialog();
        super.onDestroy();
        presenter.cancelRequests();
    }

}
