/*
 * A text view that reads a colour and a size from its XML attributes and shows a solid rectangle
 * of that colour to the left of its text.
 */
package fr.sybenex.bewellconnect.zbase.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import fr.sybenex.bewellconnect.R;

/**
 * {@link TextView} with a color {@link android.graphics.drawable.Drawable}.
 * <p>
 * The {@link android.graphics.drawable.Drawable} will be positioned on the left of the text.
 */
public class TextViewWithColorDrawable extends TextView
{
	public TextViewWithColorDrawable(Context context)
	{
		// Built without attributes, the view shows no rectangle.
		super(context);
	}

	public TextViewWithColorDrawable(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		applyAttributes(attrs);
	}

	public TextViewWithColorDrawable(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		applyAttributes(attrs);
	}

	private void applyAttributes(AttributeSet attrs)
	{
		Context context = getContext();
		if (attrs != null)
		{
			TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TextViewWithColorDrawable, 0, 0);
			try
			{
				int color = array.getColor(R.styleable.TextViewWithColorDrawable_colorDrawableColor, Color.BLACK);
				// The fallback sizes are 20 by 10 raw pixels, because getDimensionPixelSize
				// returns its default without conversion. A missing colour gives black.
				int width = array.getDimensionPixelSize(R.styleable.TextViewWithColorDrawable_colorDrawableWidth, 20);
				int height = array.getDimensionPixelSize(R.styleable.TextViewWithColorDrawable_colorDrawableHeight, 10);

				Drawable drawable = new ColorDrawable(color);
				// setCompoundDrawables uses these bounds as given. A ColorDrawable has no
				// intrinsic size, so without setBounds its bounds would stay empty and nothing
				// would be drawn.
				drawable.setBounds(0, 0, width, height);
				this.setCompoundDrawables(drawable, null, null, null);
			}
			finally
			{
				// Recycling in finally returns the TypedArray even when reading an attribute
				// throws.
				array.recycle();
			}
		}
	}
}
