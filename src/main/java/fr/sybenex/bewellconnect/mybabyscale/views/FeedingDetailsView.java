/*
 * A vertical list of feeding rows, built in code: each addItem inflates the same row layout used
 * by FeedingDetailsItem, fills its three texts and appends it. itemCount numbers the rows added
 * since the last clear, and clear empties the list and restarts that count.
 */
package fr.sybenex.bewellconnect.mybabyscale.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.AppUtils;

public class FeedingDetailsView extends LinearLayout {

    private int itemCount;

    public FeedingDetailsView(Context context) {
        super(context);
        init();
    }

    public FeedingDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FeedingDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FeedingDetailsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        itemCount = 0;
        setOrientation(LinearLayout.VERTICAL);
    }

    public void clear() {
        removeAllViews();
        itemCount = 0;
    }

    public void addItem(String itemName, String itemValue, String details) {
        // With a null parent the layout params from the row's XML root are dropped, which is why
        // full width, wrap height and 10 dp top and bottom margins are set just below.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.babyscale_feeding_item_view, null);
        ViewHolder viewHolder = new ViewHolder(view);

        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = lp.topMargin = AppUtils.dpToPx(10);
        view.setLayoutParams(lp);
        // Rows get ids 1, 2, 3 and so on in order of adding; after clear the ids start again at 1.
        view.setId(++itemCount);
        viewHolder.getTextView(R.id.tv_babyscale_feeding_item_label).setText(itemName);
        viewHolder.getTextView(R.id.tv_babyscale_feeding_item_quantity).setText(itemValue);
        viewHolder.getTextView(R.id.tv_babyscale_feeding_item_extra).setText(details);

        addView(view);
    }

    /**
     * Returns the counter rather than the child count, so views added by other means are not
     * included.
     */
    public int getItemsCount() {
        return itemCount;
    }
}
