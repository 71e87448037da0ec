/*
 * Shows the sports as a three-column grid and returns the one the user picks to the caller as an
 * activity result. The presenter loads the sports and hands them back through showSports, which
 * builds the adapter; a tap in the adapter calls onSportPicked. When the sport has intensities, a
 * picker dialog asks for one first, and only then is the sport put in the result intent and the
 * screen closed.
 */
package fr.sybenex.bewellconnect.mycoach.mvp.selectsportsession;

import android.content.Intent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mycoach.data.Intensity;
import fr.sybenex.bewellconnect.mycoach.data.realtime.SportActivity;
import fr.sybenex.bewellconnect.mycoach.dialogs.CoachStringPickerDialog;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;

import java.util.Arrays;

public class SelectSportSessionActivity extends BaseMenuActivity implements SelectSportView {

	/**
	 * Extra key under which the chosen sport is returned; the caller reads it back with the same
	 * key.
	 */
	public static final String SELECTED_SPORT = "selectedSport";
	private static final int NUMBER_OF_COLUMNS = 3;
	private static final int DIALOG_MIN_WIDTH = 280;
	private RecyclerView recyclerView;
	private SportActivityPresenter presenter;
	/**
	 * Labels shown in the intensity picker; the picked index is read as 0 low, 1 medium and
	 * anything else high, so the label order must match that.
	 */
	private String[] intensityNames;
	private SportAdapter adapter;

	public SelectSportSessionActivity() {
	}

	private void setupGridLayout() {
		recyclerView.setLayoutManager(new GridLayoutManager(this, NUMBER_OF_COLUMNS));
	}

	/**
	 * Puts the sport, with whatever intensity was set on it, in the result intent and closes the
	 * screen; setResult is called nowhere else here.
	 */
	private void finishWithSport(SportActivity sport) {
		Intent intent = new Intent();
		intent.putExtra(SELECTED_SPORT, sport);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onSportPicked(final SportActivity sport) {
		if (sport.getIntensities().hasIntensity()) {
			CoachStringPickerDialog dialog = new CoachStringPickerDialog(getString(R.string.mycoach_sport_intensity),
					intensityNames, new CoachStringPickerDialog.ValuePickedListener() {
						@Override
						public void onValuePicked(String value, int index) {
							// Example: picking the third label gives index 2, so the selected
							// intensity is 3 and the high values are used.
							sport.setSelectedIntensity(index + 1); // Intensity start index is 1
							if (index == 0) {
								sport.setSelectedIntensityValue(sport.getIntensities().getLow());
							} else if (index == 1) {
								sport.setSelectedIntensityValue(sport.getIntensities().getMedium());
							} else {
								sport.setSelectedIntensityValue(sport.getIntensities().getHigh());
							}
							finishWithSport(sport);
						}
					});
			dialog.setMinWidthDp(DIALOG_MIN_WIDTH);
			dialog.show(this);
		} else {
			// Without intensities no level is stored, only the low values, and the sport is
			// returned at once.
			sport.setSelectedIntensityValue(sport.getIntensities().getLow());
			finishWithSport(sport);
		}
	}

	@Override
	public void showSports(SportActivity[] sports) {
		adapter = new SportAdapter(this, Arrays.asList(sports), this);
		recyclerView.setAdapter(adapter);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.mycoach_select_sport_session_activity;
	}

	@Override
	protected void bindViewHolder() {
		super.bindViewHolder();
		recyclerView = viewHolder.getRecyclerView(R.id.rv_sports);
	}

	@Override
	protected void initData() {
		super.initData();
		PageHeaders.newPageHeaderWithCurrentProfile(Module.COACH, this)
				.hideMenuButton()
				.build();
		setupGridLayout();

		// Loaded before the presenter fills the grid, since a tap can open the picker as soon as
		// cells exist.
		intensityNames = Intensity.getStringArray(this);

		presenter = new SportActivityPresenter(this);
		presenter.loadSports();
	}
}
