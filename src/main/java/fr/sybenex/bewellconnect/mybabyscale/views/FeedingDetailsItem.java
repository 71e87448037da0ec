/*
 * A row with three text fields, a label, a quantity and an extra detail: its layout is inflated
 * into the view itself, and a ViewHolder finds the texts by id.
 */
package fr.sybenex.bewellconnect.mybabyscale.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;

public class FeedingDetailsItem extends LinearLayout {

    private ViewHolder viewHolder;

    public FeedingDetailsItem(Context context) {
        super(context);
        initView();
    }

    public FeedingDetailsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FeedingDetailsItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View view = LinearLayout.inflate(getContext(), R.layout.babyscale_feeding_item_view, this);
        // The holder is built once here, so setData only looks up views that are already inflated.
        viewHolder = new ViewHolder(view);
    }

    public void setData(String itemName, String itemValue, String details) {
        viewHolder.getTextView(R.id.tv_babyscale_feeding_item_label).setText(itemName);
        viewHolder.getTextView(R.id.tv_babyscale_feeding_item_quantity).setText(itemValue);
        viewHolder.getTextView(R.id.tv_babyscale_feeding_item_extra).setText(details);
    }
}
