/*
 * Animates one image on the profile screen out of view and back. The first time hide runs, it
 * records the image's resting y. Each hide then shrinks and fades the image while moving it up by
 * the profile pager's offset, and finally sets it GONE. show makes the image visible and animates
 * scale, alpha and y back to the recorded position. Both methods depend on bindViews, since the
 * pager comes from it.
 */
package fr.sybenex.bewellconnect.profile.ui.behaviors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

/**
 * Coordinator layout behavior for an ImageView on the profile screen.
 */

public class ImageViewScrollBehavior extends BaseProfileBehavior<ImageView> {

    /**
     * Resting y of the image, captured by the first hide; -1 means it has not been recorded yet.
     */
    private float originalY = -1;

    private boolean animating;

    private static final Interpolator interpolator = new FastOutSlowInInterpolator();

    public ImageViewScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Does nothing until bindViews has run. If hide has never run, originalY is still -1, and that
     * value is passed to y.
     */
    public void show(View view) {
        if (viewHolder == null) {
            return;
        }

        view.setVisibility(View.VISIBLE);
        ViewPropertyAnimatorCompat animator = ViewCompat.animate(view);
        animator.scaleX(1f);
        animator.scaleY(1f);
        animator.alpha(1f);
        animator.y(originalY);
        animator.setDuration(500L);
        animator.setInterpolator(interpolator);
        animator.withLayer();
        // Clears the listener left by hide; otherwise hide's end callback would also run when this
        // animation ends and set the view GONE again.
        animator.setListener(null);
        animator.start();
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, ImageView child, View target) {
        super.onStopNestedScroll(coordinatorLayout, child, target);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, ImageView child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    public void hide(View view) {
        if (viewHolder == null) {
            return;
        }

        // Captured only on the first hide, so later hides return to the same resting y and not to
        // a position taken partway through an animation.
        if (originalY == -1) {
            originalY = view.getY();
        }

        ViewPropertyAnimatorCompat animator = ViewCompat.animate(view);
        animator.scaleX(0f);
        animator.scaleY(0f);
        animator.alpha(0f);
        // The image moves up by the pager offset: with originalY 400 and an offset of 300, it ends
        // at y 100.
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
                // The view becomes GONE only after the fade ends, so the shrink stays visible
                // while it runs.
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
