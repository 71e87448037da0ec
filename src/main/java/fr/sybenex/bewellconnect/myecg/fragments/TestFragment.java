/*
 * Returns a plain View with a blue background, built from the container's context; no layout is
 * inflated and no state is kept.
 */
package fr.sybenex.bewellconnect.myecg.fragments;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TestFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = new View(container.getContext());
		view.setBackgroundColor(Color.BLUE);
		return view;
	}

}
