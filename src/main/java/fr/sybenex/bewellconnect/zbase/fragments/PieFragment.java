/*
 * Displays a three-share pie chart (normal, attention, danger) with percentage labels, fed by an
 * Otto event bus. Each time the fragment resumes it registers with the bus and posts a
 * PieRequestEvent for the current profile. It unregisters when paused. Replies arrive as
 * PieUpdateEvent in updateChartData, which picks the legend style for the module and checks the
 * data chain. It then hands the goal-completion array to setChartValues, which computes whole
 * percentages and fills the chart and both legends. The eventBus field is assigned in
 * onCreateFinished and must be non-null before onResume runs.
 */
package fr.sybenex.bewellconnect.zbase.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.otto.Subscribe;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.dashboard.data.holders.GoalCompletion;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.util2.ViewUtils;
import fr.sybenex.bewellconnect.zbase.charts.ChartGeneralSetup;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.Events;

import java.util.ArrayList;
import java.util.Locale;

public class PieFragment extends BaseEventBusFragment implements OnPageSelectedListener {
    public static final String TAG = PieFragment.class.getSimpleName();

    /**
     * Stays null until linkUI runs; setChartValues returns early while it is null.
     */
    private PieChart pieChart;
    /**
     * Alternative legend used for the TERMO module; setChartValues also hides it when there is no
     * data.
     */
    private View termoLegendView;

    @Override
    protected int getLayoutId() {
        return R.layout.distribution_graphic_fragment;
    }

    @Override
    protected void linkUI() {
        super.linkUI();

        pieChart = (PieChart) views.get(R.id.pieChart);
        termoLegendView = views.get(R.id.view_termo_pie_legend);
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();

        // onPause and onResume both use this bus, so it must be set before the fragment first
        // resumes.
        eventBus = BusProvider.getBus();

        // Relies on the text views and pieChart looked up in linkUI.
        setupChartStyle();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume, so events are received only while the fragment
        // is resumed.
        eventBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        eventBus.register(this);
        // Posting after register means a reply delivered synchronously during this post still
        // reaches updateChartData.
        eventBus.post(new Events.PieRequestEvent(Dao.profile().getCurrentProfile().getId()));
    }


    @Override
    public void onPageSelected(int position) {

    }

