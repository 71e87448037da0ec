/*
 * Lets the user pick one of two Oxy models before the tutorial. Tapping a model container starts
 * OxyTutorialActivity with that model's id, forwards the caller's tutorial_from_menu flag and
 * closes this screen, while the header's right button skips straight to MyOxyMainActivity instead.
 */
package fr.sybenex.bewellconnect.myoxy.activities;

import android.content.Intent;
import android.text.Html;

import com.dralerio.ui.PageHeader;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.myoxy.data.holders.OxyModel;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;

/**
 * Shows the tutorial page for different oxy models;
 */
public class OxyModelTutorialActivity extends BaseActivity {

	/**
	 * Opens the Oxy main screen and closes this one;
	 */
	private void openMainAndFinish() {
		startActivityPlain(MyOxyMainActivity.class);
		finish();
	}

	private void linkifyText(int viewId) {
		// Re-parses the text already set on the view as HTML, so markup in the layout string is
		// rendered instead of being shown literally.
		viewHolder.getTextView(viewId).setText(Html.fromHtml(viewHolder.getTextView(viewId).getText().toString()));
	}

	private void openTutorial(OxyModel model) {
		Intent intent = new Intent(this, OxyTutorialActivity.class);
		intent.putExtra(OxyTutorialActivity.TUTORIAL_OXY_MODEL, model.id());
		// Defaults to false when the launching intent lacks the flag; OxyTutorialActivity sends no
		// tracking event when it is true.
		intent.putExtra("tutorial_from_menu", getIntent().getBooleanExtra("tutorial_from_menu", false));
		startActivity(intent);
		finish();
	}

	@Override
	protected void setupListeners() {
		super.setupListeners();

		viewHolder.get(R.id.container_oxy_first).setOnClickListener(view -> openTutorial(OxyModel.FIRST));
		viewHolder.get(R.id.container_oxy_second).setOnClickListener(view -> openTutorial(OxyModel.SECOND));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.oxy_model_tutorial_activity;
	}

	@Override
	protected void initData() {
		super.initData();

		PageHeader.PageHeaderBuilder header = PageHeaders.newPageHeader(Module.OXY, this, R.string.oxy_first_tutorial_title)
									   .setTitleTextSize(17)
									   .setContainer(R.id.lay_header);

		// With the left button hidden, the right button, labelled general_skip below, bypasses the
		// tutorial and opens the main screen.
		header.hideLeftButton().setRightClickListener(view -> {
			openMainAndFinish();
		});

		header.setRightButtonTextResourceId(R.string.general_skip);
		header.setTitle((String) null);
		header.setTitle(Html.fromHtml(getResources().getString(R.string.oxy_first_tutorial_title)));
		header.build();

		linkifyText(R.id.txt_model_one);
		linkifyText(R.id.txt_model_second);
	}
}
