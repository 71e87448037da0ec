/*
 * Caches the child views of one root by id. get looks in a SparseArray first and calls
 * root.findViewById only on a miss, storing whatever it finds. The typed getters all delegate to
 * get and let Java infer the type from their return type, while get(id, type) adds a checked cast.
 * A cached view keeps being returned for its id even if it later leaves the root's hierarchy, so
 * the cache holds only while the layout under root stays fixed.
 */
package com.dralerio.view.util;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

/**
 * Looks views up by id under one root and keeps each found view, so a view is searched once.
 * The typed getters cast, so a view of another type throws ClassCastException.
 */
public class ViewHolder {

    /**
     * Every lookup searches below this view, and findViewById also matches the root itself when
     * its own id is asked for.
     */
    public final View root;

    private final SparseArray<View> views = new SparseArray<View>();

    public ViewHolder(View root) {
        this.root = root;
    }

    /**
     * The view with this id under root, as the type the caller expects, or null; a missing view is
     * searched again next time.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T get(int id) {
        View view = views.get(id);
        if (view == null) {
            view = root.findViewById(id);
            views.put(id, view);
        }
        // The cast is unchecked and erased, so a wrong type throws ClassCastException at the
        // caller's assignment, not inside this method.
        return (T) view;
    }

    public <T extends View> T get(int id, Class<T> type) {
        // Class.cast checks inside this method and lets null through, so a missing view still
        // gives null rather than an exception.
        return type.cast(get(id));
    }

    /**
     * T is fixed by this return type, so an id that holds, say, an ImageView fails right here when
     * it is returned as a Button.
     */
    public Button getButton(int id) {
        return get(id);
    }

    public CheckBox getCheckBox(int id) {
        return get(id);
    }

    public CheckedTextView getCheckedTextView(int id) {
        return get(id);
    }

    public CompoundButton getCompoundButton(int id) {
        return get(id);
    }

    public EditText getEditText(int id) {
        return get(id);
    }

    public FrameLayout getFrameLayout(int id) {
        return get(id);
    }

    public GridView getGridView(int id) {
        return get(id);
    }

    public ImageButton getImageButton(int id) {
        return get(id);
    }

    public ImageView getImageView(int id) {
        return get(id);
    }

    public LinearLayout getLinearLayout(int id) {
        return get(id);
    }

    public ListView getListView(int id) {
        return get(id);
    }

    public ProgressBar getProgressBar(int id) {
        return get(id);
    }

    public RadioButton getRadioButton(int id) {
        return get(id);
    }

    public RadioGroup getRadioGroup(int id) {
        return get(id);
    }

    public RecyclerView getRecyclerView(int id) {
        return get(id);
    }

    public RelativeLayout getRelativeLayout(int id) {
        return get(id);
    }

    public ScrollView getScrollView(int id) {
        return get(id);
    }

    public Spinner getSpinner(int id) {
        return get(id);
    }

    public TextView getTextView(int id) {
        return get(id);
    }

    public ToggleButton getToggleButton(int id) {
        return get(id);
    }

    /**
     * Any container matches here, including layouts that also have their own getters.
     */
    public ViewGroup getViewGroup(int id) {
        return get(id);
    }

    public ViewPager getViewPager(int id) {
        return get(id);
    }

    public WebView getWebView(int id) {
        return get(id);
    }
}
