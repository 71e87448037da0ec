package fr.sybenex.bewellconnect.mytensio.fragments;

import com.squareup.otto.Bus;

/**
 * Implementers hand out their Bus instance through getBus.
 */
public interface BusProvider {

    Bus getBus();

}
