/*
 * Supplies three profile pages to a view pager: overview, medical history and contact, with titles
 * from string resources in the same order. The fragments are created once in the constructor and
 * returned by position. The title array and the fragment list share indexes, and getCount reads
 * the title array, so both must keep the same length and order.
 */
package fr.sybenex.bewellconnect.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.profile.fragments.ProfileContactV2Fragment;
import fr.sybenex.bewellconnect.profile.fragments.ProfileMedicalHistoryV2Fragment;
import fr.sybenex.bewellconnect.profile.fragments.ProfileOverviewV2Fragment;

import java.util.ArrayList;
import java.util.List;

public class ProfilePagerAdapter extends androidx.legacy.app.FragmentStatePagerAdapter {

    private List<Fragment> fragments;
    private String[] titles;

    public ProfilePagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        titles = new String[]{context.getString(R.string.profile_profile), context.getString(R.string.profile_medical_history_lbl), context.getString(R.string.profile_contact)};
        fragments = new ArrayList<>();
        fragments.add(new ProfileOverviewV2Fragment());
        fragments.add(new ProfileMedicalHistoryV2Fragment());
        fragments.add(new ProfileContactV2Fragment());

    }


    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same fragment instance each time for a given position, rather than building
        // a new one.
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
