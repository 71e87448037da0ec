/*
 * Pages fragments in a ViewPager by tag. instantiateItem and destroyItem queue attach, add or
 * detach steps on one shared pending transaction, which finishUpdate commits and runs at once. A
 * fragment already known under a page's tag is reattached rather than recreated. setPrimaryItem
 * tracks the shown fragment, turning its menu and user-visible hint on and the previous one's off,
 * and no pager state is saved or restored.
 */
package com.dralerio.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.legacy.app.FragmentCompat;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Implementation of {@link PagerAdapter} that manages Fragments with tags.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {
    private static final boolean DEBUG = false;
    private static final String TAG = "FragmentPagerAdapter";

    private final FragmentManager mFragmentManager;
    /**
     * Null between updates, and begun by the first instantiateItem or destroyItem of a batch.
     */
    private FragmentTransaction mCurTransaction = null;
    /**
     * The fragment currently given menu visibility and the user-visible hint, or null.
     */
    private Fragment mCurrentPrimaryItem = null;

    public FragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * Return the Fragment associated with a specified position.
     *
     * @param position The position
     * @return The Fragment
     */
    public abstract Fragment getItem(int position);

    /**
     * Get the ID of the item at the specified position.
     *
     * @param position The position
     * @return The ID
     */
    public long getItemId(int position) {
        // The default id is just the position, e.g. page 3 gives 3.
        return position;
    }

    /**
     * Get the tag string of the item at the specified position.
     *
     * @param position The position
     * @return The tag
     */
    public abstract String getTag(int position);

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        // Do we already have this fragment?
        getItemId(position);
        final String tag = getTag(position);

        // Finds a fragment still held by the manager, such as one detached by destroyItem, so it
        // is reattached with its state instead of being rebuilt.
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            // getTag must give the same tag for a position on every call, or later lookups won't
            // find this fragment; the container needs a view id to host it.
            mCurTransaction.add(container.getId(), fragment, getTag(position));
        }
        // Non-primary fragments start with menu and hint off until setPrimaryItem selects them.
        if (fragment != mCurrentPrimaryItem) {
            FragmentCompat.setMenuVisibility(fragment, false);
            FragmentCompat.setUserVisibleHint(fragment, false);
        }

        return fragment;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A fragment's view exists only after its transaction runs, which finishUpdate forces
        // right away.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Repeated calls with the same fragment change nothing.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                FragmentCompat.setMenuVisibility(mCurrentPrimaryItem, false);
                FragmentCompat.setUserVisibleHint(mCurrentPrimaryItem, false);
            }
            if (fragment != null) {
                FragmentCompat.setMenuVisibility(fragment, true);
                FragmentCompat.setUserVisibleHint(fragment, true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Commits even after the activity's state is saved, at the cost of possibly losing
            // this transaction on restore.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            // Runs the queued steps now so fragment views exist before the pager matches them with
            // isViewFromObject.
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Detaching keeps the fragment in the manager under its tag and tears down only its view,
        // so instantiateItem can later reattach it.
        mCurTransaction.detach((Fragment) object);
    }
}
