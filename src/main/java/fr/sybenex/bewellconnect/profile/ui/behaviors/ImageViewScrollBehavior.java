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
import androidx.interpolator.a.a.b_2;

/**
 * Coordinator layout behavior for an ImageView on the profile screen.
 */

public class ImageViewScrollBehavior extends BaseProfileBehavior<ImageView> {

    /**
     * -1 means the resting position has not been captured yet. A view that really sits at Y = -1
     * would be captured again.
     */
    private float originalY = -1;

    private boolean animating;

    private static final Interpolator interpolator = new b_2();

    public ImageViewScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Does nothing until bindViews has run. If hide has never run, originalY is still -1, and that
     * value is passed to e.
     */
    public void show(View view) {
        if (viewHolder == null) {
            return;
        }

        // Made visible first, because a finished hide leaves the view GONE.
        view.setVisibility(View.VISIBLE);
        ViewPropertyAnimatorCompat animator = ViewCompat.animate(view);
        animator.b(1f);
        animator.c(1f);
        animator.a(1f);
        animator.e(originalY);
        animator.a(500L);
        animator.setInterpolator(interpolator);
        animator.d();
        // ViewCompat.animate returns the same animator for a view. Without this, the listener from
        // hide would set the view GONE at the end of this show.
        animator.setListener(null);
        animator.c();
    }

    @Override
    public void d(CoordinatorLayout coordinatorLayout, ImageView child, View target) {
        super.d(coordinatorLayout, child, target);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, ImageView child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    public void hide(View view) {
        if (viewHolder == null) {
            return;
        }

        // The resting Y is captured once, before the first move. Every later show returns to that
        // spot.
        if (originalY == -1) {
            originalY = view.getY();
        }

        ViewPropertyAnimatorCompat animator = ViewCompat.animate(view);
        animator.b(0f);
        animator.c(0f);
        animator.a(0f);
        // The target is shifted up by the pager offset. For example, originalY 400 and offset 120
        // give 280.
        animator.e(originalY - profilePager.getOffset());
        animator.setInterpolator(interpolator);
        animator.d();
        animator.a(500L);
        animator.setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void a(View view) {
                animating = false;
            }

            @Override
            public void b(View view) {
                animating = false;
                // Only this callback sets GONE. The other two callbacks just track animating.
                view.setVisibility(View.GONE);
            }

            @Override
            public void c(View view) {
                animating = true;
            }
        });
        animator.c();
    }
}
