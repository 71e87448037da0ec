/*
 * Full-screen coach information page whose header shows only a close button, with the navigation
 * drawer locked. It then shifts two header children inward by padding.
 */
package fr.sybenex.bewellconnect.mycoach.activities;

import android.view.View;
import android.widget.FrameLayout;

import com.dralerio.ui.PageHeader;
import com.dralerio.view.PageHeaderLayout;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;

public class MyCoachInfoActivity extends BaseMenuActivity {

	private View.OnClickListener closeClickListener;

	@Override
	protected void setupListeners() {
		super.setupListeners();
		// Assigned here because `initData` passes it to the header's close button.
		closeClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
	}

	@Override
	protected int getLayoutId() {
		return R.layout.mycoach_info_summary_activity;
	}

	@Override
	protected void initData() {
		super.initData();

		PageHeader.PageHeaderBuilder headerBuilder = PageHeaders.newPageHeaderWithCurrentProfile(Module.COACH, this);
		headerBuilder.hideMenuButton();
		headerBuilder.hideLeftButton();
		headerBuilder.addExtraButton(R.drawable.ic_close, closeClickListener);
		lockDrawer();
		headerBuilder.build();

		// Adds 40dp of right padding to the header's second child and its second-to-last child;
		// when the header has two children, these are the same view.
		FrameLayout layout = (PageHeaderLayout) findViewById(R.id.lay_header);

		layout.getChildAt(layout.getChildCount() - 2).setPadding(0,0, AppUtils.dpToPx(40),0);
		layout.getChildAt(1).setPadding(0,0,AppUtils.dpToPx(40),0);
	}

}
