/*
 * Shows a single weigh-in: the weight in the selected unit, an animated ScaleWeightIndicator dial
 * and a tendency arrow. Before any result the text reads "_ _" followed by the unit label. The
 * dial animation runs at most once per fragment instance, toward maxAnglePoint, which is static
 * and set to 156 in onCreateFinished.
 */
package fr.sybenex.bewellconnect.myscale.fragments;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;

import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.myscale.views.AngleAnimation;
import fr.sybenex.bewellconnect.myscale.views.ScaleWeightIndicator;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;

public class MyScaleResultFragment extends BaseFragment {

	/**
	 * Static, so every instance shares the value last set in onCreateFinished.
	 */
	public static int maxAnglePoint;
	public static final String TAG = MyScaleResultFragment.class
			.getSimpleName();
	private ImageView tendencyIcon;
	private ScaleWeightIndicator indicator;
	private AngleAnimation animation;

	/**
	 * Once animation is set, later results update the weight without replaying the 4000 ms sweep.
	 */
	private void startIndicatorAnimation() {
		// only the first time
		if (animation == null) {
			indicator.setAngle(1);
			indicator.setTargetAngle(maxAnglePoint, 4000);
			animation = new AngleAnimation(indicator, maxAnglePoint);
			animation.setDuration(4000);
			indicator.startAnimation(animation);

		}
	}

	public void showResult(double weight, String tendency) {

		// The weight is taken in the default unit, converted to the selected one and shown with
		// one decimal and the unit label.
		indicator.updateWeight((float) weight);
		UnitValue value = Units.weight();
		value.setFromDefaultUnit(weight);
		value.formatWithDigits(1);
		value.appendLabel();
		value.showIn(views.getTextView(R.id.txt_weight_scale));
		startIndicatorAnimation();

		// Null or "No Tendency" hides the icon while keeping its space; the flip and rotation are
		// reset first so an earlier result's orientation does not carry over.
		if ((tendency != null) && !tendency.equals("No Tendency")) {
			tendencyIcon.setVisibility(View.VISIBLE);
			tendencyIcon.setScaleY(1);
			tendencyIcon.setRotation(0);
			switch (tendency) {
			// "Higher" flips the icon vertically, "Equal" rotates it by -57 degrees, and any other
			// value keeps the base orientation.
			case "Higher":
				tendencyIcon.setScaleY(-1);
				break;
			case "Equal":
				tendencyIcon.setRotation(-57);
				break;
			}
		} else {
			tendencyIcon.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	protected int getLayoutId() {
		return R.layout.myscale_result_fragment;
	}

	@Override
	protected void linkUI() {
		super.linkUI();
		indicator = (ScaleWeightIndicator) findViewById(R.id.circle);
		indicator.setWeight(160);
		tendencyIcon = views.getImageView(R.id.iv_tendecy);

	}

	@Override
	protected void onCreateFinished() {
		super.onCreateFinished();
		views.getTextView(R.id.txt_weight_scale).setText("_ _"
				+ Units.weight().getLabel());
		views.getTextView(R.id.txt_weight_scale).setTypeface(null,
				Typeface.BOLD);

		maxAnglePoint = 156;

	}

}
