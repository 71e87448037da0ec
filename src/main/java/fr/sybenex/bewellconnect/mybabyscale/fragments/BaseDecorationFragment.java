/*
 * Abstract fragment that inflates a layout containing a RecyclerView. Once the activity exists, it
 * gives the list a vertical linear layout, white dividers and fixed size, then hands it to the
 * subclass through onRecyclerViewReady. onCreateView must run first, because it stores the view
 * that this setup uses.
 */
package fr.sybenex.bewellconnect.mybabyscale.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.barrenechea.widget.recyclerview.decoration.DividerDecoration;

import fr.sybenex.bewellconnect.R;

public abstract class BaseDecorationFragment extends Fragment {

    private RecyclerView recyclerView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DividerDecoration.Builder builder = new DividerDecoration.Builder(getActivity());
        builder.setColorResource(R.color.white);
        DividerDecoration decoration = builder.build();

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(decoration);

        // The subclass receives the list after its layout manager and dividers are set, so it only
        // needs to attach an adapter.
        onRecyclerViewReady(recyclerView);
    }

    protected abstract void onRecyclerViewReady(RecyclerView view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.babyscale_food_advice_fragment_recycler, container, false);
        // Stored here for onActivityCreated, which the framework calls after onCreateView.
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        return view;
    }
}
