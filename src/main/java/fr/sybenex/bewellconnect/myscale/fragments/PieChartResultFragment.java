/*
 * Shows a body-composition breakdown as a four-slice pie chart with matching percentage labels.
 * linkUI tints the four legend icons, and onCreateFinished wraps the layout's PieChart in a
 * BodyCompositionChartHelper. showComposition sends fat, muscle, bone and a remainder slice to
 * that helper, then writes the same four values into the text views. showComposition needs
 * onCreateFinished to have run first, because it uses the helper that onCreateFinished creates.
 */
package fr.sybenex.bewellconnect.myscale.fragments;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.PieChart;
import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.charts.BodyCompositionChartHelper;
import fr.sybenex.bewellconnect.myscale.data.holders.ScaleBleData;
import fr.sybenex.bewellconnect.util2.AppUtils;

public class PieChartResultFragment extends BaseFragment {

	public static final String TAG = "PieChartResultFragment";
	
	private BodyCompositionChartHelper pieChartView;
	
	@Override
	protected int getLayoutId() {
		return R.layout.myscale_result_piechart_fragment;
	}
	
	@Override
	protected void linkUI() {
		super.linkUI();

		// Gives each legend icon its own body-part colour resource.
		views.getImageView(R.id.img_bone).setColorFilter(
				ContextCompat.getColor(getActivity(), R.color.body_bone));
		views.getImageView(R.id.img_muscle).setColorFilter(
				ContextCompat.getColor(getActivity(), R.color.body_muscle));
		views.getImageView(R.id.img_fat).setColorFilter(
				ContextCompat.getColor(getActivity(), R.color.body_fat));
		views.getImageView(R.id.img_other).setColorFilter(
				ContextCompat.getColor(getActivity(), R.color.body_other));
	}
	
	@Override
	protected void onCreateFinished() {
		super.onCreateFinished();
		
		pieChartView =  new BodyCompositionChartHelper(
				(PieChart) views.get(R.id.pieChart), getActivity());
	}
	
	/**
	 * Fat and muscle come from the measurement and bone is passed in separately. Other is the
	 * remainder up to 100: fat 25, muscle 40 and bone 4 give other 31. Nothing clamps the
	 * remainder, so inputs that add up to more than 100 give a negative slice and a negative
	 * label.
	 */
	public void showComposition(ScaleBleData values, float bone) {
		float fat = values.fatPercentage;
		float muscle = values.muscle;
		// whatever is not fat, muscle or bone
		float other = 100 - fat - muscle - bone;
		
		// The array order fat, muscle, bone, other is the slice order the helper receives.
		pieChartView.updateData(new float[]{fat, muscle, bone, other});
		
		final String boneText = getString(R.string.myscale_bone) + " "
				+ AppUtils.formatFloat(bone) + "%";
		final String muscleText = getString(R.string.myscale_body_composition_muscle) + " "
				+ AppUtils.formatFloat(values.muscle) + "%";
		final String fatTxt = getString(R.string.myscale_body_composition_fat) + " "
				+ AppUtils.formatFloat(values.fatPercentage) + "%";
		final String otherText = getString(R.string.myscale_other) + " "
				+ AppUtils.formatFloat(other) + "%";
		
		views.getTextView(R.id.bone)
				.setText(boneText);
		views.getTextView(R.id.muscle)
				.setText(muscleText);
		views.getTextView(R.id.fat)
				.setText(fatTxt);
		views.getTextView(R.id.other)
				.setText(otherText);
	}
	
}
