/*
 * Pie-chart tab of the oxygen history that shows what share of readings falls in the normal,
 * attention and danger bands. When the tab becomes visible it asks its parent MyOxyHistoryFragment
 * to load graph data. loadHistory shows progress and hands the query to DistributionPresenterImpl,
 * which answers through showDistribution or showError. linkUI must bind the chart, legend and
 * no-data text before any result arrives, and onCreateFinished creates the presenter that onPause
 * cancels.
 */
package fr.sybenex.bewellconnect.myoxy.distributiongraphic;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.data.holders.GoalCompletion;
import fr.sybenex.bewellconnect.myoxy.fragments.MyOxyHistoryFragment;
import fr.sybenex.bewellconnect.myoxy.historylist.AbsMyOxyHistoryFragment;
import fr.sybenex.bewellconnect.zbase.charts.ChartGeneralSetup;

import java.util.ArrayList;
import java.util.Date;

public class MyOxyDistributionGraphicFragment extends AbsMyOxyHistoryFragment implements DistributionView {

    public static final String TAG = MyOxyDistributionGraphicFragment.class.getSimpleName();

    private DistributionPresenter presenter;

    private PieChart pieChart;

    private View legendView;

    private TextView noDataText;

    /**
     * Needs at least three entries from goalCompletion.getArray(), read in the order normal,
     * attention, danger.
     */
    private void drawChart(final GoalCompletion goalCompletion) {

        // Returns without drawing when the chart is not bound yet.
        if(pieChart == null) {

            return;
        }
        float[] goalCompletionArray = goalCompletion.getArray();
        // All three shares at zero means there are no readings, so the empty state is shown
        // instead of a blank chart.
        if (goalCompletionArray[0] == 0 && goalCompletionArray[1] == 0 && goalCompletionArray[2] == 0) {
            showNoData();
            return;
        }
        pieChart.setVisibility(View.VISIBLE);
        legendView.setVisibility(View.VISIBLE);
        views.get(R.id.txt_no_data).setVisibility(View.GONE);
        ArrayList<Entry> yValues = new ArrayList<>();
        ArrayList<String> xValues = new ArrayList<>();
        String normal = getString(R.string.general_normal) + " ";
        String attention = getString(R.string.general_attention) + " ";
        String danger = getString(R.string.general_danger) + " ";
        xValues.add(normal);
        xValues.add(attention);
        xValues.add(danger);
        // The second argument of each entry is its x index, which pairs it with the label at the
        // same position in xValues.
        yValues.add(new Entry(goalCompletionArray[0], 0));
        yValues.add(new Entry(goalCompletionArray[1], 1));
        yValues.add(new Entry(goalCompletionArray[2], 2));
        // The legend shows each share rounded to a whole percent, so 66.6 becomes "67%".
        int normalI = Math.round(goalCompletionArray[0]);
        int attentionI = Math.round(goalCompletionArray[1]);
        int dangerI = Math.round(goalCompletionArray[2]);
        ((TextView) legendView.findViewById(R.id.txt_normal_value)).setText(Integer.toString(normalI) + "%");
        ((TextView) legendView.findViewById(R.id.txt_attention_value)).setText(Integer.toString(attentionI) + "%");
        ((TextView) legendView.findViewById(R.id.txt_danger_value)).setText(Integer.toString(dangerI) + "%");
        PieDataSet pieDataSet = new PieDataSet(yValues, getString(R.string.bpm_values));
        // The colours are resource ids resolved through the application context, in the same
        // green, orange, red order as the entries.
        pieDataSet.setColors(new int[]{
                R.color.measurement_result_green,
                R.color.measurement_result_orange,
                R.color.measurement_result_red}, getActivity().getApplicationContext());
        pieDataSet.setSliceSpace(0);
        // Slice values are not drawn on the chart because the legend already shows them.
        pieDataSet.setDrawValues(false);
        PieData pieData2 = new PieData(xValues, pieDataSet);
        pieChart.setData(pieData2);
        // The animation lasts 1500 ms, and invalidate forces a redraw with the new data.
        pieChart.animateY(1500);
        pieChart.invalidate();
    }

    private void showNoData(){
        noDataText.setVisibility(View.VISIBLE);
        pieChart.setVisibility(View.GONE);
        legendView.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {

        return R.layout.oxy_distribution_graphic_fragment;
    }

    @Override
    protected void linkUI() {

        super.linkUI();
        pieChart = (PieChart) views.get(R.id.pieChart);
        legendView = views.get(R.id.view_pie_legend);
        noDataText = views.getTextView(R.id.txt_no_data);
    }

    @Override
    protected void onCreateFinished() {

        super.onCreateFinished();
        this.presenter = new DistributionPresenterImpl(this);
        ChartGeneralSetup.customizePieChart(pieChart);
    }

    @Override
    public void onPause() {

        super.onPause();
        presenter.cancel();
    }

    /**
     * callId is not used; only the profile, dates and paging reach the presenter.
     */
    @Override
    public void loadHistory(final int callId, final String profileId,
                            final Date startDate, final Date endDate, final int page, final int pageSize) {

        showProgress();
        presenter.load(profileId, startDate, endDate, page, pageSize);
    }

    @Override
    public void showError() {

        hideProgress();
        Toast.makeText(getActivity(), R.string.general_error_occurred, Toast.LENGTH_SHORT).show();
        // After the error toast, the empty state replaces any chart drawn earlier.
        showNoData();
    }

    @Override
    public void showDistribution(final GoalCompletion goalCompletion) {

        hideProgress();
        drawChart(goalCompletion);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        Logs.d(TAG, "###@ setUserVisibleHint(" + isVisibleToUser + ") " + this.hashCode());

        // isAdded keeps the parent lookup from running before the fragment is attached. The cast
        // requires the parent to be a MyOxyHistoryFragment.
        if (isVisibleToUser && isAdded()) {

            MyOxyHistoryFragment parent = (MyOxyHistoryFragment)this.getParentFragment();
            parent.loadGraphData(this);
        }
    }
}
