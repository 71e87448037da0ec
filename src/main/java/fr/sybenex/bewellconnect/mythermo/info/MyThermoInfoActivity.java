/*
 * Screen that shows the normal, attention and danger temperature ranges. initData builds the
 * header, creates the presenter and starts the load behind a loading dialog. The presenter answers
 * through showGoals or showError. showGoals formats each goal range with one decimal and fills
 * three classification items, and showError shows a toast. onDestroy disposes the presenter so
 * that no result reaches a destroyed screen.
 */
package fr.sybenex.bewellconnect.mythermo.info;

import android.widget.Toast;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.goals.GoalSettings;
import fr.sybenex.bewellconnect.mytensio.views.ClassificationItem;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.dialogs.LoadingDialog;

public class MyThermoInfoActivity extends BaseActivity implements ThermoInfoView {
	private ThermoInfoPresenter presenter;
	private LoadingDialog loadingDialog;

	@Override
	protected int getLayoutId() {
		return R.layout.goals_info_activity;
	}

	@Override
	protected void initData() {
		super.initData();
		setupHeader();
		presenter = new DefaultThermoInfoPresenter(this);

		// The dialog is opened before load starts, so it is already showing when a result arrives
		// to hide it.
		showLoadingDialog();
		presenter.load();

		viewHolder.getTextView(R.id.classification_title).setText(R.string.mythermo_temp_classification);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		presenter.dispose();

		// Also dismissed here in case the screen closes mid-load, so the dialog does not outlive
		// the activity.
		hideLoadingDialog();
	}

	private void setupHeader() {
		PageHeaders.newPageHeaderWithCurrentProfile(Module.TERMO, this)
				.hideMenuButton()
				.hideLeftButton()
				.setRightButton(R.drawable.ic_close_info_pivot_bw)
				.setRightClickListener(view -> finish())
				.build();
	}

	private void showLoadingDialog() {
		loadingDialog = LoadingDialog.show(this, null, false);
	}

	private void hideLoadingDialog() {
		// The field is null until showLoadingDialog runs. The isShowing check lets showError,
		// showGoals and onDestroy each call this without dismissing twice.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void showError() {
		Toast.makeText(this, R.string.general_error_occurred, Toast.LENGTH_SHORT).show();
		hideLoadingDialog();
	}

	@Override
	public void showGoals(GoalSettings goalSettings) {
		hideLoadingDialog();
		final String unitLabel = Units.temp().getLabel();
		// The word placed between the low and high value of each range, lowercased and trimmed.
		final String SEPARATOR = getResources().getString(R.string.general_to).toLowerCase().trim();
		// Range upper bounds are exclusive, so the last shown value is 0.1 below them
		final UnitValue normalLow = Units.temp();
		// Each value is set from the default unit and formatted with one decimal, and only the
		// high end carries the unit label. For example, a green range from 36.0 to 37.5 in the
		// default unit reads 36.0, the separator, then 37.4 and the label.
		normalLow.setFromDefaultUnit(goalSettings.green.get(0).from);
		normalLow.formatWithDigits(1);
		final String normalLowFormat = normalLow.getText();
		final UnitValue normalHigh = Units.temp();
		normalHigh.setFromDefaultUnit(goalSettings.green.get(0).to - 0.1);
		normalHigh.formatWithDigits(1);
		final String normalHighFormat = normalHigh.getText() + " " + unitLabel;
		((ClassificationItem) viewHolder.get(R.id.classification_item_normal)).setValue(String.format("%1$s " + SEPARATOR + " %2$s",
				normalLowFormat,
				normalHighFormat));

		// Attention has two ranges, orange entries 0 and 1, each written low-to-high on its own
		// line.
		final UnitValue attentionLowOne = Units.temp();
		attentionLowOne.setFromDefaultUnit(goalSettings.orange.get(0).from);
		attentionLowOne.formatWithDigits(1);
		final String attentionLowOneFormat = attentionLowOne.getText();
		final UnitValue attentionHighOne = Units.temp();
		attentionHighOne.setFromDefaultUnit(goalSettings.orange.get(0).to - 0.1);
		attentionHighOne.formatWithDigits(1);
		final String attentionHighOneFormat = attentionHighOne.getText() + " " + unitLabel;
		final UnitValue attentionLowTwo = Units.temp();
		attentionLowTwo.setFromDefaultUnit(goalSettings.orange.get(1).from);
		attentionLowTwo.formatWithDigits(1);
		final String attentionLowTwoFormat = attentionLowTwo.getText();
		final UnitValue attentionHighTwo = Units.temp();
		attentionHighTwo.setFromDefaultUnit(goalSettings.orange.get(1).to - 0.1);
		attentionHighTwo.formatWithDigits(1);
		final String attentionHighTwoFormat = attentionHighTwo.getText() + " " + unitLabel;
		((ClassificationItem) viewHolder.get(R.id.classification_item_attention)).setValue(String.format("%1$s " + SEPARATOR + " %2$s",
				attentionLowOneFormat,
				attentionHighOneFormat) + "\n" + String.format("%1$s " + SEPARATOR + " %2$s",
				attentionLowTwoFormat,
				attentionHighTwoFormat));

		// Danger uses the raw bounds with no 0.1 shift, because the symbols mark the boundary:
		// strictly below red entry 0's end, and at or above red entry 1's start.
		final UnitValue dangerHighOne = Units.temp();
		dangerHighOne.setFromDefaultUnit(goalSettings.red.get(0).to);
		dangerHighOne.formatWithDigits(1);
		final String dangerHighOneFormat = dangerHighOne.getText() + " " + unitLabel;
		final UnitValue dangerLowTwo = Units.temp();
		dangerLowTwo.setFromDefaultUnit(goalSettings.red.get(1).from);
		dangerLowTwo.formatWithDigits(1);
		final String dangerLowTwoFormat = dangerLowTwo.getText() + " " + unitLabel;
		((ClassificationItem) viewHolder.get(R.id.classification_item_danger)).setValue("< " + dangerHighOneFormat +
				"\n\u2265 " + dangerLowTwoFormat
		);
	}
}
