/*
 * Logbook table cell holder that turns a LogbookItemSets into stacked views: for each LogbookItem,
 * a measurement line, its insulin and pill medications, and, in detail mode only, its
 * additional-info icons. The primary set goes into the main container and the secondary set into a
 * second container, whose visibility follows showSeparator. A separator line closes each item's
 * group of views, except after the final item. The group's last view draws it, which is why each
 * add method receives a "last" flag. setMode and setShowSeparator must be called before bind,
 * because bind reads both.
 */
package fr.sybenex.bewellconnect.mygluco.adapters.rows;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.utils.Utils;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.goals.gluco.GlucoGrading;
import fr.sybenex.bewellconnect.mygluco.adapters.LogbookTableAdapter;
import fr.sybenex.bewellconnect.mygluco.data.holders.DayAdditionalInfo;
import fr.sybenex.bewellconnect.mygluco.data.holders.Medication;
import fr.sybenex.bewellconnect.mygluco.data.holders.logbook.LogbookItem;
import fr.sybenex.bewellconnect.mygluco.data.holders.logbook.Medicines;
import fr.sybenex.bewellconnect.settings.units.UnitFormat;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;

import java.util.List;
import java.util.TreeSet;

public class LogbookHolder extends BaseRowHolder {
    /**
     * Fixed pixel size for additional-info icons, resolved once from a dimension resource.
     */
    private static final int ADD_INFO_SIZE =
            (int) BWCApp.getAppContext().getResources().getDimension(R.dimen.gluco_additional_info_logbook_icon_size);

    private boolean showSeparator = false;
    private LinearLayout mainContainer;
    private LinearLayout extraContainer;
    private LayoutInflater inflater;
    /**
     * Compared against LogbookTableAdapter.MODE_SIMPLE and MODE_DETAIL to decide which views are
     * added and where separators go.
     */
    private int mode;

    public LogbookHolder(View itemView) {
        super(itemView);

        mainContainer = itemView.findViewById(R.id.lay_container);
        extraContainer = itemView.findViewById(R.id.lay_container_2);
        // The inflater comes from the container's context, so inflated cells pick up the same
        // theme.
        inflater = LayoutInflater.from(mainContainer.getContext());
    }

    /**
     * Inflates one measurement cell and appends it to viewGroup. "last" only controls the cell's
     * own separator.
     */
    private void addMeasurementItem(Context context, String value, String grading, boolean last, ViewGroup viewGroup) {
        View itemView = inflater.inflate(R.layout.gluco_logbook_meaurement_item, viewGroup, false);

        TextView textView = itemView.findViewById(R.id.txt_value);
        textView.setText(value);

        // A literal "null" string is treated like a missing grading, so no indicator image is set.
        if (grading != null && !grading.equals("null")) {
            ((ImageView) itemView.findViewById(R.id.img_indicator))
                    .setImageResource(GlucoGrading.fromString(grading).indicatorResId);
        }

        itemView.findViewById(R.id.separator).setVisibility(last ? View.VISIBLE : View.GONE);

        viewGroup.addView(itemView);
    }

