/*
 * Shows a Tensio chart full screen in landscape. The chart data arrives as a FullscreenGraphEvent
 * on the shared Otto bus and is drawn by TensioGraphItem, which bindViewHolder looks up. Rotating
 * back to portrait closes the screen, and back presses are ignored.
 */
package fr.sybenex.bewellconnect.mytensio.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import com.github.mikephil.charting.data.ChartData;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.LocaleContextWrapper;
import fr.sybenex.bewellconnect.mytensio.data.events.FullscreenGraphEvent;
import fr.sybenex.bewellconnect.mytensio.views.TensioGraphItem;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.GeneralArgsHolder;

public class TensioFullscreenGraphActivity extends BaseMenuActivity {

    protected ChartData chartData;
    private Bus eventBus;
    private GeneralArgsHolder argsHolder;
    private TensioGraphItem graphItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleContextWrapper.resetLanguageBUG(getBaseContext());
        // Hides the status bar so the chart uses the whole screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The bus is only assigned in onResume, so this null check covers a destruction before the
        // first resume.
        if (eventBus != null) {
            eventBus.unregister(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mytensio_graphs_frament;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleContextWrapper.resetLanguageBUG(getBaseContext());

        // The screen lives only in landscape; turning the device to portrait ends it.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration happens on every resume, so events are delivered to this activity only
        // after it has resumed.
        eventBus = BusProvider.getBus();
        eventBus.register(this);
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
        graphItem = (TensioGraphItem) findViewById(R.id.tensio_graph_item);
    }

    @Subscribe
    public void fullscreenGraphEvent(FullscreenGraphEvent event) {
        // Null events are ignored; graphItem has to be bound by bindViewHolder before the first
        // event arrives.
        if (event != null) {
            chartData = event.getChartData();
            argsHolder = event.getArgsHolder();
            graphItem.setData(chartData, argsHolder);
        }
    }
}
