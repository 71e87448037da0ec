/*
 * Hosts the pulse and oxygen goal editors. Unless the current profile has an enrollment, it adds a
 * validate header button that saves both; with an enrollment, an overlay blocks editing and the
 * header has no extra button. Saving goes through the oxygen fragment, which receives the pulse
 * fragment's goal.
 */
package fr.sybenex.bewellconnect.myoxy.editgoals;

import android.view.View;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mytensio.editpulse.EditPulseGoalsFragment;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;

public class MyOxyEditGoalsActivity extends BaseActivity {

    private View.OnClickListener validateListener;

    private EditPulseGoalsFragment pulseFragment;

    private EditOxygenGoalsFragment oxygenFragment;

    @Override
    protected void setupListeners() {

        if(Dao.profile().getCurrentProfile().getEnrollment() != null) {

            // validateListener stays null here, and initData then builds the header without the
            // button.
            viewHolder.get(R.id.fl_block_editing).setVisibility(View.VISIBLE);
            validateListener = null;
        } else {

            validateListener = v -> oxygenFragment.saveGoal(pulseFragment.getGoal());
        }
    }

    @Override
    protected int getLayoutId() {

        return R.layout.myoxy_edit_goals_activity;
    }

    @Override
    protected void bindViewHolder() {

        super.bindViewHolder();
        // Both fragments are looked up by id in the inflated layout, so the layout must declare
        // them with these ids.
        pulseFragment = (EditPulseGoalsFragment) getFragmentManager().findFragmentById(R.id.frg_edit_pulse);
        oxygenFragment = (EditOxygenGoalsFragment) getFragmentManager().findFragmentById(R.id.frg_edit_oxygen);
    }

    @Override
    protected void initData() {

        if(Dao.profile().getCurrentProfile().getEnrollment() != null) {

            PageHeaders.newPageHeaderWithCurrentProfile(Module.OXY, this).build();
        } else {

            // validateListener is read when the header is built, so setupListeners must already
            // have set it.
            PageHeaders.newPageHeaderWithCurrentProfile(Module.OXY, this)
                    .addExtraButton(R.drawable.ic_top_bar_validate, validateListener)
                    .build();
        }

        // Tells the pulse editor that it runs inside the oxygen module.
        pulseFragment.setModule(Module.OXY);
    }
}
