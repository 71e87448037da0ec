/*
 * Grey header cell that sets its pre and post labels and keeps its top text view so
 * setTextResource can fill it later.
 */
package fr.sybenex.bewellconnect.mygluco.adapters.rows;

import android.view.View;
import android.widget.TextView;

import fr.sybenex.bewellconnect.R;

public class PrePostLabelsHolder extends BaseRowHolder {
    public PrePostLabelsHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getColorRes() {
        return R.color.grey_85;
    }

    @Override
    public void bind(View itemView, Object object) {
        // The background is painted on the view stored at construction, not on the view passed in.
        super.bind(this.itemView, object);

        // Kept in the inherited textView field so setTextResource targets the top label.
        this.textView = itemView.findViewById(R.id.txt_top);
        TextView labelLeft = itemView.findViewById(R.id.txt_left);
        TextView labelRight = itemView.findViewById(R.id.txt_right);

        labelLeft.setText(R.string.mygluco_pre_label);
        labelRight.setText(R.string.mygluco_post_label);
    }
}
