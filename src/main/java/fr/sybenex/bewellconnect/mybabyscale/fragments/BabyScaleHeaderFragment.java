/*
 * Fills a recycler view with food advice grouped into five age bands, each listing the food groups
 * to give by then. Sticky headers come from a StickyHeaderDecoration built on the same adapter. As
 * a RecyclerView.OnItemTouchListener it intercepts touches that land outside every child.
 */
package fr.sybenex.bewellconnect.mybabyscale.fragments;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.babyscale.adapter.FoodAdviceAdapter;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.FoodAdvice;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.FoodAdviceEnum;

import java.util.ArrayList;
import java.util.Arrays;

import static fr.sybenex.bewellconnect.mybabyscale.data.holders.FoodAdviceEnum.BREASTMILK;
import static fr.sybenex.bewellconnect.mybabyscale.data.holders.FoodAdviceEnum.DAIRY;
import static fr.sybenex.bewellconnect.mybabyscale.data.holders.FoodAdviceEnum.FRUITS;
import static fr.sybenex.bewellconnect.mybabyscale.data.holders.FoodAdviceEnum.GRAINS;
import static fr.sybenex.bewellconnect.mybabyscale.data.holders.FoodAdviceEnum.MEAT;
import static fr.sybenex.bewellconnect.mybabyscale.data.holders.FoodAdviceEnum.VEGETABLES;

public class BabyScaleHeaderFragment extends BaseDecorationFragment implements RecyclerView.OnItemTouchListener{

    public static final String TAG = "BabyScaleHeaderFragment";
    private Resources resources;
    private StickyHeaderDecoration itemDecoration;

    @Override
    protected void onRecyclerViewReady(RecyclerView recyclerView) {
        resources = getResources();

        // Bands are added in display order, and each one keeps the previous groups: the third band
        // adds MEAT to the second band's four, and the last two bands hold the same six groups.
        ArrayList<FoodAdvice> foodAdvices = new ArrayList<>();
        String months;
        ArrayList<FoodAdviceEnum> advice;

        months = resources.getString(R.string.babyscale_months_1_3);
        // Copying into a new ArrayList gives each FoodAdvice its own modifiable list instead of
        // the fixed-size Arrays.asList view.
        advice = new ArrayList<>(Arrays.asList(BREASTMILK));
        foodAdvices.add(new FoodAdvice(months, advice));

        months = resources.getString(R.string.babyscale_months_4_6);
        advice = new ArrayList<>(Arrays.asList(BREASTMILK, FRUITS, VEGETABLES, GRAINS));
        foodAdvices.add(new FoodAdvice(months, advice));

        months = resources.getString(R.string.babyscale_months_6_8);
        advice = new ArrayList<>(Arrays.asList(BREASTMILK, FRUITS, VEGETABLES, GRAINS, MEAT));
        foodAdvices.add(new FoodAdvice(months, advice));

        months = resources.getString(R.string.babyscale_months_8_10);
        advice = new ArrayList<>(Arrays.asList(BREASTMILK, FRUITS, VEGETABLES, GRAINS, MEAT, DAIRY));
        foodAdvices.add(new FoodAdvice(months, advice));

        months = resources.getString(R.string.babyscale_months_10_12);
        advice = new ArrayList<>(Arrays.asList(BREASTMILK, FRUITS, VEGETABLES, GRAINS, MEAT, DAIRY));
        foodAdvices.add(new FoodAdvice(months, advice));


        FoodAdviceAdapter adapter = new FoodAdviceAdapter(getActivity(), foodAdvices);
        // The decoration reads header data from the same adapter instance set on the recycler
        // view, so both stay in step.
        itemDecoration = new StickyHeaderDecoration(adapter);
        recyclerView.setAdapter(adapter);

        adapter.setListener(new FoodAdviceAdapter.OnAdviceClickListener() {
            @Override
            public void onAdviceSelected(FoodAdvice foodAdvice) {
            }
        });


        // Inserted at index 1 of the decoration list, so it draws after the decoration at index 0;
        // the list must already hold at least one decoration, or the insert throws.
        recyclerView.addItemDecoration(itemDecoration, 1);

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        // A touch over empty space returns true, which routes the gesture to onTouchEvent; touches
        // on a row return false and reach the row normally.
        View childViewUnder = rv.findChildViewUnder(e.getX(), e.getY());
        if (childViewUnder != null) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
    }

}
