/*
 * Shared base for the profile screen's CoordinatorLayout behaviors. It accepts vertical nested
 * scrolls and lazily finds, in the coordinator layout, the profile view pager whose offset the
 * subclasses read or set. Subclasses call bindViews before their animation methods, and those
 * methods return early while viewHolder is still null.
 */
package fr.sybenex.bewellconnect.profile.ui.behaviors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.profile.ui.ProfileViewPager;

public class BaseProfileBehavior<T extends View> extends CoordinatorLayout.Behavior<T> {

    /**
     * Pager found by bindViews; subclasses use its offset to decide how far their views move.
     */
    protected ProfileViewPager profilePager;

    public static final int SCROLL_FACTOR = 15;

    protected ViewHolder viewHolder;


    public BaseProfileBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                       @NonNull T child,
                                       @NonNull View directTargetChild,
                                       @NonNull View target,
                                       int axes) {
        // Exactly vertical scrolls are always accepted. Because this is an equality test, a
        // combined axes value falls through to super.onStartNestedScroll.
        return (axes == ViewCompat.SCROLL_AXIS_VERTICAL) || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes);
    }

    /**
     * The lookup is built only while either field is still null, so repeated calls with the same
     * parent do no work.
     */
    public void bindViews(CoordinatorLayout parent) {
        if (viewHolder == null || profilePager == null) {
            viewHolder = new ViewHolder(parent);
            profilePager = (ProfileViewPager) viewHolder.get(R.id.vp_profile_edit);
        }
    }

}
