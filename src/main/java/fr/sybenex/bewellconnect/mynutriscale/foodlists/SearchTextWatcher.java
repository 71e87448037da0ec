/*
 * TextWatcher base whose subclasses react only in onTextChanged. Its enabled flag starts false,
 * and the activity uses it to mute searches during its own text edits or while the bar is hidden.
 */
package fr.sybenex.bewellconnect.mynutriscale.foodlists;

import android.text.Editable;
import android.text.TextWatcher;

abstract class SearchTextWatcher implements TextWatcher {

	private boolean enabled;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		//nothing
	}

	@Override
	public void afterTextChanged(Editable s) {
		//nothing
	}
}
