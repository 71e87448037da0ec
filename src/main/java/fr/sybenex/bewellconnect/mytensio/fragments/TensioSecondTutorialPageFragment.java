/*
 * Shows one page of the second tutorial: a message and an optional icon. Both come from
 * newInstance and are read back from the arguments in onCreate, so a page rebuilt by the system
 * looks the same.
 */
package fr.sybenex.bewellconnect.mytensio.fragments;

import android.os.Bundle;
import android.view.View;

import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;

public class TensioSecondTutorialPageFragment extends BaseFragment {

    public int messageResId;
    public int iconResId;

    /**
     * The pageNumber argument is neither stored nor put into the arguments.
     */
    public static TensioSecondTutorialPageFragment newInstance(int pageNumber,
                                                               int messageResId, int iconResId) {
        TensioSecondTutorialPageFragment f = new TensioSecondTutorialPageFragment();
        f.messageResId = messageResId;
        f.iconResId = iconResId;
        Bundle args = new Bundle();
        args.putInt("messageResId", messageResId);
        args.putInt("iconResId", iconResId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page made anew by the system, e.g. after a rotation, gets its values back from its
        // arguments.
        if (getArguments() != null) {
            messageResId = getArguments().getInt("messageResId", messageResId);
            iconResId = getArguments().getInt("iconResId", iconResId);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mytensio_second_tutorial_page_fragment;
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        // messageResId must be a string resource id, since setText(int) looks it up.
        views.getTextView(R.id.txt_message).setText(messageResId);
        // An icon id of -1 hides the icon. Any other value is shown as a drawable resource.
        if (iconResId != -1) {
            views.get(R.id.imv_icon).setVisibility(View.VISIBLE);
            views.getImageView(R.id.imv_icon).setImageResource(iconResId);
        } else {
            views.get(R.id.imv_icon).setVisibility(View.GONE);
        }
    }
}
