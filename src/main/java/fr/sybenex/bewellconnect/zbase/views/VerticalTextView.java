/*
 * A text view drawn a quarter turn round: it measures and lays out with width and height swapped,
 * then rotates the canvas before drawing. Bottom vertical gravity from XML selects
 * counter-clockwise rotation and is replaced by top gravity.
 */
package fr.sybenex.bewellconnect.zbase.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class VerticalTextView extends AppCompatTextView
{
	final boolean clockwise;

	public VerticalTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		int grav = getGravity();
		if (Gravity.isVertical(grav) && (grav & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM)
		{
			setGravity((grav & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
			clockwise = false;
		}
		else
		{
			clockwise = true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The text is measured as if horizontal with the two specs swapped, and the result is
		// reported swapped back.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b)
	{
		// For example, a frame of 0, 0, 40, 100 reaches the superclass as 0, 0, 100, 40.
		return super.setFrame(l, t, b - t + l, r - l + t);
	}

	@Override
	public void draw(Canvas canvas)
	{
		if (clockwise)
		{
			canvas.translate(getHeight(), 0);
			canvas.rotate(90);
		}
		else
		{
			canvas.translate(0, getWidth());
			canvas.rotate(-90);
		}

		canvas.save();
		canvas.clipRect(0, 0, getWidth(), getHeight());
		canvas.restore();
		super.draw(canvas);
	}
}
