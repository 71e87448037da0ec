/*
 * Shows a baby's weight either from the BabyScaleData in the arguments (showStoredWeight) or from
 * EnterBabyWeightDialog input given as a whole part and hundredths (showEnteredWeight). Both write
 * the value with two decimals and the weight unit label, and post it as a FloatValue on the bus.
 * hasExistingData decides whether the empty-add panel is hidden and the tap listener on the value
 * is removed. onActivityCreated shows the stored weight; onCreateFinished and each dialog
 * confirmation show the entered one.
 */
package fr.sybenex.bewellconnect.mybabyscale.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.values.FloatValue;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.BabyScaleData;
import fr.sybenex.bewellconnect.mybabyscale.dialogs.EnterBabyWeightDialog;
import fr.sybenex.bewellconnect.settings.units.Units;

import java.util.Locale;

public class BabyScaleDetailsWeightFragment extends BaseFragment {

	public static final String TAG = "BabyScaleDetailsMeasurementFragment";
	public static final String SCALEDATA_INFO = BabyScaleData.class.getSimpleName();
	private static final int ADD_MANUAL_DATA_WEIGHT = 888;
	/**
	 * This is static, so every instance shares it. onActivityCreated sets it again from the
	 * fragment's own arguments before it is read.
	 */
	private static boolean hasExistingData = false;

	/**
	 * -1 means nothing has been entered yet; the dialog is only given initial values once either
	 * part is above -1.
	 */
	private int wholePart = -1;
	private int fractionPart = -1;

	private BabyScaleData babyScaleData;

	public static BabyScaleDetailsWeightFragment newInstance(final BabyScaleData data) {
		final BabyScaleDetailsWeightFragment fragment = new BabyScaleDetailsWeightFragment();

		final Bundle bundle = new Bundle();

		if (data != null) {
			bundle.putSerializable(SCALEDATA_INFO, data);
			// Computed here as well, but onActivityCreated always recomputes it from this
			// fragment's own arguments.
			hasExistingData = data.getBodyWeight() != 0.0f || data.getBodyHeight() != 0 || data.getHeadCirc() != 0;
		}

		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.babyscale_details1_fragment;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		babyScaleData = (BabyScaleData) getArguments().getSerializable(SCALEDATA_INFO);
		// Any non-zero weight, height or head circumference counts; for example weight 0 and
		// height 52 give true, which hides the empty panel even though no weight row is filled.
		hasExistingData = babyScaleData != null && (babyScaleData.getBodyWeight() != 0.0f || babyScaleData.getBodyHeight() != 0 || babyScaleData.getHeadCirc() != 0);

		// Clearing the txt_value listener in showStoredWeight only holds if setListeners has
		// already run.
		showStoredWeight();
	}

	@Override
	protected void onCreateFinished() {
		super.onCreateFinished();

		showEnteredWeight();
	}

	private void openWeightDialog() {
		EnterBabyWeightDialog.Builder ad = new EnterBabyWeightDialog.Builder(getActivity(), Module.BABYSCALE);
		ad.setTitleRes(R.string.general_weight);
		ad.setCancelableTouchOutside(true);
		EnterBabyWeightDialog dialog = ad.build();

		if (wholePart > -1 || fractionPart > -1) {
			dialog.setInitialValues(wholePart, fractionPart);
		}
		dialog.setListener((integerPart, decimalPart) -> {
			fractionPart = decimalPart;
			// Both parts are stored before the redisplay so the next dialog opens on the values
			// just entered.
			wholePart = integerPart;

			showEnteredWeight();
		});
		dialog.setTargetFragment(this, ADD_MANUAL_DATA_WEIGHT);

		if (!dialog.isVisible()) {
			dialog.show(getActivity());
		}
	}

	private void showStoredWeight() {
		if (hasExistingData) {
			views.get(R.id.lay_empty_add).setVisibility(View.GONE);
			views.get(R.id.txt_value).setOnClickListener(null);
		}

		// Only a positive stored weight is shown and posted.
		if (babyScaleData != null && babyScaleData.getBodyWeight() > 0.0f) {
			views.get(R.id.lay_data).setVisibility(View.VISIBLE);

			// The default locale sets the decimal separator, so 3.5 is shown as 3,50 under a
			// French locale.
			views.getTextView(R.id.txt_value).setText(String.format(Locale.getDefault(), "%.2f", babyScaleData.getBodyWeight()));
			views.getTextView(R.id.txt_unit).setText(Units.weight().getLabel());
			views.getTextView(R.id.txt_unit).setTypeface(Typeface.DEFAULT_BOLD);

			BusProvider.getBus().post(new FloatValue(babyScaleData.getBodyWeight()));
		}
	}

	private void showEnteredWeight() {
		// If both parts are zero or still -1, nothing is shown or posted.
		if (fractionPart > 0
				|| wholePart > 0) {

			// The fraction is taken as hundredths: parts 3 and 45 give 3.45, and parts 3 and 5
			// give 3.05.
			double weight = wholePart + (double) fractionPart / 100;
			views.get(R.id.lay_empty_add).setVisibility(View.GONE);
			views.get(R.id.lay_data).setVisibility(View.VISIBLE);

			views.getTextView(R.id.txt_value).setText(String.format(Locale.getDefault(), "%.2f", weight));
			views.getTextView(R.id.txt_unit).setText(Units.weight().getLabel());
			views.getTextView(R.id.txt_unit).setTypeface(Typeface.DEFAULT_BOLD);

			BusProvider.getBus().post(new FloatValue((float) weight));
		}
	}

	@Override
	protected void setListeners() {
		super.setListeners();

		views.get(R.id.lay_empty_add).setOnClickListener(v -> openWeightDialog());
		views.get(R.id.txt_value).setOnClickListener(v -> openWeightDialog());
	}
}
