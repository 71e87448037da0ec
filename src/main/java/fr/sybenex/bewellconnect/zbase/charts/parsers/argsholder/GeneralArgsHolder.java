/*
 * Generic chart argument holder whose data fields are typed by a List subtype T. It also carries a
 * dashboard response item, a date switcher reference, a module and an Android context. Equality
 * and hashing cover the data lists, the response item, the reference and the context, but not the
 * module or the inherited chart type.
 */
package fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder;

import android.content.Context;

import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.zbase.charts.parsers.ParserAnnotations;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherReference;

import java.util.List;

public class GeneralArgsHolder<T extends List<?>> extends ArgsHolder {
    private T dataList;
    private T dataAggregation;
    private DashboardResponseItem dashboardResponseItem;

    private DateSwitcherReference reference;
    private Module module;
    private Context context;

    public GeneralArgsHolder(@ParserAnnotations.ChartType int type) {
        super(type);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setModule(Module module) {
        this.module = module;
    }

    public void setReference(DateSwitcherReference reference) {
        this.reference = reference;
    }

    public void setDataList(T dataList) {
        this.dataList = dataList;
    }

    public Context getContext() {
        return context;
    }

    public T getDataList() {
        return dataList;
    }

    public Module getModule() {
        return module;
    }

    public DateSwitcherReference getReference() {
        return reference;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison, so a subclass instance is never equal to a plain
        // GeneralArgsHolder.
        if (o == null || getClass() != o.getClass()) return false;

        GeneralArgsHolder<?> that = (GeneralArgsHolder<?>) o;

        if (dataList != null ? !dataList.equals(that.dataList) : that.dataList != null) return false;
        if (dataAggregation != null ? !dataAggregation.equals(that.dataAggregation) : that.dataAggregation != null)
            return false;
        if (dashboardResponseItem != null ? !dashboardResponseItem.equals(that.dashboardResponseItem) : that.dashboardResponseItem != null)
            return false;
        // The reference is compared by identity, not by equals, so two distinct but equal
        // reference objects make the holders unequal.
        if (reference != that.reference) return false;
        return context != null ? context.equals(that.context) : that.context == null;

    }

    @Override
    public int hashCode() {
        int result = dataList != null ? dataList.hashCode() : 0;
        result = 31 * result + (dataAggregation != null ? dataAggregation.hashCode() : 0);
        result = 31 * result + (dashboardResponseItem != null ? dashboardResponseItem.hashCode() : 0);
        result = 31 * result + (reference != null ? reference.hashCode() : 0);
        result = 31 * result + (context != null ? context.hashCode() : 0);
        return result;
    }
}
