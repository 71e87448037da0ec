/*
 * Supplies the three tabs of the profile editing pager, which are details, medical history and
 * contacts, each with a localized title.
 */
package fr.sybenex.bewellconnect.profile.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import androidx.legacy.app.FragmentStatePagerAdapter;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.profile.fragments.v2.ProfileEditContactsFragment;
import fr.sybenex.bewellconnect.profile.fragments.v2.ProfileEditDetailsFragment;
import fr.sybenex.bewellconnect.profile.fragments.v2.ProfileEditMedHistoryFragment;

public class ProfilePagerAdapter extends FragmentStatePagerAdapter {

    private String[] titles;

    public ProfilePagerAdapter(Context context, FragmentManager fm) {
        super(fm);

        // Titles are resolved once, here. getCount follows the length of this array, so its order
        // must match the cases in getItem, and a title added without a matching case makes getItem
        // throw.
        titles = new String[]{
                context.getString(R.string.profile_profile),
                context.getString(R.string.profile_medical_history_lbl),
                context.getString(R.string.profile_contact),
        };
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    /**
     * 0->ProfileEditDetailsFragment
     * 1->ProfileEditMedHistoryFragment
     * 2->ProfileEditContactsFragment
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: return ProfileEditDetailsFragment.getInstance();
            case 1: return ProfileEditMedHistoryFragment.getInstance();
            case 2: return ProfileEditContactsFragment.getInstance();
            default:
                // Reached only when getCount and the switch disagree about the number of pages.
                throw new IllegalArgumentException("Invalid position " + position);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }
}
