/*
 * Options of the oxygen history picker, each tied to the string resource used as its label.
 */
package fr.sybenex.bewellconnect.myoxy.fragments;

import fr.sybenex.bewellconnect.R;

public enum OxyPickerOption
{
	SPO2_AND_PULSE_LIST(R.string.oxy_history_picker_item1), SPO2_LEVEL_GRAPHIC(R.string.oxy_history_picker_item2), PULSE_LEVEL_GRAPHIC(
			R.string.oxy_history_picker_item3), SPO2_LEVEL_DISTRIBUTION(R.string.oxy_history_picker_item4);

	public final int resId;

	OxyPickerOption(int resId)
	{
		this.resId = resId;
	}
}
