/*
 * Header cell on a gluco-coloured background with a button that switches the logbook adapter
 * between simple and detail mode. bind expects the adapter itself as the item, and the button's
 * icon always shows the mode the next tap will switch to.
 */
package fr.sybenex.bewellconnect.mygluco.adapters.rows;

import android.view.View;
import android.widget.ImageButton;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mygluco.adapters.LogbookTableAdapter;

public class LogbookSwitchHolder extends BaseRowHolder {
    public LogbookSwitchHolder(View itemView) {
        super(itemView);
    }

    private void updateSwitchIcon(int mode, ImageButton switchImageButton) {
        // In detail mode the icon is the normal-view one, and in any other mode it is the
        // detailed-view one.
        switchImageButton.setImageResource(mode == LogbookTableAdapter.MODE_DETAIL ? R.drawable.log_book_normal : R.drawable.log_book_detailed);
    }

    @Override
    public int getColorRes() {
        return R.color.gluco;
    }

    @Override
    public void bind(View itemView, Object item) {
        super.bind(itemView, item);
        final ImageButton switchImageButton = itemView.findViewById(R.id.imgb_switch);

        if (item instanceof LogbookTableAdapter) {
            updateSwitchIcon(((LogbookTableAdapter) item).getMode(), switchImageButton);
        }
        // The listener is replaced on every bind and captures this item. Non-adapter items get a
        // listener that does nothing.
        switchImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item instanceof LogbookTableAdapter) {
                    ((LogbookTableAdapter) item).toggleMode();
                    updateSwitchIcon(((LogbookTableAdapter) item).getMode(), switchImageButton);
                }
            }
        });
    }
}