    /**
     * Exactly one of the two legends is visible: the pie's own three-line legend, or the
     * thermometer legend.
     */
    private void setLegendVisible(boolean visible) {
        if (visible) {
            views.get(R.id.container_pie_chart_legend).setVisibility(View.VISIBLE);
            termoLegendView.setVisibility(View.GONE);
        } else {
            views.get(R.id.container_pie_chart_legend).setVisibility(View.GONE);
            termoLegendView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Otto calls this for each PieUpdateEvent posted while the fragment is registered.
     */
    @Subscribe
    public void updateChartData(Events.PieUpdateEvent<DashboardResponseItem> event) {
        Logs.e(TAG, "updateChartData");
        // Only TENSIO sets and shows the title; nothing here hides it for other modules.
        if (event.module != null && event.module == Module.TENSIO) {
            views.getTextView(R.id.txt_chart_title).setVisibility(View.VISIBLE);
            views.getTextView(R.id.txt_chart_title).setText(getString(R.string.tensio_piechart_title));
        }
        // TERMO shows the thermometer legend; every other module, including a null one, shows the
        // pie legend.
        if (event.module != null && event.module == Module.TERMO) {
            setLegendVisible(false);
        } else {
            setLegendVisible(true);
        }

        // A missing link anywhere in data, goal completion or array ends in setChartValues(null),
        // which shows the no-data text.
        if (event.data == null) {
            setChartValues(null);
            return;
        }

        GoalCompletion goalCompletion = event.data.getGoalCompletion();

        if (goalCompletion == null) {
            setChartValues(null);
            return;
        }

        float[] values = goalCompletion.getArray();

        if (values == null) {
            setChartValues(null);
            return;
        }

        setChartValues(values);
    }

    /**
     * Reads only the first three values, in the order normal, attention, danger; extra values are
     * ignored.
     */
    public void setChartValues(float[] values) {
        if (pieChart == null) {
            return;
        }
        // With no array, or fewer than three values, all three labels, the chart and the
        // thermometer legend are hidden and only the no-data text is shown.
        if (values == null || values.length < 3) {
            ViewUtils.changeVisibility(View.GONE, views.getTextView(R.id.txt_1), views.getTextView(R.id.txt_2), views.getTextView(R.id.txt_3), pieChart, termoLegendView);
            views.get(R.id.txt_no_data).setVisibility(View.VISIBLE);
            return;
        }

        // The thermometer legend's visibility is left as setLegendVisible set it; only the chart
        // and the no-data text change here.
        pieChart.setVisibility(View.VISIBLE);
        views.get(R.id.txt_no_data).setVisibility(View.GONE);

        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();

        // The trailing space separates label and number, giving for example "NORMAL 50%"; the
        // chart labels keep the space too.
        String normal = getString(R.string.general_normal) + " ";
        String attention = getString(R.string.general_attention) + " ";
        String danger = getString(R.string.general_danger) + " ";
        labels.add(normal);
        labels.add(attention);
        labels.add(danger);

        // The x indices 0 to 2 tie each entry to the label and the colour at the same position.
        entries.add(new Entry(values[0], 0));
        entries.add(new Entry(values[1], 1));
        entries.add(new Entry(values[2], 2));

        // The int cast truncates each share. If all three values are zero, 0/0 gives NaN and (int)
        // NaN is 0, so every share shows 0% and the adjustment below finds no non-zero share.
        float sum = values[0] + values[1] + values[2];
        int prc1 = (int) (values[0] / sum * 100);
        int prc2 = (int) (values[1] / sum * 100);
        int prc3 = (int) (values[2] / sum * 100);

        // the rounding remainder goes to the first non-zero share so the total stays 100%
        int sum2 = prc1 + prc2 + prc3;
        // Example: values 1, 1, 1 give 33 each and a total of 99, so dif is 1 and prc1 becomes 34.
        if (sum2 != 100) {
            int dif = 100 - sum2;
            if (prc1 != 0) {
                prc1 += dif;
            } else if (prc2 != 0) {
                prc2 += dif;
            } else if (prc3 != 0) {
                prc3 += dif;
            }
        }

        // Re-shows labels that an earlier no-data call may have hidden.
        ViewUtils.changeVisibility(View.VISIBLE, views.getTextView(R.id.txt_1), views.getTextView(R.id.txt_2), views.getTextView(R.id.txt_3));

        // Upper-casing uses the device's default locale.
        views.getTextView(R.id.txt_1).setText(normal.toUpperCase(Locale.getDefault()) + prc1 + "%");
        views.getTextView(R.id.txt_2).setText(attention.toUpperCase(Locale.getDefault()) + prc2 + "%");
        views.getTextView(R.id.txt_3).setText(danger.toUpperCase(Locale.getDefault()) + prc3 + "%");

        ((TextView) termoLegendView.findViewById(R.id.txt_normal_value)).setText(Integer.toString(prc1) + "%");
        ((TextView) termoLegendView.findViewById(R.id.txt_attention_value)).setText(Integer.toString(prc2) + "%");
        ((TextView) termoLegendView.findViewById(R.id.txt_danger_value)).setText(Integer.toString(prc3) + "%");


        PieDataSet dataSet = new PieDataSet(entries, getString(R.string.bpm_values));

        // Resource ids are passed with a context so the library resolves them to colours. The
        // order must match setupChartStyle so each label's colour matches its slice.
        dataSet.setColors(new int[]{R.color.indicator_green, R.color.yellow, R.color.red}, getActivity().getApplicationContext());
        dataSet.setSliceSpace(0);
        // Slice values are not drawn; the percentages appear only in the text views.
        dataSet.setDrawValues(false);

        PieData pieData = new PieData(labels, dataSet);

        pieChart.setData(pieData);
        // A 1500 ms vertical animation; invalidate forces the chart to redraw with the new data.
        pieChart.animateY(1500);
        pieChart.invalidate();

    }

    /**
     * Gives the three text labels the same green, yellow and red as the slices.
     * ContextCompat.getColor needs the fragment to be attached to an activity.
     */
    public void setupChartStyle() {
        int[] colorCodes = new int[]{R.color.indicator_green, R.color.yellow, R.color.red};

        //set textviews colors
        views.getTextView(R.id.txt_1).setTextColor(ContextCompat.getColor(getActivity(), colorCodes[0]));
        views.getTextView(R.id.txt_2).setTextColor(ContextCompat.getColor(getActivity(), colorCodes[1]));
        views.getTextView(R.id.txt_3).setTextColor(ContextCompat.getColor(getActivity(), colorCodes[2]));

        ChartGeneralSetup.customizePieChart(pieChart);
    }
}
