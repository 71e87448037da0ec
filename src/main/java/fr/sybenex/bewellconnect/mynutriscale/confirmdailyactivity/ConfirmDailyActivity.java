/*
 * Shows the current profile's daily activity durations, height and weight so the user can confirm
 * them. loadDailyActivity reads the profile and the unit settings and gathers the display strings
 * in a DailyActivityValues holder. It hands that holder to showDailyActivity, which writes the
 * strings into the views bound in bindViewHolder. Confirming opens the main nutrition screen and
 * records the confirmation; editing opens the profile editor, and a RESULT_OK return runs the same
 * load again.
 */
package fr.sybenex.bewellconnect.mynutriscale.confirmdailyactivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mynutriscale.activities.MyNutriScaleMainActivity;
import fr.sybenex.bewellconnect.profile.activities.v2.ProfileEditActivity;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.Map;

public class ConfirmDailyActivity extends BaseMenuActivity {
	private static final int REQUEST_CODE_UPDATE_PROFILE = 129;
	private TextView withoutActivityView;
	private TextView sittingPositionView;
	private TextView standingPositionView;
	private TextView lowActivityView;
	private TextView mediumActivityView;
	private TextView highActivityView;
	private TextView confirmDescView;
	private Button okButton;
	private Button updateProfileButton;

	private void loadDailyActivity() {
		fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse profileResponse = Dao.profile().getCurrentProfile();
		Map<String, Float> dailyActivityMap = profileResponse.getDailyActivity();

		DailyActivityValues values = new DailyActivityValues();

		// With a null or empty map the six durations keep the holder's "0h" defaults; otherwise
		// each key's value is treated as minutes and formatted as hours.
		if (dailyActivityMap != null && !dailyActivityMap.isEmpty()) {
			values.withoutActivityText = DateUtils2.formatHoursFromMinutes(dailyActivityMap.get("withoutActivity"));
			values.sittingPositionText = DateUtils2.formatHoursFromMinutes(dailyActivityMap.get("sittingPosition"));
			values.standingPositionText = DateUtils2.formatHoursFromMinutes(dailyActivityMap.get("standingPosition"));
			values.lowActivityText = DateUtils2.formatHoursFromMinutes(dailyActivityMap.get("lowActivity"));
			values.mediumActivityText = DateUtils2.formatHoursFromMinutes(dailyActivityMap.get("mediumActivity"));
			values.highActivityText = DateUtils2.formatHoursFromMinutes(dailyActivityMap.get("highActivity"));
		}

		// Get user's current preferences
		boolean cm = Dao.settings().localDao().getInt("height", Units.HEIGHT_DEFAULT) == Units.LENGTH_CM;
		boolean kg = Dao.settings().localDao().getInt("weight", Units.WEIGHT_DEFAULT) == Units.WEIGHT_KG;

		// Format height in the selected unit
		String heightValue;
		// Only the exact centimetre setting shows the stored height as is; every other setting
		// converts through Units.height() and is labelled in feet.
		if (cm) {
			heightValue = AppUtils.formatFloat(profileResponse.getFloatHeight()) + " cm";
		} else {
			UnitValue value = Units.height();
			value.setFromDefaultUnit(profileResponse.getFloatHeight());
			heightValue = AppUtils.formatDouble(value.getValue()) + " ft";
		}

		// Format weight in the selected unit
		String weightValue;
		// Weight follows the same rule: the kilogram setting shows the stored value, and any other
		// setting is converted and labelled in pounds.
		if (kg) {
			weightValue = AppUtils.formatFloat(profileResponse.getFloatWeight()) + " kg";
		} else {
			UnitValue value = Units.weight();
			value.setFromDefaultUnit(profileResponse.getFloatWeight());
			weightValue = AppUtils.formatDouble(value.getValue()) + " lb";
		}

		// These always replace the holder's "? cm" and "? kg" placeholders, so those defaults
		// never reach the screen from here.
		values.heightText = heightValue;
		values.weightText = weightValue;

		showDailyActivity(values);
	}

	private void showDailyActivity(DailyActivityValues activity) {
		withoutActivityView.setText(activity.withoutActivityText);
		sittingPositionView.setText(activity.sittingPositionText);
		standingPositionView.setText(activity.standingPositionText);
		lowActivityView.setText(activity.lowActivityText);
		mediumActivityView.setText(activity.mediumActivityText);
		highActivityView.setText(activity.highActivityText);
		// String.replace substitutes every occurrence of each marker literally; a marker absent
		// from the localized template leaves the text unchanged.
		String confirmDailyString = getString(R.string.mynutriscale_confirm_daily_activity_desc1_with_marks)
				.replace("{%KEY_HEIGHT%}", activity.heightText)
				.replace("{%KEY_WEIGHT%}", activity.weightText);
		confirmDescView.setText(confirmDailyString);
	}

	@Override
	protected void setupListeners() {
		super.setupListeners();
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() only schedules this screen's teardown, so the confirmation is still
				// recorded afterwards within this same handler.
				final Intent intent = new Intent(ConfirmDailyActivity.this, MyNutriScaleMainActivity.class);
				launchIntent(intent);
				finish();
				Dao.profile().markDailyActivityConfirmed();
			}
		});
		updateProfileButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ProfileListResponse profile = Dao.profile().getCurrentProfile();
				ProfileEditActivity.launchAndGoToDailyActivity(ConfirmDailyActivity.this, profile, REQUEST_CODE_UPDATE_PROFILE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled edit or a different request code leaves the shown values as they are; only a
		// successful profile edit reloads them.
		if (requestCode == REQUEST_CODE_UPDATE_PROFILE && resultCode == Activity.RESULT_OK) {
			loadDailyActivity();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.confirm_daily_activity;
	}

	@Override
	protected void bindViewHolder() {
		super.bindViewHolder();
		// loadDailyActivity and setupListeners use these fields without null checks, so they must
		// be bound before either runs.
		withoutActivityView = viewHolder.getTextView(R.id.txt_without_activity);
		sittingPositionView = viewHolder.getTextView(R.id.txt_sitting_position);
		standingPositionView = viewHolder.getTextView(R.id.txt_standing_position);
		lowActivityView = viewHolder.getTextView(R.id.txt_low_activity);
		mediumActivityView = viewHolder.getTextView(R.id.txt_medium_activity);
		highActivityView = viewHolder.getTextView(R.id.txt_high_activity);
		confirmDescView = viewHolder.getTextView(R.id.txt_confirm_daily_desc1);
		okButton = viewHolder.getButton(R.id.btn_ok);
		updateProfileButton = viewHolder.getButton(R.id.btn_update_my_profile);

	}

	@Override
	protected void initData() {
		super.initData();
		// The header shows the profile's full name in the nutrition module colour, without
		// elevation or menu button; the load then fills the views bound earlier.
		PageHeaders.newPageHeader(this, Dao.profile().getCurrentProfile().getFirstAndLastName(), Module.NUTRISCALE.color)
				.removeElevation()
				.hideMenuButton()
				.build();
		loadDailyActivity();
		lockDrawer();
	}

}
