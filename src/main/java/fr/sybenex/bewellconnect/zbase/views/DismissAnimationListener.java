/*
 * Ends the collapse animation that SwipeDismissTouchListener starts for a committed item. It
 * reports the dismiss to the callbacks, then posts a ResetRunnable, which reads the fields kept
 * here to put the item back in shape.
 */
package fr.sybenex.bewellconnect.zbase.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

class DismissAnimationListener extends AnimatorListenerAdapter
{
	final SwipeDismissTouchListener outer;
	final SwipeDismissTouchListener.PendingDismiss pending;
	final ViewGroup.LayoutParams params;
	final int height;

	DismissAnimationListener(SwipeDismissTouchListener anOuter, SwipeDismissTouchListener.PendingDismiss aPending, ViewGroup.LayoutParams aParams, int aHeight)
	{
		super();
		outer = anOuter;
		pending = aPending;
		params = aParams;
		height = aHeight;
	}

	@Override
	public void onAnimationEnd(Animator animat)
	{
		// canDismiss is asked again at the end, so an item that stopped being dismissable during
		// the animation still collapses and resets but is not reported.
		if (outer.callbacks.canDismiss(pending.position))
		{
			outer.callbacks.onDismiss(outer.collectionView, pending.position);
		}

		// Reset the front and back views and restore the
		// original height once the collapse has ended.
		pending.item.frontView.post(new ResetRunnable(this));
	}
}
