package fr.sybenex.bewellconnect.zbase.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.hudomju.swipe.adapter.ViewAdapter;

/**
 * Touch listener that lets the items of a collection view be swiped to reveal
 * their back view, and collapses them once the dismiss is committed.
 */
public class SwipeDismissTouchListener<SomeCollectionView extends ViewAdapter>
			implements View.OnTouchListener
{
	/**
	 * Implemented by the owner to decide which positions may be swiped and to remove the item once
	 * its collapse ends.
	 */
	public interface DismissCallbacks<SomeCollectionView extends ViewAdapter>
	{
		/**
		 * Called to determine whether the item at the given position can be dismissed, or not
		 */
		boolean canDismiss(int position);

		/**
		 * Called when the item at the given position is dismissed
		 */
		void onDismiss(SomeCollectionView collectionView, int pending);
	}

	// Cached ViewConfiguration and system-wide constant values
	private int viewWidth = 1;
	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	private long animationDuration;

	SomeCollectionView collectionView;
	DismissCallbacks<SomeCollectionView> callbacks;
	private int downPosition;
	private float downX;
	private float downY;
	private int swipeStartOffset;
	private boolean paused;

	// Transient properties
	private boolean swiping;
	private VelocityTracker velocityTracker;
	private ItemViews downItem;
	private PendingDismiss pendingDismiss;

	class PendingDismiss implements Comparable<PendingDismiss>
	{
		public int position;
		public ItemViews item;

		public PendingDismiss(int position, ItemViews item)
		{
			this.position = position;
			this.item = item;
		}

		/**
		 * Subtraction is safe here because positions are small non-negative indexes.
		 */
		@Override
		public int compareTo(PendingDismiss other)
		{
			// Sort by descending position
			return other.position - position;
		}
	}

	public SwipeDismissTouchListener(SomeCollectionView collectionView, DismissCallbacks<SomeCollectionView> callbacks)
	{
		ViewConfiguration vc = ViewConfiguration.get(collectionView.getContext());
		this.touchSlop = vc.getScaledTouchSlop();
		// Sixteen times the system minimum, so only a deliberate fling dismisses.
		this.minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		this.maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		this.animationDuration = collectionView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
		this.collectionView = collectionView;
		this.callbacks = callbacks;
	}

	/**
	 * Enables or disables (pauses or resumes) watching for swipe-to-dismiss gestures.
	 */
	public void setEnabled(boolean enable)
	{
		paused = !enable;
	}

	public boolean hasPendingDismiss()
	{
		// A pending entry counts only while its item is showing the back view.
		return pendingDismiss != null && pendingDismiss.item.showingBack;
	}

	public int getPendingPosition()
	{
		return pendingDismiss != null ? pendingDismiss.position : -1;
	}

	/**
	 * Creates a scroll listener and hands it to the collection view.
	 * If a scroll occurs while an item is currently in a 'pending dismiss' state,
	 * the pending dismiss is committed.
	 *
	 * @return The object the collection view returns for the scroll listener.
	 */
	public Object createScrollListener()
	{
		AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState)
			{
				// Any scroll state change commits the pending item. Swiping stays disabled only
				// while the user drags to scroll.
				commitPending();
				setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2)
			{
			}
		};

		return collectionView.makeScrollListener(scrollListener);
	}

	/**
	 * If there's a pending dismiss, immediately
	 * show a collapse animation for the list item.
	 *
	 * @return true if there was a pending dismiss, false otherwise.
	 */
	public boolean commitPending()
	{
		boolean dismissPending = hasPendingDismiss();
		if (dismissPending)
		{
			animateCollapse(pendingDismiss);
		}

		return dismissPending;
	}

	/**
	 * If there's a pending dismiss, cancel it by
	 * returning the item to its normal position immediately.
	 *
	 * @return true if there was a pending dismiss, false otherwise.
	 */
	public boolean undoPending()
	{
		boolean dismissPending = hasPendingDismiss();
		if (dismissPending)
		{
			pendingDismiss.item.backView.setVisibility(View.GONE);
			pendingDismiss.item.frontView.animate()
						.translationX(0)
						.alpha(1)
						.setDuration(animationDuration)
						.setListener(null);
			pendingDismiss = null;
		}
		return dismissPending;
	}

	// Handles and returns swipe movements.
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent)
	{
		// viewWidth starts at 1 and is re-read on every touch until it is at least 2. This picks
		// up the real width once layout has happened.
		if (viewWidth < 2)
		{
			viewWidth = collectionView.getWidth();
		}

		switch (motionEvent.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
			{
				// While paused no tracker is obtained, so the MOVE, UP and CANCEL of this gesture
				// do nothing.
				if (paused)
				{
					return false;
				}

				// Find the child view that was touched (perform a hit test)
				Rect rect = new Rect();
				int childCount = collectionView.getChildCount();
				int[] listViewCoordinates = new int[2];
				collectionView.getLocationOnScreen(listViewCoordinates);
				// Raw screen coordinates minus listViewCoordinates give positions comparable with
				// the children's hit rectangles.
				int x = (int) motionEvent.getRawX() - listViewCoordinates[0];
				int y = (int) motionEvent.getRawY() - listViewCoordinates[1];
				View child;
				for (int i = 0; i < childCount; i++)
				{
					child = collectionView.getChildAt(i);
					child.getHitRect(rect);

					if (rect.contains(x, y))
					{
						// Each item must be a ViewGroup with the front view at index 0 and the
						// back view at index 1.
						ItemViews vh = new ItemViews((ViewGroup) child);

						// The touched item keeps its back-view state only if it is the pending
						// one. In that case the swipe moves the back view.
						boolean isShowingBack = pendingDismiss != null
									&& collectionView.getChildPosition(child) == pendingDismiss.position
									&& pendingDismiss.item.showingBack;

						downItem = vh;
						downItem.showingBack = isShowingBack;

						break;
					}
				}

				if (downItem != null)
				{
					downX = motionEvent.getRawX();
					downY = motionEvent.getRawY();
					downPosition = collectionView.getChildPosition(downItem.container);

					// Only dismissible items get a tracker. Without one the later cases return
					// early.
					if (callbacks.canDismiss(downPosition))
					{
						velocityTracker = VelocityTracker.obtain();
						velocityTracker.addMovement(motionEvent);
					}
					else
					{
						downItem = null;
					}
				}

				// DOWN is never consumed, so the collection view still receives clicks and
				// scrolls.
				return false;
			}

			case MotionEvent.ACTION_CANCEL:
			{
				if (velocityTracker == null)
				{
					break;
				}

				if (downItem != null && swiping)
				{
					// Cancel
					downItem.getVisibleView().animate()
								.translationX(0)
								.alpha(1)
								.setDuration(animationDuration)
								.setListener(null);
				}

				velocityTracker.recycle();
				velocityTracker = null;
				downX = 0;
				downY = 0;
				downItem = null;
				downPosition = AbsListView.INVALID_POSITION;
				swiping = false;
				break;
			}

			case MotionEvent.ACTION_UP:
			{
				if (velocityTracker == null)
				{
					break;
				}

				float deltaX = motionEvent.getRawX() - downX;
				velocityTracker.addMovement(motionEvent);
				velocityTracker.computeCurrentVelocity(1000);
				float velocityX = velocityTracker.getXVelocity();
				float absVelocityX = Math.abs(velocityX);
				float absVelocityY = Math.abs(velocityTracker.getYVelocity());
				boolean dismiss = false;
				boolean dismissRight = false;
				// A dismiss needs a drag over half the width (over 540 px on a 1080 px view), or a
				// mainly horizontal fling within the velocity limits.
				if (Math.abs(deltaX) > viewWidth / 2 && swiping)
				{
					dismiss = true;
					dismissRight = deltaX > 0;
				}
				else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity // filter out accidental flings and scrolls
							&& absVelocityY < absVelocityX  && swiping) // make sure the fling is horizontally (not diagonally) and they match the visual direction
				{
					// A fling dismisses only if it goes the same direction as the drag.
					dismiss = (velocityX < 0) == (deltaX < 0); // dismiss only if flinging in the same direction as we're swiping
					dismissRight = velocityTracker.getXVelocity() > 0;
				}
				if (dismiss && downPosition != AbsListView.INVALID_POSITION)
				{
					// dismiss
					final ItemViews target = downItem;
					final int position = downPosition;
					target.getVisibleView().animate()
								.translationX(dismissRight ? viewWidth : -viewWidth)
								.alpha(0)
								.setDuration(animationDuration)
								.setListener(new AnimatorListenerAdapter()
								{
									@Override
									public void onAnimationEnd(Animator animation)
									{
										// The item switches to its back view only after the
										// slide-out animation ends.
										selectItem(target, position);
									}
								});
				}
				else
				{
					// cancel
					downItem.getVisibleView().animate()
								.translationX(0)
								.alpha(1)
								.setDuration(animationDuration)
								.setListener(null);
				}
				velocityTracker.recycle();
				velocityTracker = null;
				downX = 0;
				downY = 0;
				downItem = null;
				downPosition = AbsListView.INVALID_POSITION;
				swiping = false;
				break;
			}

			case MotionEvent.ACTION_MOVE:
			{
				if (velocityTracker == null || paused)
				{
					break;
				}

				velocityTracker.addMovement(motionEvent);
				float deltaX = motionEvent.getRawX() - downX;
				float deltaY = motionEvent.getRawY() - downY;
				// A swipe starts once horizontal travel exceeds the slop and vertical travel stays
				// under half of it.
				if (Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2)
				{
					swiping = true;
					// Subtracting the slop lets the item start moving from 0 instead of jumping by
					// touchSlop pixels.
					swipeStartOffset = (deltaX > 0 ? touchSlop : -touchSlop);
					// Cancel long press from displaying on list item views
					MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
					// The cancel event stops pressed and long-press feedback on the item once
					// swiping begins.
					cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
								(motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
					collectionView.onTouchEvent(cancelEvent);
					cancelEvent.recycle();
				}

				if (swiping)
				{
					downItem.getVisibleView().setTranslationX(deltaX - swipeStartOffset);
					// Alpha falls linearly to 0 at half the width. For example, a 270 px drag on
					// 1080 px gives 0.5.
					downItem.getVisibleView().setAlpha(
								Math.max(0f, Math.min(1f,
											1f - 2f * Math.abs(deltaX) / viewWidth)));
					// Consuming the move keeps the collection view from scrolling during the
					// swipe.
					return true;
				}

				break;
			}
		}
		return false;
	}

	public class ItemViews
	{
		final View container;
		final View frontView;
		final View backView;
		boolean showingBack;

		public ItemViews(ViewGroup container)
		{
			this.container = container;
			this.frontView = container.getChildAt(0);
			this.backView = container.getChildAt(1);
			showingBack = false;
		}

		View getVisibleView()
		{
			return showingBack ? backView : frontView;
		}
	}

	private void selectItem(final ItemViews item, int position)
	{
		if (pendingDismiss != null)
		{
			// If a dismiss was already pending, it means that an item was in the
			// 'backview' state; this disappears with the new item.
			boolean samePendingSelected = pendingDismiss.position == position;
			// The earlier pending item will be removed, so later positions shift up by one. For
			// example, pending 2 and new 5 becomes 4.
			if (pendingDismiss.position < position)
			{
				// Since the previously selected item will disappear, if it was
				// "above" the item being selected, then the position will have changed.
				// Recalculate.
				position--;
			}
			// Collapse other pending dismiss
			commitPending();

			// Swiping the pending item again only commits it, and no new pending entry is made.
			if (samePendingSelected)
			{
				// Disable further updates, this item will disappear.
				return;
			}
		}
		// Transition to back view
		beginSwipe(item, position);
	}

	private void beginSwipe(final ItemViews item, final int position)
	{
		item.showingBack = true;
		// Show the 'back' view
		item.backView.setVisibility(View.VISIBLE);
		// Replaces any earlier entry. selectItem has already committed it.
		pendingDismiss = new PendingDismiss(position, item);
	}

	private void animateCollapse(final PendingDismiss pending)
	{
		// Reset
		pendingDismiss = null;

		// pendingDismiss is cleared before the animation, so a new swipe can become pending while
		// this collapse runs on the captured entry.
		final ViewGroup.LayoutParams params = pending.item.container.getLayoutParams();

		final int originalHeight = pending.item.container.getHeight();
		// The height shrinks to 1 px over the short animation time. The same params object is
		// changed in place on every frame.
		ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(animationDuration);
		animator.addListener(new DismissAnimationListener(this, pending, params, originalHeight));

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator)
			{
				params.height = (Integer) valueAnimator.getAnimatedValue();
				pending.item.container.setLayoutParams(params);
			}
		});
		animator.start();
	}
}
