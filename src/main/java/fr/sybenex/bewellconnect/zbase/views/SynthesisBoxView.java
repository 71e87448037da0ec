/*
 * A frame that inflates a text layout into itself the first time it is attached to a window. It
 * offers setters for the text and a left compound icon. The setters use the TextView taken from
 * child 0, so they only work after attachment; before that textView is null.
 */
package fr.sybenex.bewellconnect.zbase.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import fr.sybenex.bewellconnect.R;

/**
 * {@link android.widget.FrameLayout} showing some text with a compound drawable.
 */
public class SynthesisBoxView extends FrameLayout
{
	private static final int LAYOUT = R.layout.synthesis_box_layout;
	private TextView textView;

	public SynthesisBoxView(Context context)
	{
		super(context);
	}

	public SynthesisBoxView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SynthesisBoxView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(21)
	public SynthesisBoxView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Stops a second copy of the layout being inflated when the view is detached and attached
		// again.
		if (textView != null) return;
		SynthesisBoxView.inflate(getContext(), LAYOUT, this);
		textView = (TextView) getChildAt(0);
	}

	/* public methods */

	public void setIcon (int icon)
	{
		// Resource id 0 on the other three sides clears them, and an icon of 0 clears the left one
		// as well.
		textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
	}

	public void setText (String text)
	{
		textView.setText(text);
	}

	public void setTextResource(int res)
	{
		textView.setText(res);
	}
}
