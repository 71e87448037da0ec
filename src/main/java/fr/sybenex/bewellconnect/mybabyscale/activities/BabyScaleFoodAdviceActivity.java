/*
 * Shows the baby scale food advice page with a profile header and a footer, and puts a
 * BabyScaleHeaderFragment in the fragment container. It adds the fragment only when the container
 * is empty, then runs the transaction at once so the fragment exists when initData returns.
 */
package fr.sybenex.bewellconnect.mybabyscale.activities;

import android.app.FragmentTransaction;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mybabyscale.fragments.BabyScaleHeaderFragment;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;

public class BabyScaleFoodAdviceActivity extends BaseMenuActivity {
    @Override
    protected boolean isFooterEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_babyscale_food_advice;
    }

    @Override
    protected void initData() {
        super.initData();

        PageHeaders.newPageHeaderWithCurrentProfile(Module.BABYSCALE, this).build();

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // Skips the add when a fragment already fills the container, such as one the fragment
        // manager restored. The commit then holds nothing.
        if (getFragmentManager().findFragmentById(R.id.lay_fragment_container) == null) {
            transaction.add(R.id.lay_fragment_container, new BabyScaleHeaderFragment());
        }
        transaction.commit();

        getFragmentManager().executePendingTransactions();
    }
}
