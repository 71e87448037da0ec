/*
 * Abstract base for table row holders that keeps the row's root view and an optional label, and
 * shares a 3 dp pixel padding plus the resolved white and gluco colours with subclasses. bind
 * paints the row_container background with whatever colour resource the subclass returns from
 * getColorRes, so each row type gets its own background.
 */
package fr.sybenex.bewellconnect.mygluco.adapters.rows;

import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.utils.Utils;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;

public abstract class BaseRowHolder {
    protected static final int PADDING = (int) Utils.convertDpToPixel(3);
    protected static final int WHITE = BWCApp.getAppContext().getResources().getColor(R.color.white);
    protected static final int GLUCO_COLOR = BWCApp.getAppContext().getResources().getColor(R.color.gluco);

    protected View itemView;
    protected TextView textView;

    public BaseRowHolder(View view) {
        itemView = view;
    }

    public abstract int getColorRes();

    /**
     * textView stays null until a subclass's bind assigns it, so bind must run before this is
     * called.
     */
    public void setTextResource(int res) {
        textView.setText(res);
    }

    public void bind(View view, Object item) {
        view.findViewById(R.id.row_container).setBackgroundColor(view.getResources().getColor(getColorRes()));
    }
}
