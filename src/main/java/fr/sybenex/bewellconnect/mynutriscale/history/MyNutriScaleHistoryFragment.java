/*
 * Declares a fragment for the nutriscale history screen whose only own behavior is naming its
 * layout resource.
 */
package fr.sybenex.bewellconnect.mynutriscale.history;

import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;

public class MyNutriScaleHistoryFragment extends BaseFragment {

    public static final String TAG = "MyNutriScaleHistoryFragment";

    /**
     * Any other fragment behavior is inherited from BaseFragment.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.nutriscale_history_fragment;
    }

}
