/*
 * Shows the single feeding record being entered in a BabyScaleEnterDataActivity host as rows in
 * FeedingDetailsView: right-breast and left-breast durations, breast-milk quantity and powder-milk
 * quantity. When there is no record, the add panel is shown and the edit icon is hidden; when
 * there is one, the reverse. The add panel and the edit icon both open BabyScaleFeedingActivity
 * for a result. A returned record replaces the local one, is shown again, and is posted on the
 * bus. The starting record is read from the host in onActivityCreated, after linkUI has bound the
 * views that refresh uses.
 */
package fr.sybenex.bewellconnect.mybabyscale.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.mybabyscale.activities.BabyScaleEnterDataActivity;
import fr.sybenex.bewellconnect.mybabyscale.activities.BabyScaleFeedingActivity;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.FeedingInfo;
import fr.sybenex.bewellconnect.mybabyscale.views.FeedingDetailsView;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;

public class BabyScaleDetailsFeedingFragment extends BaseFragment {

	public static final String TAG = "BabyScaleDetailsFeedingFragment";
	/**
	 * Request code that onActivityResult matches to recognise a result from
	 * BabyScaleFeedingActivity.
	 */
	public static final int ADD_FEEDING_RC = 100;
	private FeedingInfo feedingInfo;
	private FeedingDetailsView detailsView;
	private ImageView editInfoImage;
	/**
	 * Number of decimal digits passed to formatWithDigits for both milk quantities.
	 */
	private static final int MAGIC_2 = 2;

	public static BabyScaleDetailsFeedingFragment newInstance() {
		return new BabyScaleDetailsFeedingFragment();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.babyscale_details_feeding_fragment;
	}

	@Override
	protected void linkUI() {
		super.linkUI();

		editInfoImage = views.getImageView(R.id.iv_babyscale_edit_info);
		detailsView = (FeedingDetailsView) views.get(R.id.babyscale_feeding_details_view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		editInfoImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.baby_scale));
		editInfoImage.setImageResource(R.drawable.ic_gluco_medication_edit);

		// The cast requires the host to be BabyScaleEnterDataActivity; any other host throws
		// ClassCastException here.
		feedingInfo = ((BabyScaleEnterDataActivity) getActivity()).getFeedingInfo();

		refreshFeedingDetails();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored, so the current record and its rows stay as they
		// were.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case ADD_FEEDING_RC:
					// A missing extra gives null, which refresh shows as the empty add state and
					// which is not posted on the bus.
					feedingInfo = (FeedingInfo) data.getSerializableExtra(BabyScaleFeedingActivity.FEEDING_INFO_KEY);
					refreshFeedingDetails();

					if (feedingInfo != null) {
						// Only a non-null record reaches bus subscribers, so they are not told
						// about a cleared result.
						BusProvider.getBus().post(feedingInfo);
					}

					break;

				default:
					break;
			}
		}
	}

	private void launchFeedingActivity() {
		Intent i = new Intent(getActivity(), BabyScaleFeedingActivity.class);

		// With no record yet, the intent goes out without the extra.
		if (feedingInfo != null) {
			i.putExtra(BabyScaleFeedingActivity.FEEDING_INFO_KEY, feedingInfo);
		}

		startActivityForResult(i, ADD_FEEDING_RC);
	}

	private void refreshFeedingDetails() {
		// Clearing first keeps repeated refreshes from stacking duplicate rows.
		detailsView.clear();

		if (feedingInfo == null) {
			editInfoImage.setVisibility(View.GONE);
			views.get(R.id.fl_add_feeding).setVisibility(View.VISIBLE);
		} else {
			editInfoImage.setVisibility(View.VISIBLE);
			views.get(R.id.fl_add_feeding).setVisibility(View.GONE);

			// Each side gets a row only for a positive duration; the test uses seconds but the
			// text is built from milliseconds.
			if (feedingInfo.getRightSideFeedingSeconds() > 0L) {
				detailsView.addItem(getString(R.string.babyscale_breastfeeding),
						DateUtils2.getDurationStringFromMillis(getActivity(), feedingInfo.getRightSideFeedingMillis()),
						getString(R.string.general_right));
			}

			if (feedingInfo.getLeftSideFeedingSeconds() > 0L) {
				detailsView.addItem(getString(R.string.babyscale_breastfeeding),
						DateUtils2.getDurationStringFromMillis(getActivity(), feedingInfo.getLeftSideFeedingMillis()),
						getString(R.string.general_left));
			}

			if (feedingInfo.getBreastMilkQuantity() > 0.0) {
				String qty;
				// The stored quantity is loaded as the default unit, formatted to two digits, and
				// given its unit label to make the row text.
				final UnitValue l = Units.liquids();
				l.setFromDefaultUnit(feedingInfo.getBreastMilkQuantity());
				l.formatWithDigits(MAGIC_2);
				qty = l.appendLabel().getText();
				detailsView.addItem(getString(R.string.babyscale_breastfeeding), qty, getString(R.string.babyscale_breast_milk));
			}

			if (feedingInfo.getPowderMilkQuantity() > 0.0) {
				String qty;
				final UnitValue l = Units.liquids();
				l.setFromDefaultUnit(feedingInfo.getPowderMilkQuantity());
				l.formatWithDigits(MAGIC_2);
				qty = l.appendLabel().getText();
				detailsView.addItem(getString(R.string.babyscale_bottle), qty, getString(R.string.babyscale_powder_milk));
			}

			// A record whose four values are all zero or below produces no rows, so it is dropped
			// and refresh runs once more; that second call takes the null branch and shows the add
			// panel, which ends the recursion.
			if (detailsView.getItemsCount() == 0) {
				feedingInfo = null;
				refreshFeedingDetails();
			}
		}
	}

	@Override
	protected void setListeners() {
		super.setListeners();

		views.get(R.id.fl_add_feeding).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				launchFeedingActivity();
			}
		});

		editInfoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				launchFeedingActivity();
			}
		});

	}
}
