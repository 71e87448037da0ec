/*
 * Feeds a fixed-header table widget with a glucose logbook grid built from the cells array, the
 * per-row dates and the per-row note lists. Row -1 and column -1 are headers: the corner holder is
 * bound to the adapter itself, the top row labels the meal and time-of-day columns, and the left
 * column shows each row's date and note icons. getView inflates a view and picks its holder by
 * getItemViewType, while getHeight measures every view in a row once and caches the tallest.
 * setMode and toggleMode clear that cache and refresh the table; setModeSilently only stores the
 * value.
 */
package fr.sybenex.bewellconnect.mygluco.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.utils.Utils;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mygluco.adapters.rows.BaseRowHolder;
import fr.sybenex.bewellconnect.mygluco.adapters.rows.DateIconsHolder;
import fr.sybenex.bewellconnect.mygluco.adapters.rows.LogbookHolder;
import fr.sybenex.bewellconnect.mygluco.adapters.rows.LogbookSwitchHolder;
import fr.sybenex.bewellconnect.mygluco.adapters.rows.PrePostLabelsHolder;
import fr.sybenex.bewellconnect.mygluco.adapters.rows.SingleTextHolder;
import fr.sybenex.bewellconnect.mygluco.data.holders.logbook.LogbookItem;

import java.util.Date;
import java.util.List;
import java.util.TreeSet;

public class LogbookTableAdapter<T> extends BaseTableAdapter {

    public static final int MODE_SIMPLE = 0;
    public static final int MODE_DETAIL = 1;

    /**
     * View types returned by getItemViewType; TYPE_COUNT must equal the number of distinct values,
     * because getViewTypeCount reports it.
     */
    private static final int TYPE_FIRST_HEADER = 0;
    private static final int TYPE_HEADER_NOTES = 1;
    private static final int TYPE_HEADER = 2;
    private static final int TYPE_HEADER_LEFT = 3;
    private static final int TYPE_ROW_ITEM = 4;

    private static final int TYPE_COUNT = 5;

    /**
     * Sizes in dp, converted to pixels by Utils.convertDpToPixel in getWidth and getHeight.
     */
    private static final int HEADER_COLUMN_WIDTH = 50;
    private static final int BIG_COLUMN_WIDTH = 146;
    private static final int NORMAL_COLUMN_WIDTH = 90;
    private static final int NORMAL_ROW_HIGHT = 100;

    final List<Date> dates;
    /**
     * Indexed as cells[row][column]. Every row is read with the length of row 0.
     */
    final T[][] cells;
    /**
     * Maps a row index, including -1 for the header row, to its measured height in pixels.
     */
    final SparseIntArray heightCache;
    final LayoutInflater inflater;
    final SparseArray<List<String>> notes;
    private int mode = MODE_SIMPLE;

    public LogbookTableAdapter(Context context, T[][] cells, List<Date> dates, SparseArray<List<String>> notes,
                               View.OnClickListener onRemoveListener) {

        this.cells = cells;
        inflater = LayoutInflater.from(context);
        this.dates = dates;
        // The initial capacity covers the header row plus the rows of cells.
        heightCache = new SparseIntArray(cells.length + 1);
        this.notes = notes;
    }

    private <K extends BaseRowHolder> K createViewHolder(View v, int type) {

        switch (type) {

            case TYPE_FIRST_HEADER:
                return (K) new LogbookSwitchHolder(v);

            case TYPE_HEADER_NOTES:
                return (K) new SingleTextHolder(v);

            case TYPE_HEADER:
                return (K) new PrePostLabelsHolder(v);

            case TYPE_HEADER_LEFT:
                return (K) new DateIconsHolder(v);

            default:
                return (K) new LogbookHolder(v);
        }
    }

    public int getMode() {
        return mode;
    }

    /**
     * The cache must be cleared because the mode changes what LogbookHolder and DateIconsHolder
     * show, so heights measured under the old mode may no longer fit.
     */
    public void setMode(int mode) {
        this.mode = mode;
        heightCache.clear();
        notifyDataSetChanged();
    }

    public int getLayoutRes(int type) {

        switch (type) {

            case TYPE_FIRST_HEADER:
                return R.layout.gluco_logbook_first_header;

            case TYPE_HEADER_NOTES:
                return R.layout.gluco_logbook_header_notes;

            case TYPE_HEADER:
                return R.layout.gluco_logbook_header;

            case TYPE_HEADER_LEFT:
                return R.layout.gluco_logbook_left_header;

            default:
                return R.layout.gluco_logbook_row_item;
        }
    }

    public void toggleMode() {
        // Any value other than MODE_SIMPLE switches to MODE_SIMPLE; only MODE_SIMPLE switches to
        // MODE_DETAIL.
        mode = mode == MODE_SIMPLE ? MODE_DETAIL : MODE_SIMPLE;
        setMode(mode);
    }

