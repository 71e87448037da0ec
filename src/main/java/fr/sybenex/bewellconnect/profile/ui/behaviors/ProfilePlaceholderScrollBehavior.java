/*
 * Hides and shows a placeholder block on the profile screen with the same shrink, fade and slide
 * as the image behavior, moving it by the profile pager's offset. Its resting y is recorded by the
 * first nested scroll or the first hide, whichever comes first. Once disable is called, show does
 * nothing while hide still runs; enabled is only ever cleared, by disable.
 */
package fr.sybenex.bewellconnect.profile.ui.behaviors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public class ProfilePlaceholderScrollBehavior extends BaseProfileBehavior<LinearLayout> {

    /**
     * -1 marks the resting y as not yet recorded.
     */
    private float originalY = -1;

    private boolean animating;
    private boolean enabled = true;

    private static final Interpolator interpolator = new FastOutSlowInInterpolator();

    public ProfilePlaceholderScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }




    public void show(LinearLayout view) {
        if (viewHolder == null || !enabled) {
            return;
        }

        view.setVisibility(View.VISIBLE);
        ViewPropertyAnimatorCompat animator = ViewCompat.animate(view);
        animator.scaleX(1f);
        animator.scaleY(1f);
        animator.alpha(1f);
        // originalY is set by onNestedScroll or by hide, so a scroll before the first show gives
        // it the real resting y.
        animator.y(originalY);
        animator.setDuration(500L);
        animator.setInterpolator(interpolator);
        animator.withLayer();
        // Drops the listener set by hide, so hide's end callback cannot set the view GONE after
        // this show.
        animator.setListener(null);
        animator.start();
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, LinearLayout child, View target) {
        super.onStopNestedScroll(coordinatorLayout, child, target);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, LinearLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // Recorded on the first nested scroll, while the placeholder is still in place and before
        // any hide has moved it.
        if (originalY == -1) {
            originalY = child.getY();
        }

    }

    public void disable() {
        enabled = false;
    }

    public void hide(LinearLayout view) {
        if (viewHolder == null) {
            return;
        }

        if (originalY == -1) {
            originalY = view.getY();
        }

        ViewPropertyAnimatorCompat animator = ViewCompat.animate(view);
        animator.scaleX(0f);
        animator.scaleY(0f);
        animator.alpha(0f);
        // With originalY 250 and a pager offset of 300, the block ends at y -50, above the top of
        // its parent.
        animator.y(originalY - profilePager.getOffset());
        animator.setInterpolator(interpolator);
        animator.withLayer();
        animator.setDuration(500L);
        animator.setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationCancel(View view) {
                animating = false;
            }

            @Override
            public void onAnimationEnd(View view) {
                animating = false;
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(View view) {
                animating = true;
            }
        });
        animator.start();
    }
}
