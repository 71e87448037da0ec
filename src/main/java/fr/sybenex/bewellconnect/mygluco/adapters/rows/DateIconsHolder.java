/*
 * Date header row holder on a light grey background that shows a two-line date and, when enabled,
 * a strip of white-tinted icons, one per additional-info key. bind must run before addIcons
 * because bind looks up and stores the icon container. setDisplayFlag has to be set before
 * addIcons, which reads it to decide whether to draw the icons at all.
 */
package fr.sybenex.bewellconnect.mygluco.adapters.rows;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mygluco.data.holders.DayAdditionalInfo;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DateIconsHolder extends BaseRowHolder {
    /**
     * Two-line pattern: the abbreviated weekday name, a newline, then the locale's day-and-month
     * pattern. The formatter is static, so every holder shares one instance.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("E\n"+ DateUtils2.getDayAndMonthLocaleDatePattern());

    private LinearLayout iconContainer;
    /**
     * Zero hides the icons. Any other value lets addIcons build them.
     */
    private int displayFlag; // it is used to decide if the icons are added or not

    public DateIconsHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getColorRes() {
        return R.color.grey_85;
    }

    public void addIcons(Context context, List<String> additionalInfos) {
        // The container is cleared before any early return, so a reused row never keeps the
        // previous date's icons, even when the flag is zero or the list is empty.
        iconContainer.removeAllViews();

        if (displayFlag == 0) {
            return;
        }

        if (context == null) {
            return;
        }

        if(ListUtils.isEmpty(additionalInfos)) {
            return;
        }

        for (String key : additionalInfos) {
            // Each key is looked up in the shared DayAdditionalInfo registry, and the drawable is
            // cast to StateListDrawable.
            StateListDrawable drawable = (StateListDrawable) DayAdditionalInfo.getInstance().getDrawableByKey(key);
            ImageView iconImageView = new ImageView(context);

            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = PADDING;
            params.rightMargin = PADDING;
            params.topMargin = PADDING;
            params.leftMargin = PADDING;
            params.gravity = Gravity.CENTER;

            iconImageView.setLayoutParams(params);
            iconImageView.setImageDrawable(drawable);
            // The tint is white so the icons show against the row background.
            iconImageView.setColorFilter(WHITE);

            iconContainer.addView(iconImageView);
        }
    }

    @Override
    public void bind(View itemView, Object dataHolder) {
        super.bind(itemView, dataHolder);
        // The container reference is refreshed on every bind because addIcons depends on it.
        iconContainer = itemView.findViewById(R.id.lay_container);
    }

    public void setDate(Date date) {
        // Nothing is written when either the date or the root view is null.
        if (date != null && itemView != null) {
            ((TextView) itemView.findViewById(R.id.txt_date)).setText(dateFormat.format(date));
        }
    }

    public void setDisplayFlag(int displayFlag) {
        this.displayFlag = displayFlag;
    }
}
