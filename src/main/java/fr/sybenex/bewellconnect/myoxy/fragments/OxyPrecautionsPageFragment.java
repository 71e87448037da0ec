/*
 * One page of the oxygen precautions pager; it shows a message and its page number, and on page 3
 * a button that opens the model tutorial and closes the host activity.
 */
package fr.sybenex.bewellconnect.myoxy.fragments;

import android.view.View;

import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.myoxy.activities.OxyModelTutorialActivity;

public class OxyPrecautionsPageFragment extends BaseFragment
{
	/**
	 * Pages are numbered from the value given to newInstance, and only page 3 shows and wires the
	 * start button.
	 */
	private static final int LAST_PAGE_NR = 3;
	private int messageResId;
	private int pageNumber;

	/**
	 * Sets both fields before the fragment is shown; onCreateFinished and setListeners read them.
	 */
	public static OxyPrecautionsPageFragment newInstance(int pageNr, int resId)
	{
		OxyPrecautionsPageFragment fragment = new OxyPrecautionsPageFragment();
		fragment.messageResId = resId;
		fragment.pageNumber = pageNr;
		return fragment;
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.oxy_precautions_of_use_fragment;
	}

	@Override
	protected void onCreateFinished()
	{
		super.onCreateFinished();
		views.getTextView(R.id.txt_message).setText(messageResId);
		views.getTextView(R.id.txt_page_nr).setText(String.valueOf(pageNumber));

		if (pageNumber == LAST_PAGE_NR)
		{
			views.get(R.id.btn_start_oxy).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void setListeners()
	{
		if (pageNumber == LAST_PAGE_NR)
		{
			views.get(R.id.btn_start_oxy).setOnClickListener(v ->
			{
				showActivity(OxyModelTutorialActivity.class);
				// Closes the precautions screen so going back from the tutorial skips it.
				activity.finish();
			});
		}
	}
}