    /**
     * Appends one tinted icon per key and, when last is true, a 1 dp grey line that acts as the
     * item's closing separator. It does nothing for a null context or an empty list, so no
     * separator is added either.
     */
    private void addAdditionalIcons(Context context, List<String> additionalInfos, boolean last, ViewGroup viewGroup) {
        if (context == null) {
            return;
        }

        if(ListUtils.isEmpty(additionalInfos)) {
            return;
        }

        // One LayoutParams instance is shared by every icon in this call.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ADD_INFO_SIZE, ADD_INFO_SIZE);
        params.bottomMargin = PADDING;
        params.rightMargin = PADDING;
        params.topMargin = PADDING;
        params.leftMargin = PADDING;
        params.gravity = Gravity.CENTER;

        for (String key : additionalInfos) {
            StateListDrawable drawable = (StateListDrawable) DayAdditionalInfo.getInstance().getDrawableByKey(key);
            ImageView iconImageView = new ImageView(context);

            iconImageView.setLayoutParams(params);
            iconImageView.setImageDrawable(drawable);
            iconImageView.setColorFilter(GLUCO_COLOR);

            viewGroup.addView(iconImageView);
        }

        if (last) {
            View separator = new View(context);
            separator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) Utils.convertDpToPixel(1)));
            separator.setBackgroundColor(itemView.getResources().getColor(R.color.grey_85));

            viewGroup.addView(separator);
        }
    }

    /**
     * Reuses the measurement cell layout, with a pill or insulin icon tinted in the medication's
     * colour and its quantity as the text.
     */
    private void addMedicationItem(Medication medication, ViewGroup viewGroup, boolean last) {
        View itemView = inflater.inflate(R.layout.gluco_logbook_meaurement_item, viewGroup, false);

        Drawable drawable = ContextCompat.getDrawable(itemView.getContext(),
                medication.getType() == Medication.PILLS ? R.drawable.ic_pill : R.drawable.ic_insulin).mutate();

        drawable.setColorFilter(medication.getColor(), PorterDuff.Mode.SRC_ATOP);

        ImageView indicatorImageView = itemView.findViewById(R.id.img_indicator);
        indicatorImageView.setImageDrawable(drawable);

        TextView textView = itemView.findViewById(R.id.txt_value);
        textView.setText(Integer.toString(medication.getQuantity()));

        itemView.findViewById(R.id.separator).setVisibility(last ? View.VISIBLE : View.GONE);

        viewGroup.addView(itemView);
    }

    /**
     * Adds insulin entries first, then pills. When showSeparator is true, only the final entry of
     * the combined list gets the separator.
     */
    private void addMedicines(Medicines medicines, ViewGroup viewGroup, boolean showSeparator) {
        if (medicines == null) {
            return;
        }

        if (!ListUtils.isEmpty(medicines.getInsulineFavorites())) {
            int i = 0;
            for (Medication med : medicines.getInsulineFavorites()) {
                // Sets the type on the shared Medication object itself, so addMedicationItem picks
                // the insulin icon.
                med.setType(Medication.INSULIN);
                boolean last = false;
                if (showSeparator) {
                    // Example: two insulins and no pills give i=0 → false and i=1 → true. With any
                    // pills present, no insulin is marked and the last pill is marked instead.
                    last = i++ == medicines.getInsulineFavorites().size() - 1 && ListUtils.isEmpty(medicines.getPillsFavorites());
                }
                addMedicationItem(med, viewGroup, last);
            }
        }

        if (!ListUtils.isEmpty(medicines.getPillsFavorites())) {
            int i = 0;
            for (Medication pill : medicines.getPillsFavorites()) {
                pill.setType(Medication.PILLS);
                boolean last = false;
                if (showSeparator) {
                    last = i++ == medicines.getPillsFavorites().size() - 1;
                }
                addMedicationItem(pill, viewGroup, last);
            }
        }
    }

    /**
     * The index i tracks the position in the sorted set, so only items before the last get a
     * closing separator.
     */
    private void addLogbookItems(TreeSet<LogbookItem> items, ViewGroup viewGroup) {
        if (items == null) {
            return;
        }

        int i = 0;
        for (LogbookItem item : items) {
            if (item.getValue() != null) {
                String value = UnitFormat.format(item.getValue(), 1);

                // Simple mode: the measurement carries the separator only if it is not the final
                // item and no medication views follow it. For example, with 3 items and no
                // medicines, i=0 and i=1 give true and i=2 gives false.
                boolean separatorNormal = i < items.size() - 1 &&
                        (
                                item.getMedicines() == null ||
                                        ListUtils.isEmpty(item.getMedicines().getInsulineFavorites()) &&
                                                ListUtils.isEmpty(item.getMedicines().getPillsFavorites())
                        );

                // Detail mode also requires no additional info, because otherwise the icons added
                // afterwards draw the separator.
                boolean separatorDetailed = i < items.size() - 1 &&
                        (
                                item.getMedicines() == null ||
                                        ListUtils.isEmpty(item.getMedicines().getInsulineFavorites()) &&
                                                ListUtils.isEmpty(item.getMedicines().getPillsFavorites())
                        ) &&
                        ListUtils.isEmpty(item.getAdditionalInformation());

                addMeasurementItem(itemView.getContext(), value,
                        item.getBwGrading(),
                        mode == LogbookTableAdapter.MODE_SIMPLE ? separatorNormal : separatorDetailed,
                        viewGroup);
            }

            // Medicines are added even when the item has no value, and the same "not final, and no
            // icons follow in detail mode" rule decides whether their final entry draws the
            // separator.
            addMedicines(item.getMedicines(), viewGroup,
                    mode == LogbookTableAdapter.MODE_SIMPLE ? i < items.size() - 1 :
                            i < items.size() - 1 && ListUtils.isEmpty(item.getAdditionalInformation()));

            if (mode == LogbookTableAdapter.MODE_DETAIL) {
                addAdditionalIcons(itemView.getContext(), item.getAdditionalInformation(),
                        i < items.size() - 1, viewGroup);
            }

            i++;
        }
    }

    @Override
    public int getColorRes() {
        return R.color.white;
    }

    @Override
    public void bind(View itemView, Object item) {
        // showSeparator both shows the row divider and reveals the secondary container.
        itemView.findViewById(R.id.separator).setVisibility(showSeparator ? View.VISIBLE : View.GONE);
        itemView.findViewById(R.id.lay_container_2).setVisibility(showSeparator ? View.VISIBLE : View.GONE);

        // Clearing both containers first keeps a reused holder from stacking views from earlier
        // binds, and a non-matching item leaves the cell empty.
        mainContainer.removeAllViews();
        extraContainer.removeAllViews();

        if (!(item instanceof LogbookTableAdapter.LogbookItemSets)) {
            return;
        }

        LogbookTableAdapter.LogbookItemSets itemSets = ((LogbookTableAdapter.LogbookItemSets) item);

        addLogbookItems(itemSets.secondary, extraContainer);
        addLogbookItems(itemSets.primary, mainContainer);

        // The white background is applied last, after the containers are filled.
        super.bind(itemView, item);
    }

    public void setShowSeparator(boolean showSeparator) {
        this.showSeparator = showSeparator;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
