/*
 * Contract for views that report whether they can currently scroll.
 */
package fr.sybenex.bewellconnect.profile.ui.behaviors;

public interface ProfileScrollable {

    boolean isScrollable();
}