    /**
     * Leaves heightCache and the views untouched, so the caller must trigger a refresh for the
     * change to show.
     */
    public void setModeSilently(int mode) {
        this.mode = mode;
    }

    @Override
    public int getColumnCount() {
        // One less than the length of row 0; e.g. a row length of 7 gives 6 columns, numbered 0 to
        // 5.
        return cells[0].length - 1;
    }

    @Override
    public int getHeight(int row) {

        // -1 from the cache means the row has not been measured yet, and it is also the starting
        // maximum for the loop below.
        int hight = heightCache.get(row, -1);
        if (hight != -1) return hight;

        // Covers the left header (column -1) and every column up to getColumnCount() - 1,
        // inflating a throwaway view for each and keeping the tallest.
        for (int column = -1; column < cells[0].length - 1; column++) {

            View v = getView(row, column, null, null);
            // measure(0, 0) passes UNSPECIFIED specs, so each view reports its natural size.
            v.measure(0, 0);
            int h = v.getMeasuredHeight();
            if (h > hight) {
                hight = h;
            }
        }
        // A floor of 70dp for the header row and 100dp for body rows; e.g. if the tallest header
        // view measures 60dp, the header row is still 70dp tall.
        int minHeight = (int) Utils.convertDpToPixel(row == -1 ? HEADER_COLUMN_WIDTH + 20 : NORMAL_ROW_HIGHT);
        if (minHeight > hight) {
            hight = minHeight;
        }
        heightCache.put(row, hight);
        return hight;
    }

    @Override
    public int getItemViewType(int row, int column) {

        // On the header row, columns 0 to 2 get TYPE_HEADER and 3 to 5 get TYPE_HEADER_NOTES; a
        // header column of 6 or more falls through to TYPE_ROW_ITEM.
        if (row == -1 && column == -1) {
            return TYPE_FIRST_HEADER;

        } else if (row == -1 && column >= 0 && column < 3) {
            return TYPE_HEADER;

        } else if (row == -1 && column > 2 && column < 6) {
            return TYPE_HEADER_NOTES;

        } else if (column == -1) {
            return TYPE_HEADER_LEFT;
        }
        return TYPE_ROW_ITEM;
    }

    @Override
    public int getRowCount() {
        // One less than cells.length, in the same way as getColumnCount.
        return cells.length - 1;
    }

    @Override
    public View getView(int row, int column, View convertView, ViewGroup parent) {

        int type = getItemViewType(row, column);
        // a new view is inflated on every call
        convertView = inflater.inflate(getLayoutRes(type), parent, false);
        // The holder made for this type is stored as the view's tag and read back on the next
        // line.
        convertView.setTag(createViewHolder(convertView, type));

        BaseRowHolder holder = (BaseRowHolder) convertView.getTag();
        // Only body cells bind their cell value, with the separator shown in columns 0 to 2; every
        // other holder is bound with null.
        if (holder instanceof LogbookHolder) {

            ((LogbookHolder) holder).setShowSeparator(column < 3);
            ((LogbookHolder) holder).setMode(mode);
            holder.bind(convertView, cells[row][column]);
        }
        else holder.bind(convertView, null);


        // The corner holder is bound a second time, now with the adapter itself, after the null
        // bind above.
        if (holder instanceof LogbookSwitchHolder) {
            holder.bind(convertView, this);
        }

        int headerTextRes = 0;

        // The column picks the header text for every view type, but the text is applied only to
        // top header holders; e.g. column 5 on the header row shows the notes label.
        switch (column) {

            case 0:
                headerTextRes = R.string.mygluco_breakfast;
                break;

            case 1:
                headerTextRes = R.string.mygluco_lunch;
                break;

            case 2:
                headerTextRes = R.string.mygluco_dinner;
                break;

            case 3:
                headerTextRes = R.string.mygluco_evening;
                break;

            case 4:
                headerTextRes = R.string.mygluco_night;
                break;

            case 5:
                headerTextRes = R.string.mygluco_notes;
                break;
        }

        if (headerTextRes != 0 && (holder instanceof PrePostLabelsHolder || holder instanceof SingleTextHolder)) {
            holder.setTextResource(headerTextRes);
        }

        // Left header cells take the row's date, the current mode and that row's notes, or null
        // when the row has no notes entry.
        if (holder instanceof DateIconsHolder) {

            ((DateIconsHolder) holder).setDate(dates.get(row));
            ((DateIconsHolder) holder).setDisplayFlag(mode);
            ((DateIconsHolder) holder).addIcons(convertView.getContext(), notes.get(row, null));
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getWidth(int column) {
        // 50dp for the left header, 146dp for columns 0 to 2, and 73dp for column 3 and above.
        return (int) Utils.convertDpToPixel(column == -1 ? HEADER_COLUMN_WIDTH : column > 2 ? 73.0F : BIG_COLUMN_WIDTH);
    }

    public static class LogbookItemSets {
        public TreeSet<LogbookItem> primary;
        public TreeSet<LogbookItem> secondary;
    }
}
