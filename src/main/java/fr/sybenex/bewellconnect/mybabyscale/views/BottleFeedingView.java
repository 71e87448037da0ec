/*
 * Inflates a layout holding two numeric input items, one for breast milk and one for powder milk.
 * Each value change is forwarded to an optional listener, tagged with BREAST_MILK or POWDER_MILK.
 * setData pre-fills the inputs from stored feeding info. The fragment manager is only stored and
 * handed back to callers.
 */
package fr.sybenex.bewellconnect.mybabyscale.views;

import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.FeedingInfo;
import fr.sybenex.bewellconnect.mythermo.views.ManualDataItem;

public class BottleFeedingView extends LinearLayout {

    /**
     * Codes passed as the first argument of onMeasureEntered to tell the two inputs apart.
     */
    public static final int BREAST_MILK = 1;
    public static final int POWDER_MILK = 2;

    private ManualDataItem powderMilkItem,
            breastMilkItem;

    private MeasureEnteredListener measureListener;
    private FragmentManager fragmentManager;

    public interface MeasureEnteredListener {

        /**
         * From this view, the first argument is BREAST_MILK or POWDER_MILK and the second is the
         * entered quantity.
         */
        void onMeasureEntered(int leftOrRight, double duration);
    }

    public BottleFeedingView(Context context) {
        super(context);

        initViews();
    }

    public BottleFeedingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public BottleFeedingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BottleFeedingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews();
    }

    private void initViews() {
        // Inflating with this as root attaches the layout's children directly to this view.
        final View root = LinearLayout.inflate(getContext(), R.layout.babyscale_feeding_bottle_view, this);
        final ViewHolder vh = new ViewHolder(root);

        breastMilkItem = (ManualDataItem) vh.get(R.id.bottle_feeding_breast_milk);
        breastMilkItem.setVisibleInputValidation();
        breastMilkItem.getEditTextWithValidation().setDigits(3, 2);
        powderMilkItem = (ManualDataItem) vh.get(R.id.bottle_feeding_powder_milk);
        powderMilkItem.setVisibleInputValidation();
        powderMilkItem.getEditTextWithValidation().setDigits(3, 2);

        breastMilkItem.setCallback(new ManualDataItem.Listener() {
            @Override
            public void onItemClick() {

            }

            @Override
            public void onValueChanged(Double value) {
                // The listener is read at each change, so it may be set after construction; with
                // none set, changes are dropped.
                if (measureListener != null) {
                    measureListener.onMeasureEntered(BREAST_MILK, value);
                }
            }
        });

        powderMilkItem.setCallback(new ManualDataItem.Listener() {
            @Override
            public void onItemClick() {

            }

            @Override
            public void onValueChanged(Double value) {
                if (measureListener != null) {
                    measureListener.onMeasureEntered(POWDER_MILK, value);
                }
            }
        });

        // Both inputs start showing the localized "add" text until a value is entered or setData
        // fills them.
        final String hintAdd = getResources().getString(R.string.general_add);
        breastMilkItem.setValue(hintAdd);
        powderMilkItem.setValue(hintAdd);
    }

    public BottleFeedingView setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;

        return this;
    }

    public BottleFeedingView setMeasureEnteredListener(MeasureEnteredListener measureListener) {
        this.measureListener = measureListener;

        return this;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public MeasureEnteredListener getMeasureEnteredListener() {
        return measureListener;
    }

    /**
     * The argument must not be null, as it is dereferenced directly. Only positive quantities
     * overwrite a field; zero leaves the "add" text. Example: 120.0 is shown as "120.0".
     */
    public void setData(FeedingInfo feedingInfoData) {
        if (feedingInfoData.getPowderMilkQuantity() > 0) {
            powderMilkItem.setEdtValue(Double.toString(feedingInfoData.getPowderMilkQuantity()));
        }

        if (feedingInfoData.getBreastMilkQuantity() > 0) {
            breastMilkItem.setEdtValue(Double.toString(feedingInfoData.getBreastMilkQuantity()));
        }
    }
}
