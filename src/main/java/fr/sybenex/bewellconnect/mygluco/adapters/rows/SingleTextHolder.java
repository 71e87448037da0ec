/*
 * Grey single-label cell whose bind stores the txt view, which setTextResource then fills.
 */
package fr.sybenex.bewellconnect.mygluco.adapters.rows;

import android.view.View;

import fr.sybenex.bewellconnect.R;

public class SingleTextHolder extends BaseRowHolder {
    public SingleTextHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getColorRes() {
        return R.color.grey_85;
    }

    @Override
    public void bind(View itemView, Object object) {
        super.bind(itemView, object);
        this.textView = itemView.findViewById(R.id.txt);
    }
}
