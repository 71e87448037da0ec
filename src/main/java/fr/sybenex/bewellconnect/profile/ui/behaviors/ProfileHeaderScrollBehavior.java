/*
 * Moves the profile header, tab bar, divider and view pager up together, or back down. The first
 * collapse or expand records each view's y and the tab bar's y, and passes the tab bar y to the
 * pager as its offset. collapse shifts every view up by that amount and applies the offset. expand
 * animates the views back and removes the offset once the pager's animation ends. The expanded
 * flag makes a call do nothing when the group is already in that state.
 */
package fr.sybenex.bewellconnect.profile.ui.behaviors;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import fr.sybenex.bewellconnect.R;

public class ProfileHeaderScrollBehavior extends BaseProfileBehavior<LinearLayout> {

    /**
     * Resting y of each view in animatedViewIds, in the same order; saveOriginalPositions fills it
     * on first use.
     */
    private float[] originalYs;
    private float tabLayoutY;

    private boolean animating;
    private boolean visible = true;
    private boolean expanded = true;

    /**
     * Order matters: expand treats the last entry, the pager, as the view whose end action removes
     * the offset and takes focus.
     */
    private final static int[] animatedViewIds = {R.id.iv_header,
                                                  R.id.tl_profile_edit,
                                                  R.id.tab_layout_divider,
                                                  R.id.vp_profile_edit};

    private static final Interpolator interpolator = new FastOutSlowInInterpolator();

    public ProfileHeaderScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private void saveOriginalPositions() {
        float tabLayout = viewHolder.get(R.id.tl_profile_edit).getY();
        tabLayoutY = tabLayout;
        profilePager.setOffset((int) tabLayout);

        originalYs = new float[animatedViewIds.length];

        for (int i = 0 ; i < animatedViewIds.length ; i++) {
            View v = viewHolder.get(animatedViewIds[i]);
            originalYs[i] = v.getY();
        }
    }


    public void expand() {
        if (viewHolder == null || expanded) {
            return;
        }

        if (originalYs == null) {
            saveOriginalPositions();
        }

        expanded = true;

        for (int i = 0 ; i < animatedViewIds.length ; i++) {
            // Copied into an effectively final local so the anonymous Runnable can read the loop
            // index.
            int index = i;
            viewHolder.get(animatedViewIds[i]).animate().y(originalYs[i]).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (index == animatedViewIds.length - 1) {
                        profilePager.removeOffset();
                        profilePager.requestFocus();
                    }
                    // visible is cleared when each expand animation ends and set again when a
                    // collapse animation starts; isVisible reports it.
                    visible = false;
                }
            });
        }
    }


    public void collapse() {
        if (viewHolder == null || !expanded) {
            return;
        }

        if (originalYs == null) {
            saveOriginalPositions();
        }

        expanded = false;

        for (int i = 0; i < animatedViewIds.length; i++) {
            // Each view rises by the tab bar's y: with the tab bar at 300, a view at 348 ends at
            // 48 and a view at 0 ends at -300.
            viewHolder.get(animatedViewIds[i]).animate().y(originalYs[i] - tabLayoutY).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                    visible = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        profilePager.applyOffset();
    }

    public boolean isVisible() {
        return visible;
    }
}
