/*
 * A horizontal row showing a percentage label followed by a progress bar that fills the remaining
 * width. init inflates both children, gives the bar its drawable and layout params, and adds them
 * in order. setProgress keeps the bar and the label in step.
 */
package fr.sybenex.bewellconnect.zbase.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;

public class HorizontalProgressBarWithText extends LinearLayout {

    private ProgressBar progressBar;
    private TextView progressText;

    public HorizontalProgressBarWithText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public HorizontalProgressBarWithText(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }


    protected void init() {
        // In the layout editor init returns early and both fields stay null, so setProgress cannot
        // be used there.
        if(isInEditMode()){
            return;
        }

        // Inflated without attaching, so each view gets LinearLayout layout params from its XML;
        // addView below attaches them, text first.
        this.progressText = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.profile_horizontal_progress_textview,this,false);
        this.progressBar = (ProgressBar) LayoutInflater.from(getContext()).inflate(R.layout.profile_horizontal_progressbar,this,false);


        Drawable drawable = getResources().getDrawable(R.drawable.bkg_horizontal_progress_bar);
        progressBar.setProgressDrawable(drawable);

        // The label starts from the bar's initial progress, e.g. "0%".
        this.progressText.setText(this.progressBar.getProgress()+ "%");

        // The cast relies on inflate having built params for this LinearLayout parent. Gravity
        // centres the bar beside the text, and a 4dp left margin separates the two.
        LayoutParams lp = (LayoutParams) this.progressBar.getLayoutParams();
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.leftMargin = DisplayUtils2.fromDpToPx(4);
        lp.width = LayoutParams.MATCH_PARENT;
        this.progressBar.setLayoutParams(lp);

        this.addView(this.progressText);
        this.addView(this.progressBar);

    }

    public void setProgress(int progress){
        this.progressBar.setProgress(progress);
        // The label shows the raw value with a percent sign, so it reads as a true percentage only
        // when the bar's max is 100.
        this.progressText.setText(progress+ "%");
    }


}
