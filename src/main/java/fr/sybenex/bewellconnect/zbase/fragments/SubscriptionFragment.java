/*
 * Declares a deprecated abstract fragment type that adds nothing to BaseFragment.
 */
package fr.sybenex.bewellconnect.zbase.fragments;

import com.dralerio.fragments.BaseFragment;

@Deprecated
public abstract class SubscriptionFragment extends BaseFragment {
}
