/*
 * Base for dashboard chart list rows: each item holds chart data, its module and a context, and
 * subclasses build the row view in getView and report their type name. Identity comes from the
 * module's loaderId through getId, and ChartItemComparator sorts items by the order given to
 * setOrder.
 */
package fr.sybenex.bewellconnect.dashboard.adapters.items;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;
import com.dralerio.view.util.FontManager;

import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.zbase.data.Identificable;

import java.util.Comparator;

public abstract class ChartItem implements Identificable
{
    // type
    protected static final int TENSIO_ITEM = 0;
    protected static final int TERMO_ITEM = 1;
    protected static final int SCALE_ITEM = 2;
    protected static final int OXY_ITEM = 3;
    protected static final int DEFAULT_ID = -1;

    protected ChartData data;
    protected boolean hasData;
    protected Context context;

    public final Module module;

    protected float scaleX;
    protected float scaleY;

    protected float centerX;
    protected float centerY;

    private int order;

    public ChartItem(ChartData data, Module module, Context context)
    {
        this.data = data;
        this.module = module;
        this.scaleX = 1f;
        this.scaleY = 1f;
        this.centerX = 0f;
        this.centerY = 0f;
        this.context=context;

        FontManager.getFontManager(context).getTypeface(0);

    }

    public abstract View getView(int position, View convertView, Context c);
    public abstract String getItemType();

    /**
     * Returns null instead of a string when no context was given, so callers that chain on the
     * result need a non-null context.
     */
    protected String getString(int resId)
    {
        return context != null ? context.getString(resId) : null;
    }

    protected Resources getResources()
    {
        return context != null ? context.getResources() : null;
    }

    public void setOrder(int order)
    {
        this.order = order;
    }

    /**
     * Items without a module all share the id -1, so the subclass equals methods treat every
     * module-less item of one class as equal.
     */
    @Override
    public int getId()
    {
        if (null == module) {
            return -1;
        }
        return module.loaderId;
    }

    /**
     * Sorts ascending by order: orders 2 and 5 compare as 2 - 5 = -3, which puts the first item
     * ahead.
     */
    public static class ChartItemComparator implements Comparator<ChartItem>
    {

        @Override
        public int compare(ChartItem item, ChartItem item2)
        {
            return item.order - item2.order;
        }
    }
}
