/*
 * Base for history pages that take a load request (chart type, profile, date range, offset and
 * limit) and show or hide a progress view with id fr_progress inside their own layout. When the
 * page stops being visible to the user, it sets the host activity's orientation back to portrait.
 */
package fr.sybenex.bewellconnect.myoxy.historylist;

import android.content.pm.ActivityInfo;
import android.view.View;

import com.dralerio.fragments.BaseFragment;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;

import java.util.Date;

public abstract class AbsMyOxyHistoryFragment extends BaseFragment {

    /**
     * Offset and limit give the paging window; each subclass decides how the request is carried
     * out.
     */
    public abstract void loadHistory(int chartType, String profileId, Date fromDate, Date toDate, int offset, int limit);

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only an attached fragment with an activity touches the orientation, so a hint sent
        // before attach or after detach does nothing.
        if (!isVisibleToUser && isAdded() && getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Logs.d(getClass().getSimpleName(), "###@ setUserVisibleHint(" + isVisibleToUser + ") SCREEN_ORIENTATION_PORTRAIT " + hashCode());
        }
    }

    protected void hideProgress() {
        // Calls that come from async callbacks after the view is gone or hidden do nothing,
        // because of this guard.
        if (getActivity() != null && isVisible() && isAdded() && getView() != null) {
            View progress = getView().findViewById(R.id.fr_progress);
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
        }
    }

    protected void showProgress() {
        if (getActivity() != null && isVisible() && isAdded() && getView() != null) {
            View progress = getView().findViewById(R.id.fr_progress);
            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
            }
        }
    }

}
