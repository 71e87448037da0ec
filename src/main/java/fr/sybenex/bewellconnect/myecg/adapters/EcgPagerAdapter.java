/*
 * Supplies three ECG pages to a view pager: summary, history and measurement. A tag list kept in
 * the same order lets getTag(position) name the fragment at each position, so adding a page means
 * adding to both lists at the same index.
 */
package fr.sybenex.bewellconnect.myecg.adapters;

import android.app.Fragment;
import android.app.FragmentManager;

import com.dralerio.adapters.BaseV13ViewPagerAdapter;

import fr.sybenex.bewellconnect.myecg.fragments.EcgHistoryFragment;
import fr.sybenex.bewellconnect.myecg.fragments.EcgMeasurementFragment;
import fr.sybenex.bewellconnect.myecg.fragments.EcgSummaryFragment;

import java.util.ArrayList;
import java.util.List;

public class EcgPagerAdapter extends BaseV13ViewPagerAdapter {

    private List<String> tags = new ArrayList<>();

    public EcgPagerAdapter(FragmentManager fm) {
        super(fm, newGlucoFragments());
        tags.add(EcgSummaryFragment.TAG);
        tags.add(EcgHistoryFragment.TAG);
        tags.add(EcgMeasurementFragment.TAG);
    }

    public static List<Fragment> newGlucoFragments() {
        List<Fragment> list = new ArrayList<>();
        list.add(new EcgSummaryFragment());
        list.add(new EcgHistoryFragment());
        list.add(new EcgMeasurementFragment());
        return list;
    }

    @Override
    public String getTag(int position) {
        // Positions outside 0–2 throw from the list.
        return tags.get(position);
    }
}
