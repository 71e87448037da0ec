package fr.sybenex.bewellconnect.zbase.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import fr.sybenex.bewellconnect.R;

/**
 * Semicircular weight gauge: a centred scale image with a needle rotated from -90 to 90 degrees
 * across the current unit's range.
 */
public class WeightGaugeView extends View
{
	private static final int MIN_MEASURE_VALUE_KG = -6; // in kg 
	private static final int MAX_MEASURE_VALUE_KG = 156; // in kg
	private static final int MIN_MEASURE_VALUE_LBS = -6; // in lbs
	private static final int MAX_MEASURE_VALUE_LBS = 290; // in lbs

	private int maxValue;
	private int minValue;
	/** Scale drawable. It's either the kilogram or the pound view according to the unit chosen by the user. */
	private Drawable scaleDrawable;
	/** Needle drawable. */
	private Drawable pointerDrawable;
	/** Current value of the measure to draw on the {@link android.graphics.Canvas}. */
	private float measureValue = 0;
	/** Width of the scale image. */
	private int scaleWidth;
	/** Height of the scale image. */
	private int scaleHeight;
	/** Current unit. It could be 1 or 2 for a metric or an imperial view. */
	private int unit = 1;
	/**
	 * Assigned only by the constructors that take attributes. onDraw reads it through dip2px.
	 */
	private Context context;

	public WeightGaugeView(Context context)
	{
		super(context);
	}

	public WeightGaugeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		loadDrawables();
		updateRange();
	}

	public WeightGaugeView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		this.context = context;
		loadDrawables();
		updateRange();
	}

	/**
	 * Converts a value of the current range to the angle of the needle in the gauge,
	 * -90 at the minimum and 90 at the maximum.
	 */
	private float valueToAngle(float value)
	{
		float total = maxValue - minValue;
		float valueInRange = value - minValue;

		// Example in kg: range -6..156 gives total 162. A value of 75 gives 81 / 162 = 0.5, then
		// 90 degrees, which normalises to 0. -6 maps to -90 and 156 to 90.
		float proportion = valueInRange / total;
		float angleWidth = 180f;
		float angle = proportion * angleWidth;

		// Normalise the value
		float mid = (maxValue - minValue) / 2;
		float halfWidth = angleWidth / 2f;

		if (value <= mid)
		{
			angle = -(halfWidth - angle);
		}
		else
		{
			angle = angle - halfWidth;
		}

		return angle;
	}

	/**
	 * Loads the correct tool drawables, which varies according to the user's units of choice.
	 */
	private void loadDrawables()
	{
		// unit 1 selects the kilogram scale. Any other value selects the pound scale.
		scaleDrawable = getResources().getDrawable(
					unit == 1
								? R.drawable.ic_scale_dashboard_weight_kg
								: R.drawable.ic_scale_dashboard_weight_lbs);
		pointerDrawable = getResources().getDrawable(R.drawable.ic_scale_dashboard_pointer);
		// onMeasure sizes the view from these intrinsic dimensions, so they must follow each
		// drawable reload.
		scaleWidth = scaleDrawable.getIntrinsicWidth();
		scaleHeight = scaleDrawable.getIntrinsicHeight();
	}

	/**
	 * Converting dps to pixels.
	 */
	public static int dip2px(Context context, float dpValue)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5 +
		// 0.5, which truncates to 28 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Define ranges of values for the measure depending on the unit chosen by the user.
	 */
	protected void updateRange()
	{
		// A unit other than 1 or 2 keeps the previous range.
		switch (unit)
		{
			case 1:
				minValue = MIN_MEASURE_VALUE_KG; // in kg
				maxValue = MAX_MEASURE_VALUE_KG; // in kg
				break;
			case 2:
				minValue = MIN_MEASURE_VALUE_LBS; // in lbs
				maxValue = MAX_MEASURE_VALUE_LBS; // in lbs
				break;
		}
	}

	/**
	 * Draw the dashboard on the parent canvas.
	 */
	@Override
	protected void onDraw(Canvas parentCanvas)
	{
		super.onDraw(parentCanvas);

		// Get the current canvas size
		int width = getRight() - getLeft();
		int height = getBottom() - getTop();
		int centerX = width / 2;
		int centerY = height / 2;
		int dwidth = scaleDrawable.getIntrinsicWidth();
		int dheight = scaleDrawable.getIntrinsicHeight();
		float drawRatio = Math.min(1f, Math.min((float) width / dwidth, (float) height / dheight));
		dwidth = (int) (dwidth * drawRatio);
		dheight = (int) (dheight * drawRatio);
		scaleDrawable.setBounds(centerX - dwidth / 2, centerY - dheight / 2, centerX + dwidth / 2, centerY + dheight / 2);
		scaleDrawable.setBounds(
					centerX - dwidth / 2,
					centerY - dheight / 2,
					centerX + dwidth / 2,
					centerY + dheight / 2);
		scaleDrawable.draw(parentCanvas);

		// Draw needle
		parentCanvas.save();
		float gaugeAngle = valueToAngle(measureValue);
		parentCanvas.restore();
		int pwidth = (int) (pointerDrawable.getIntrinsicWidth() * drawRatio);
		int pheight = (int) (pointerDrawable.getIntrinsicHeight() * drawRatio);

		pointerDrawable.setBounds(centerX - pwidth / 2, (centerY - pheight / 2) * 2, centerX + pwidth / 2, height);
		parentCanvas.save();
		// The needle, scaled as the scale, pivots at the horizontal centre, 10 dp (scaled) above the
		// bottom edge.
		parentCanvas.rotate(gaugeAngle, centerX, height - dip2px(context, 10 * drawRatio));
		pointerDrawable.draw(parentCanvas);
		parentCanvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		float widthRatio = 1;
		float heightRatio = 1;

		// The view only ever shrinks from the scale's intrinsic size, using the smaller ratio on
		// both axes to keep the aspect. For example, a 300 x 150 scale with a 200 px width limit
		// gives a ratio of 0.667 and a size of 200 x 100.
		if (widthMode != MeasureSpec.UNSPECIFIED)
		{
			if (widthSize < scaleWidth)
			{
				widthRatio = (float) widthSize / (float) scaleWidth;
			}
		}

		if (heightMode != MeasureSpec.UNSPECIFIED)
		{
			if (heightSize < scaleHeight)
			{
				heightRatio = (float) heightSize / (float) scaleHeight;
			}
		}

		float scale = Math.min(widthRatio, heightRatio);

		int desiredWidth = (int) (scale * scaleWidth);
		int desiredHeight = (int) (scale * scaleHeight);
		setMeasuredDimension(desiredWidth, desiredHeight);
	}

	public void setMeasureData(float data)
	{
		measureValue = data;

		// Out-of-range values are pinned one unit past the limit so the needle rests just beyond
		// the end. For example, 200 kg becomes 157, which is about 91.1 degrees.
		if (measureValue > maxValue)
		{
			measureValue = maxValue + 1;
		}

		if (measureValue < minValue)
		{
			measureValue = minValue - 1;
		}
		invalidate();
	}

	public void setUnit(int _unit)
	{
		// Don't do work if the unit hasn't actually changed.
		if (_unit == unit)
		{
			return;
		}

		// The stored measure value is not converted, so after a unit change it is read on the new
		// unit's range.
		unit = _unit;
		updateRange();
		loadDrawables();
		invalidate();
	}
}
