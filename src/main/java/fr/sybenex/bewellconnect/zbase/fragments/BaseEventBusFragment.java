/*
 * Base fragment that hands subclasses the shared Otto bus and, once creation finishes, the current
 * profile's id as userId.
 */
package fr.sybenex.bewellconnect.zbase.fragments;

import com.squareup.otto.Bus;

import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.zbase.data.Dao;

public abstract class BaseEventBusFragment extends BaseFragment {
    protected Bus eventBus;
    protected String userId;

    public BaseEventBusFragment () {
        eventBus = BusProvider.getBus();
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();

        // Both checks leave userId null, rather than failing, when no profile or current profile
        // exists.
        if (Dao.profile() != null && Dao.profile().getCurrentProfile() != null)
            userId = Dao.profile().getCurrentProfile().getId();
    }
}
