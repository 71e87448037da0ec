/*
 * Supplies ViewPager pages from a list by inflating one layout per page, adding it to the
 * container and binding it through the subclass's onBindViewHolder. The page view itself is the
 * key returned to the pager, so isViewFromObject compares by identity and destroyItem removes that
 * same view.
 */
package com.dralerio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.dralerio.view.util.ViewHolder;

import java.util.List;

/**
 * Base Adapter for ViewPager
 */
public abstract class BaseViewPagerAdapter<T> extends PagerAdapter implements
    ViewHolderBinder<T> {

    private int cellResId;

    private LayoutInflater inflater;

    private List<T> items;

    /**
     * 초기화
     */
    public BaseViewPagerAdapter(Context context, List<T> items, int cellResId) {
        super();

        this.items = items;
        this.cellResId = cellResId;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove the view from parent
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Create view
        View viewCell = inflater.inflate(cellResId, container, false);
        // Add the view to parent
        container.addView(viewCell);
        // Pages are not recycled here, so each instantiation builds a fresh ViewHolder around the
        // new view.
        onBindViewHolder(new ViewHolder(viewCell), items.get(position),
            position);

        return viewCell;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
