/*
 * Tutorial screen base that shows the subclass's fragments in a ViewPager with a circle indicator
 * kept in step with the selected page. onCreate wires the page listener before initData attaches
 * the adapter.
 */
package fr.sybenex.bewellconnect.zbase.activities;

import android.app.Fragment;

import androidx.viewpager.widget.ViewPager;

import com.dralerio.adapters.BaseV13ViewPagerAdapter;
import com.dralerio.view.ViewPagerCircleIndicator;

import fr.sybenex.bewellconnect.R;

import java.util.List;

public abstract class BaseTutorialActivity extends BaseActivity
{
	protected abstract List<Fragment> getFragments();

	@Override
	protected int getLayoutId()
	{
		return R.layout.mytensio_activity_base_tutorial;
	}

	@Override
	protected void bindViewHolder()
	{
		super.bindViewHolder();
	}

	@Override
	protected void setupListeners()
	{
		super.setupListeners();
		viewHolder.getViewPager(R.id.vp_main).setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrolled(int i, float v, int i1){}

			@Override
			public void onPageSelected(int i)
			{
				ViewPagerCircleIndicator indicator = (ViewPagerCircleIndicator) viewHolder.get(R.id.vp_indicator);
				// Moves the indicator from the page it currently marks to page i, e.g. from 0 to 1
				// after a swipe forward.
				indicator.pageChanged(indicator.getIndicatedPage(), i);
			}

			@Override
			public void onPageScrollStateChanged(int i){}
		});
	}

	@Override
	protected void initData()
	{
		super.initData();
		// getFragments is called once here, and the adapter works with the platform fragment
		// manager.
		BaseV13ViewPagerAdapter adapter = new BaseV13ViewPagerAdapter(getFragmentManager(), getFragments());
		viewHolder.getViewPager(R.id.vp_main).setAdapter(adapter);
	}
}
