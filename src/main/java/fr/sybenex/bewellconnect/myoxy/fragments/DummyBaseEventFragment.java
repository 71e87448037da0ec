/*
 * A placeholder fragment that inflates its layout, paints its container a random opaque colour,
 * and stays registered on the inherited event bus from onStart to onStop. getBus returns that same
 * inherited bus.
 */
package fr.sybenex.bewellconnect.myoxy.fragments;

import android.graphics.Color;

import com.squareup.otto.Bus;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mytensio.fragments.BusProvider;
import fr.sybenex.bewellconnect.zbase.fragments.BaseEventBusFragment;

import java.util.Random;

public class DummyBaseEventFragment extends BaseEventBusFragment implements BusProvider {

    public static final String TAG = DummyBaseEventFragment.class.getSimpleName();

    @Override
    protected int getLayoutId() {
        return R.layout.dummy_base_event_fragment;
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        Random mRandom = new Random();
        // Alpha is fixed at 255, so the colour is always opaque, and each channel is drawn from
        // nextInt(256), which gives 0 to 255 inclusive.
        int mColor = Color.argb(255, mRandom.nextInt(256), mRandom.nextInt(256), mRandom.nextInt(256));
        views.get(R.id.fl_container).setBackgroundColor(mColor);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both the register here and the unregister in onStop check the same eventBus field. They
        // stay paired as long as that field does not change between the two calls.
        if (eventBus != null) {
            eventBus.register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (eventBus != null) {
            eventBus.unregister(this);
        }
    }

    @Override
    public Bus getBus() {
        return eventBus;
    }
}
