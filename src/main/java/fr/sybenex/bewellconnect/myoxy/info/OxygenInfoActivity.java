/*
 * Info screen that shows the normal, attention and danger SpO2 ranges taken from the default
 * oxygen goal. initData builds the presenter and the header, opens a loading dialog, and starts
 * the load. Both showClassification and onLoadError close the dialog. Pending requests are
 * cancelled when the activity is destroyed.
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

public class OxygenInfoActivity extends BaseActivity implements InfoView {

    private InfoPresenter presenter;
    private LoadingDialog progressDialog;

    private void setupHeader() {
        PageHeaders.newPageHeaderWithCurrentProfile(Module.OXY, this)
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
        // Closes the dialog only if it was created and is still showing, so this is safe to call
        // on every exit path.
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
        presenter = new OxygenGoalPresenter(this);
        setupHeader();
        // The dialog opens before loadGoals, because a fast result could otherwise try to close it
        // before it exists.
        showProgressDialog();
        presenter.loadGoals();
        // The title is set at once and does not wait for the goal data.
        viewHolder.getTextView(R.id.classification_title).setText(R.string.oxy_spo_classification);
    }

    @Override
    public void onLoadError() {
        hideProgressDialog();
        Toast.makeText(this, R.string.general_error_occurred, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showClassification(GoalSettings goalSettings) {
        hideProgressDialog();
        // The localised word for "to" is lower-cased so it reads mid-sentence.
        String to = getResources().getString(R.string.general_to).toLowerCase();

        // The range is printed high to low, and the upper bound is made exclusive by taking 0.1
        // off before truncating. For example, green from 95 to 100 gives (int) 99.9 = 99, so the
        // text is "99 to 95 %".
        String normal = (int) (goalSettings.green.get(0).to - 0.1) + " " + to + " " + (int) goalSettings.green.get(0).from + " %";

        // Only the first orange range is shown, in the same high-to-low format as the normal
        // range.
        String attend = (int) (goalSettings.orange.get(0).to - 0.1) + " " + to + " " + (int) goalSettings.orange.get(0).from + " %";

        // Danger uses only red's upper bound, placed into the lt format string. For example, a
        // bound of 90 passes "90", followed by " %".
        String danger = getString(R.string.lt, String.valueOf((int) goalSettings.red.get(0).to)) + " %";

        ((ClassificationItem) viewHolder.get(R.id.classification_item_normal)).setValue(normal);
        ((ClassificationItem) viewHolder.get(R.id.classification_item_attention)).setValue(attend);
        ((ClassificationItem) viewHolder.get(R.id.classification_item_danger)).setValue(danger);
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before the base teardown runs. The presenter is cancelled
        // afterwards, so no later result reaches this activity.
        hideProgressDialog();
        super.onDestroy();
        presenter.cancelRequests();
    }

}
