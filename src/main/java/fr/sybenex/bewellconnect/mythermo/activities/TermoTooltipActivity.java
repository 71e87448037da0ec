/*
 * Shows the tooltip layout; bindViewHolder looks up the container and the Tooltips view and does
 * nothing further with them.
 */
package fr.sybenex.bewellconnect.mythermo.activities;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mythermo.views.Tooltips;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;

public class TermoTooltipActivity extends BaseActivity {

  @Override
  protected int getLayoutId() {
    return R.layout.termo_tooltip_activity;
  }

  @Override
  protected void bindViewHolder() {
    super.bindViewHolder();

    viewHolder.getLinearLayout(R.id.container);
    Tooltips tooltips = (Tooltips) viewHolder.get(R.id.tooltip);
  }
}
