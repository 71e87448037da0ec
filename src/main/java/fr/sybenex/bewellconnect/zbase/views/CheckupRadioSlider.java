/*
 * Builds a horizontal row of radio circles joined by a line, with a number label under each
 * circle, and reports the value under the checked circle. The constructors build nothing:
 * setSliderValues stores the array and then calls buildSlider, which creates the group, the labels
 * and the listeners and checks the first circle. Inside the group, circles sit at even child
 * indexes and spacer views at odd ones, which is why the listener and getCheckedIndex both halve
 * the child index.
 */
package fr.sybenex.bewellconnect.zbase.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.sybenex.bewellconnect.R;

public class CheckupRadioSlider extends LinearLayout {

    private RadioGroup radioGroup;
    private int[] sliderValues;
    private LinearLayout valueLabels;

    public CheckupRadioSlider(Context context) {
        super(context);
    }

    public CheckupRadioSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void buildSlider() {
        setOrientation(LinearLayout.VERTICAL);

        radioGroup = new RadioGroup(getContext());

        radioGroup.setOrientation(RadioGroup.HORIZONTAL);
        radioGroup.setBackgroundResource(R.drawable.bkg_checkup_line);

        valueLabels = new LinearLayout(getContext());
        valueLabels.setOrientation(LinearLayout.HORIZONTAL);
        valueLabels.setGravity(Gravity.CENTER);
        // One weight unit per label, so each label gets an equal share of the width.
        valueLabels.setWeightSum(sliderValues.length);

        for (int i=0; i<sliderValues.length; i++) {

            // A D D    L I N E    S E G M E N T
            RadioButton rb = new RadioButton(getContext());
            RadioGroup.LayoutParams lineParams = new RadioGroup.LayoutParams(0, 0, 1);
            // No spacer goes before the first circle, so the children run circle, spacer, circle
            // and so on. The zero-size spacers with weight 1 share the free width, spreading the
            // circles evenly along the line.
            if (i != 0){
                radioGroup.addView(new View(getContext()), lineParams);
            }

            // A D D    R A D I O    C I R C L E
            rb.setButtonDrawable(R.drawable.bkg_checkup_radio_slider);

            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            radioGroup.addView(rb, params);

            // A D D    V A L U E S    U N D E R N E A T H
            TextView valueLabel = new TextView(getContext());
            valueLabel.setGravity(Gravity.CENTER);
            valueLabel.setTypeface(null, Typeface.BOLD);

            LinearLayout.LayoutParams valueParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT,1);

            String labelPrefix = "";
            // For values {5, 10, 15} the labels read <5, 10 and +15. With a single value only the
            // < prefix appears, because the i == 0 branch is tested first.
            if (i == 0){
                labelPrefix = "<";
            } else {
                if (i == sliderValues.length-1){
                    labelPrefix = "+";
                }
            }
            valueLabel.setText(labelPrefix + Integer.toString(sliderValues[i]));
            valueLabels.addView(valueLabel, valueParams);
        }

        //Show slider in the center
        LinearLayout.LayoutParams mainParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout sliderContainer = new LinearLayout(getContext());
        sliderContainer.setOrientation(LinearLayout.HORIZONTAL);
        sliderContainer.setGravity(Gravity.CENTER);
        // The weight sum is the value count plus one: half a unit of empty space on each side,
        // with the group taking the remaining value-count units, so the row of circles is centred.
        sliderContainer.setWeightSum(sliderValues.length + 1);

        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, 0, 0.5f);
        sliderContainer.addView(new View(getContext()), half);

        LinearLayout.LayoutParams rgParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, sliderValues.length);
        sliderContainer.addView(radioGroup, rgParams);

        LinearLayout.LayoutParams otherHalf = new LinearLayout.LayoutParams(0, 0, 0.5f);
        sliderContainer.addView(new View(getContext()), otherHalf);

        addView(sliderContainer, mainParams);
        addView(valueLabels, mainParams);

        // The listener is set before the first circle is checked at the end of this method, so
        // that first check already colours label 0.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View checkedRb = radioGroup.findViewById(checkedId);
                int index = radioGroup.indexOfChild(checkedRb);
                // A circle at child index 2k stands for value k. For example, the third circle is
                // child 4 and maps to label 2.
                index = index / 2;
                for (int i=0; i<valueLabels.getChildCount(); i++){
                    // Only the label under the checked circle turns blue, and every other label is
                    // reset to black on each change.
                    int foregroundId = (i == index ? (R.color.checkup_blue) : R.color.black);
                    ((TextView)valueLabels.getChildAt(i)).setTextColor(ContextCompat.getColor(getContext(), foregroundId));
                }
            }
        });

        // makes the group clickable without any click action
        radioGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ((RadioButton)radioGroup.getChildAt(0)).setChecked(true);
    }

    /**
     * Returns the value under the checked circle, not its position. For values {5, 10, 15} with
     * the middle circle checked, child index 2 halves to 1 and 10 is returned.
     */
    public int getCheckedIndex() {
        int rbId = radioGroup.getCheckedRadioButtonId();
        View rb = radioGroup.findViewById(rbId);
        int indexOfRb = radioGroup.indexOfChild(rb);
        indexOfRb = indexOfRb / 2;
        return sliderValues[indexOfRb];
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The array is kept by reference and must hold at least one value, since buildSlider checks
     * circle 0.
     */
    public void setSliderValues(int[] values) {
        sliderValues = values;
        buildSlider();
    }
}
