package fr.sybenex.bewellconnect.zbase.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import fr.sybenex.bewellconnect.R;

/**
 * Image button whose touchable area is the opaque part of its normal image. A press on a
 * transparent pixel is not consumed, so it reaches the views beneath.
 */
public class SmartImageView extends ImageButton
{
	private Bitmap touchMask;

	public SmartImageView(Context context)
	{
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		applyAttributes(attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		applyAttributes(attrs);
	}

	private void applyAttributes(AttributeSet attrs)
	{
		Context context = getContext();
		if (attrs != null)
		{
			TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SmartImage, 0, 0);
			try
			{
				// The normal drawable must be a BitmapDrawable or the cast throws. Its bitmap also serves as
				// the touch mask.
				Drawable normal = array.getDrawable(R.styleable.SmartImage_smartImageNormal);
				touchMask = ((BitmapDrawable) normal).getBitmap();
				Drawable selected = array.getDrawable(R.styleable.SmartImage_smartImageSelected);

				StateListDrawable drawable = new StateListDrawable();
				// The pressed entry must be added before the wildcard. A state list uses the first
				// matching entry, so a wildcard added first would always win.
				drawable.addState(new int[] { android.R.attr.state_pressed }, selected);
				drawable.addState(StateSet.WILD_CARD, normal);

				setImageDrawable(drawable);
			}
			finally
			{
				array.recycle();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				Drawable image = getDrawable();
				if (touchMask == null || image == null)
				{
					break;
				}
				// Touch coordinates are mapped to bitmap pixel coordinates through the padding, the
				// image matrix and the drawable bounds. A point outside the bitmap counts as transparent.
				float[] point = { event.getX() - getPaddingLeft(), event.getY() - getPaddingTop() };
				Matrix inverse = new Matrix();
				getImageMatrix().invert(inverse);
				inverse.mapPoints(point);
				Rect bounds = image.getBounds();
				int x = (int) Math.floor((point[0] - bounds.left) * touchMask.getWidth() / bounds.width());
				int y = (int) Math.floor((point[1] - bounds.top) * touchMask.getHeight() / bounds.height());
				if (x < 0 || y < 0 || x >= touchMask.getWidth() || y >= touchMask.getHeight())
				{
					return false;
				}
				int pixel = touchMask.getPixel(x, y);
				if (pixel == Color.TRANSPARENT)
				{
					return false;
				}
				else
				{
					// Set the pressed state of this view to true
					super.onTouchEvent(event);
					return true;
				}
		}
		// Pass through to super
		super.onTouchEvent(event);
		return true;
	}
}
