/*
 * Restores an item after its dismiss: the front view gets its place and opacity back, the back
 * view is hidden and reset, and the container gets its saved height.
 */
package fr.sybenex.bewellconnect.zbase.views;

import android.view.View;

class ResetRunnable implements Runnable
{
	final DismissAnimationListener listener;

	ResetRunnable(DismissAnimationListener aListener)
	{
		listener = aListener;
	}

	@Override
	public void run()
	{
		listener.pending.item.frontView.setTranslationX(0);
		listener.pending.item.frontView.setAlpha(1);
		// Reset the back view
		listener.pending.item.backView.setVisibility(View.GONE);
		listener.pending.item.backView.setTranslationX(0);
		listener.pending.item.backView.setAlpha(1);
		// Restore the original height
		listener.params.height = listener.height;
		listener.pending.item.container.setLayoutParams(listener.params);
	}
}
