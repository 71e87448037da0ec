package fr.sybenex.bewellconnect.mytensio.fragments;

import b.d.a.b_2;

/**
 * Implementers hand out their b_2 instance through getBus.
 */
public interface BusProvider {

    b_2 getBus();

}
