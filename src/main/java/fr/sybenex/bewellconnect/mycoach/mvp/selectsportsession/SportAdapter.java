/*
 * Binds each sport to a grid cell with its name and an icon that switches to its selected image
 * when pressed, focused or selected. A tap stores the cell's position, rebinds every cell so only
 * that one is marked selected, and reports the sport to the listener.
 */
package fr.sybenex.bewellconnect.mycoach.mvp.selectsportsession;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dralerio.adapters.BaseRecyclerAdapter;
import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mycoach.data.realtime.SportActivity;

import java.util.List;

public class SportAdapter extends BaseRecyclerAdapter<SportActivity> {

	private Context context;
	private SelectSportView listener;

	/**
	 * Position of the last tapped cell; NO_POSITION until a tap, so no cell starts selected.
	 */
	private int selectedPosition = RecyclerView.NO_POSITION;

	public SportAdapter(Context context, List<SportActivity> items, SelectSportView listener) {
		super(context, R.layout.sport_item, items);
		this.context = context;
		this.listener = listener;
	}

	private void bindIcon(ViewHolder viewHolder, SportActivity sport) {
		// The state drawable is built only when both icons exist. Otherwise the view's image is
		// cleared.
		if (sport.getIconResIdSelected() != 0 && sport.getIconResIdNormal() != 0) {

			int idNormal = sport.getIconResIdNormal();
			int idSelected = sport.getIconResIdSelected();

			StateListDrawable sld = new StateListDrawable();
			sld.addState(new int[] { android.R.attr.state_pressed }, ContextCompat.getDrawable(context, idSelected));
			sld.addState(new int[] { android.R.attr.state_focused }, ContextCompat.getDrawable(context, idSelected));
			sld.addState(new int[] { android.R.attr.state_selected }, ContextCompat.getDrawable(context, idSelected));
			// The empty state set matches any state and StateListDrawable takes the first match,
			// so it must stay last as the fallback; placed earlier, it would hide the three
			// selected states.
			sld.addState(new int[] {}, ContextCompat.getDrawable(context, idNormal));

			ImageView sportIcon = viewHolder.getImageView(R.id.iv_sport_icon);
			sportIcon.setImageDrawable(sld);
		} else {
			// Holders are reused, so without clearing, a recycled cell could keep the previous
			// sport's icon.
			viewHolder.getImageView(R.id.iv_sport_icon).setImageDrawable(null);
		}
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final SportActivity sport, final int position) {
		holder.getTextView(R.id.txt_sport_name).setText(sport.getDisplayName());
		bindIcon(holder, sport);
		if (selectedPosition == position) {
			holder.getImageView(R.id.iv_sport_icon).setSelected(true);
		} else {
			holder.getImageView(R.id.iv_sport_icon).setSelected(false);
		}

		holder.getLinearLayout(R.id.lay_sport).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the position captured at bind time; notifyDataSetChanged then rebinds all
				// cells, which clears the previously selected one.
				selectedPosition = position;
				notifyDataSetChanged();
				listener.onSportPicked(sport);
			}
		});
	}
}
