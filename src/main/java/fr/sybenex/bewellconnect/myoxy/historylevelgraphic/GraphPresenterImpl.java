/*
 * Runs repository queries on an IO thread and delivers results to the view on the Android main
 * thread. Only one query is tracked at a time: each load disposes the previous subscription
 * through cancel before starting its own. A successful statistics load is cached with its period
 * reference, so refresh can redraw it without a new query. A failed statistics load clears that
 * cache, and refresh then reports an error. Day-item loads neither read nor change the cache.
 */
package fr.sybenex.bewellconnect.myoxy.historylevelgraphic;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.myoxy.data.OxyMeasurement;
import fr.sybenex.bewellconnect.myoxy.historylist.OxyDataRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;

class GraphPresenterImpl implements GraphPresenter {

    private static final String TAG = "h";

    private GraphView view;
    private Disposable subscription;
    /**
     * Last successful aggregation result; null before the first success and after a failed
     * statistics load.
     */
    private OxyDataRepository.AggregationData statistics;
    /**
     * Period reference paired with statistics and passed back on refresh; set to -1 when a
     * statistics load fails.
     */
    private int lastPeriod;

    GraphPresenterImpl(GraphView view) {
        this.view = view;
    }

    @Override
    public void cancel() {
        // Disposing drops the pending query's callbacks; nulling the field makes further calls
        // no-ops until a new load starts.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }
    }

    @Override
    public void refresh() {
        // Reads only the statistics cache; day-item loads leave it as it was.
        if (statistics != null) {
            Logs.d(TAG, "onShowStatistics() " + statistics);
            view.showStatistics(lastPeriod, statistics);
        } else {
            Logs.e(TAG, "onErrorOccurred() ");
            view.showError();
        }
    }

    @Override
    public void loadDayItems(String userId, Date startDate, Date endDate, int page, int perPage) {
        // Cancelling first keeps a slower earlier query from delivering its result after this one.
        cancel();

        subscription = new OxyDataRepository().loadMeasurements(userId, startDate, endDate, page, perPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((List<OxyMeasurement> data) -> {
                    Logs.d(TAG, "onShowDayItems() " + data.size());
                    view.showDayItems(data);
                }, error -> {
                    Logs.e(TAG, "onErrorOccurred()", error);
                    error.printStackTrace();
                    view.showError();
                });
    }

    @Override
    public void loadStatistics(int reference, String userId, Date startDate, Date endDate, int page, int perPage) {
        cancel();

        subscription = new OxyDataRepository().loadAggregation(userId, startDate, endDate, page, perPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((OxyDataRepository.AggregationData data) -> {
                    // The cache is written only here, on the main thread, so refresh later sees
                    // the same data and period that were last shown.
                    statistics = data;
                    lastPeriod = reference;
                    Logs.d(TAG, "onShowStatistics() " + data);
                    view.showStatistics(reference, data);
                }, error -> {
                    statistics = null;
                    lastPeriod = -1;
                    error.printStackTrace();
                    Logs.e(TAG, "onErrorOccurred()", error);
                    view.showError();
                });
    }
}
