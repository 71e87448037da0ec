/*
 * Compound view that pairs a Bluetooth icon with a progress bar, inflated from a layout by every
 * constructor. startAnimation shows both and pulses the icon's alpha. stopAnimation cancels the
 * pulse, restores full opacity and hides the progress bar.
 */
package fr.sybenex.bewellconnect.mythermo.views;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import fr.sybenex.bewellconnect.R;

public class BluetoothAnimation extends RelativeLayout {

	/**
	 * Milliseconds used both as the pulse duration and as the delay before the pulse begins.
	 */
	private static final long TIME_ANIMATION = 700L;

	private ImageView iconView;
	private ProgressBar progressBar;

	private ObjectAnimator pulseAnimator;

	public BluetoothAnimation(Context context) {
		super(context);
		initViews();
	}

	public BluetoothAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);
		initViews();
	}

	public BluetoothAnimation(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyAttributes(attrs);
		initViews();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public BluetoothAnimation(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		applyAttributes(attrs);
		initViews();
	}

	private void applyAttributes(AttributeSet attrs) {

	}

	private ObjectAnimator createAnimator() {
		// Fades the icon between 0.2 and full opacity. With REVERSE and INFINITE repeats it rises
		// from 0.2 to 1 over 700 ms, falls back over the next 700 ms, and keeps going, after an
		// initial 700 ms delay.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(iconView, "alpha", 0.2f, 1f);
		objectAnimator.setDuration(TIME_ANIMATION);
		objectAnimator.setStartDelay(TIME_ANIMATION);
		objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
		objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
		return objectAnimator;
	}

	private void initViews() {
		RelativeLayout.inflate(getContext(), R.layout.bluetooth_animation, this);
		iconView = (ImageView) findViewById(R.id.iv_bluetooth);
		progressBar = (ProgressBar) findViewById(R.id.pb_loading);
		pulseAnimator = createAnimator();
	}

	public void startAnimation() {
		if (iconView != null) {
			iconView.setVisibility(VISIBLE);
			progressBar.setVisibility(VISIBLE);
		}
		if (pulseAnimator != null) {
			// Cancelling first means a call while the pulse is already running restarts it from
			// the beginning, delay included.
			pulseAnimator.cancel();
			pulseAnimator.start();
		}
	}

	public void stopAnimation() {
		if (pulseAnimator != null) {
			pulseAnimator.cancel();
			// Cancel leaves alpha wherever the fade stopped, so it is reset to fully opaque here.
			iconView.setAlpha(1f);
			progressBar.setVisibility(INVISIBLE);
		}
	}

	public void showContent() {
		iconView.setVisibility(VISIBLE);
		progressBar.setVisibility(VISIBLE);
	}
}
