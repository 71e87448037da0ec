package fr.sybenex.bewellconnect.util;

import androidx.viewpager.widget.ViewPager;

import com.dralerio.adapters.BaseV13ViewPagerAdapter;

import fr.sybenex.bewellconnect.zbase.fragments.OnPageSelectedListener;

public class PageListenerInjector {

    /**
     * register a {@link ViewPager.OnPageChangeListener} on a {@link ViewPager} that forwards the events to the given
     * listener and notifies the selected page's fragment.
     * @param pager the pager to listen to
     * @param listener listener receiving the forwarded events, may be null
     */
    public static void injectListener(final ViewPager pager, final ViewPager.OnPageChangeListener listener) {
        // Each event is forwarded only when listener is not null, so callers may pass null and
        // still get the fragment notification.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (listener != null) {
                    listener.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (listener != null) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (listener != null) {
                    listener.onPageSelected(position);
                }

                // The pager's adapter must be a BaseV13ViewPagerAdapter; any other adapter type
                // makes this cast throw ClassCastException.
                BaseV13ViewPagerAdapter adapter = (BaseV13ViewPagerAdapter) pager.getAdapter();
                // The page's fragment is notified only when it is attached and implements
                // OnPageSelectedListener. The caller's listener always runs first.
                if (adapter != null && adapter.getItem(position) != null && adapter.getItem(position).isAdded()
                        && adapter.getItem(position) instanceof OnPageSelectedListener) {
                    ((OnPageSelectedListener)adapter.getItem(position)).onPageSelected(position);
                }
            }
        });
    }
}
