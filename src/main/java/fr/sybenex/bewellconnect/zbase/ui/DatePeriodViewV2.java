/*
 * Same date range control with a different layout. Tapping the from and to icons forwards the tap
 * to the matching text field, so it reaches the same throttled picker.
 */
package fr.sybenex.bewellconnect.zbase.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import fr.sybenex.bewellconnect.R;

public class DatePeriodViewV2 extends DatePeriodView {

    public DatePeriodViewV2(Context context) {
        super(context);
    }

    public DatePeriodViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DatePeriodViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override protected void setClickListeners() {
        super.setClickListeners();

        // The v2 layout must contain img_from and img_to. performClick runs the parent's throttled
        // listener, so icon and text taps share one throttle.
        findViewById(R.id.img_from).setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                findViewById(R.id.txt_from).performClick();
            }
        });

        findViewById(R.id.img_to).setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                findViewById(R.id.txt_to).performClick();
            }
        });
    }

    @Override protected int getLayoutId() {
        return R.layout.date_period_view_v2;
    }
}
