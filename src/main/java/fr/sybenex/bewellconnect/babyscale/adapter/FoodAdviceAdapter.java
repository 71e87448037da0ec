/*
 * Feeds a RecyclerView with FoodAdvice entries, and each entry is shown as a row under its own
 * sticky header. The constructor measures the screen once and derives itemWidth, which every
 * icon-and-label cell built later uses as its width. On bind, a row's GridLayout is emptied, set
 * to two columns and refilled with one cell per FoodAdviceEnum of the entry. A tap anywhere on the
 * grid hands that entry to the registered OnAdviceClickListener. Headers are bound separately
 * through the StickyHeaderAdapter methods and show the entry's header text.
 */
package fr.sybenex.bewellconnect.babyscale.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.FoodAdvice;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.FoodAdviceEnum;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;

import java.util.List;

public class FoodAdviceAdapter extends
        RecyclerView.Adapter<FoodAdviceAdapter.FoodAdviceViewHolder> implements StickyHeaderAdapter<FoodAdviceAdapter.HeaderViewHolder> {

    /**
     * Each of these sizes goes through AppUtils.dpToPx before use. 28 is the square icon side, 6
     * is a cell's vertical margin and padding, and 5 is the gap after the icon.
     */
    private static final int PX_28 = 28;

    private static final int PX_6 = 6;

    private static final int PX_5 = 5;

    /**
     * Divisor that splits the screen into two columns; it also doubles the standard margin.
     */
    private static final int HALF = 2;

    /**
     * Backing list, held by the reference passed to the constructor; positions in both the item
     * and header callbacks index into it.
     */
    private List<FoodAdvice> advices;

    private LayoutInflater inflater;

    /**
     * Null until setListener is called. The click handler in onBindViewHolder calls it without a
     * null check, so it must be set before the user taps a row.
     */
    private OnAdviceClickListener listener;

    /**
     * Width in pixels of each advice cell, fixed at construction from the screen width at that
     * moment.
     */
    private int itemWidth;

    private Context context;

    public FoodAdviceAdapter(Context context, List<FoodAdvice> items) {
        this.inflater = LayoutInflater.from(context);
        this.advices = items;
        this.context = context;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        // The cast needs the context to be a BaseActivity; any other Context throws
        // ClassCastException here.
        BaseActivity activity = (BaseActivity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        // Each cell gets half the screen width less twice the standard margin, so two cells fit
        // per row. If the dimension resolves to 16 px, a 1080 px wide screen gives 540 - 32 = 508 px.
        int standardMargin = context.getResources().getDimensionPixelSize(R.dimen.standard_16_dp) * HALF;
        int spaceBetweenAdvices = screenWidth / HALF - standardMargin;
        itemWidth = spaceBetweenAdvices;
    }

    /**
     * Builds one grid cell: a horizontal LinearLayout holding an icon and a bold label, both
     * centred vertically. The cell is itemWidth wide and uses the 6 dp value both as vertical
     * margin and as vertical padding.
     */
    private View createFoodAdviceView(int nameResId, int imageResId) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        int verticalMargin = AppUtils.dpToPx(PX_6);
        LinearLayout.LayoutParams layoutGridParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutGridParams.topMargin = verticalMargin;
        layoutGridParams.bottomMargin = verticalMargin;
        layout.setPadding(0, verticalMargin, 0, verticalMargin);
        layout.setLayoutParams(layoutGridParams);

        ImageView imageView = new ImageView(context);

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(AppUtils.dpToPx(PX_28), AppUtils.dpToPx(PX_28));
        imageParams.rightMargin = AppUtils.dpToPx(PX_5);
        imageParams.gravity = Gravity.CENTER_VERTICAL;

        imageView.setLayoutParams(imageParams);
        imageView.setImageResource(imageResId);

        TextView textView = new TextView(context);
        textView.setText(nameResId);
        textView.setTypeface(Typeface.DEFAULT_BOLD);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(textParams);

        layout.addView(imageView);
        layout.addView(textView);

        return layout;
    }

    /**
     * Appends one cell per enum value in list order. The two-column setting then wraps them, so
     * five values give three rows with the last row half filled.
     */
    private void addAdvices(GridLayout gridLayout, List<FoodAdviceEnum> foodAdvices) {

        for (FoodAdviceEnum adviceEnum : foodAdvices) {
            View view = createFoodAdviceView(adviceEnum.getFoodAdviceNameStringId(), adviceEnum.getResourceId());
            gridLayout.addView(view);
        }
    }

    /**
     * Returning the position gives every row a distinct header id, so each row gets its own sticky
     * header.
     */
    @Override
    public long getHeaderId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return advices.size();
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.babyscale_header_food_advice_item, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public FoodAdviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.babyscale_item_food_advice, parent, false);
        return new FoodAdviceViewHolder(view);
    }

    /**
     * Adds CENTER_VERTICAL to the arrow's existing params, so the arrow in the item layout must
     * sit in a RelativeLayout or the cast fails.
     */
    private void centerArrow(FoodAdviceViewHolder holder) {
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) holder.arrow.getLayoutParams();
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        holder.arrow.setLayoutParams(imageParams);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
        // A header position past the end of the list is skipped, and that header keeps whatever
        // title it showed before.
        if (position < advices.size()) {
            FoodAdvice foodAdvice = advices.get(position);
            String header = foodAdvice.getHeader();
            holder.title.setText(header);
        }
    }

    @Override
    public void onBindViewHolder(FoodAdviceViewHolder holder, final int position) {
        final FoodAdvice foodAdvice = advices.get(position);

        // Holders are recycled, so the old cells must be removed before new ones are added;
        // otherwise cells from earlier rows would pile up.
        holder.gridView.removeAllViews();
        holder.gridView.setColumnCount(2);

        addAdvices(holder.gridView, foodAdvice.getFoodAdvices());

        centerArrow(holder);

        // The handler captures the bound position and looks the entry up again on tap, so it
        // reports whatever entry sits at that index when the tap happens.
        holder.gridView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdviceSelected(advices.get(position));
            }
        });
    }

    public void setListener(OnAdviceClickListener listener) {
        this.listener = listener;
    }

    public interface OnAdviceClickListener {
        void onAdviceSelected(FoodAdvice advice);
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.txt_title_food_advice);
        }
    }

    /**
     * Caches the grid that receives the advice cells and the arrow image that centerArrow
     * positions.
     */
    class FoodAdviceViewHolder extends RecyclerView.ViewHolder {

        GridLayout gridView;

        ImageView arrow;

        public FoodAdviceViewHolder(View itemView) {
            super(itemView);

            gridView = itemView.findViewById(R.id.gridView_food);
            arrow = itemView.findViewById(R.id.iv_right);
        }
    }
}
