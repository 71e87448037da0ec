/*
 * Wraps the views of an average panel, found once by id in the constructor, and switches their
 * visibility between loading, value and no-data states. displayAverage picks the state from
 * whether a value is given, and the query range is read from the date switcher. The casts to
 * TextView, ProgressWheel and DateSwitcherV2 require the layout to use those widget types for the
 * given ids.
 */
package fr.sybenex.bewellconnect.common.summary;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pnikosis.materialishprogress.ProgressWheel;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherV2;

import java.util.Date;

public class AverageViewHolder {
	private View loadingProgress;
	private View noDataText;
	private View avgValueText;
	private View dateSwitcher;
	private View gradingView;
	private View avgValueLayout;
	private Context context;

	public AverageViewHolder(View view) {
		context = view.getContext();
		loadingProgress = view.findViewById(R.id.pb_loading_avg);
		noDataText = view.findViewById(R.id.txt_no_data);
		avgValueText = view.findViewById(R.id.txt_avg_value);
		dateSwitcher = view.findViewById(R.id.avg_date_switcher_v2);
		gradingView = view.findViewById(R.id.view_gradeing);
		avgValueLayout = view.findViewById(R.id.lay_avg_value);
	}

	private void setAvgValueText(String text) {
		((TextView)avgValueText).setText(text);
		((TextView)avgValueText).setTypeface(Typeface.DEFAULT_BOLD);
	}

	public void showAvgLayout() {
		avgValueLayout.setVisibility(View.VISIBLE);
	}

	public void setAvgTextSize(float avgTextSize) {
		// Looks the text view up again inside the average layout instead of using the stored
		// field; the size is applied in raw pixels, not scaled units.
		TextView avgValueText = (TextView) avgValueLayout.findViewById(R.id.txt_avg_value);
		avgValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, avgTextSize);
	}

	/**
	 * resId is a color resource id, resolved against the panel's context before being applied as a
	 * background.
	 */
	public void setGradingColor(int resId) {
		int colorId = ContextCompat.getColor(context, resId);
		gradingView.setBackgroundColor(colorId);
	}

	public void displayAverage(MeasurementValue measurementValue) {
		// A null value swaps the layout for the no-data text; a non-null one shows its text in
		// bold and its grading color.
		if(measurementValue == null) {
			hideAvgLayout();
			showNoData();
		} else {
			showAvgLayout();
			setAvgValueText(measurementValue.getValueText());
			setGradingColor(measurementValue.getGradingColor());
			hideNoData();
		}

	}

	public void showNoData() {
		noDataText.setVisibility(View.VISIBLE);
	}

	public void setLoadingColor(int resId) {
		int colorId = ContextCompat.getColor(loadingProgress.getContext(), resId);
		((ProgressWheel) loadingProgress).setBarColor(colorId);
	}

	public Date getEndDate() {
		return ((DateSwitcherV2) dateSwitcher).getEndDate();
	}

	public Date getStartDate() {
		return ((DateSwitcherV2) dateSwitcher).getStartDate();
	}

    public void hideLoading() {
        loadingProgress.setVisibility(View.GONE);
    }

	public void hideAvgLayout() {
		avgValueLayout.setVisibility(View.GONE);
	}

	public void hideNoData() {
		noDataText.setVisibility(View.GONE);
	}

	public void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
	}
}
