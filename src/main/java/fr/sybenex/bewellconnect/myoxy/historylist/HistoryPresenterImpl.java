/*
 * Connects the history view to the data layer through RxJava. Each load or delete runs on the io
 * scheduler, and its result reaches the view on the main thread. One Disposable field holds the
 * single request in flight. Each new request cancels the previous one first, so a delete started
 * while a load is pending drops that load's result. Both load and delete failures reach the view
 * as onLoadError.
 */
package fr.sybenex.bewellconnect.myoxy.historylist;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.Date;
import java.util.List;

class HistoryPresenterImpl implements HistoryPresenter {

    private static final String TAG = "i";
    private HistoryView view;
    private Disposable disposable;

    HistoryPresenterImpl(HistoryView view) {
        this.view = view;
    }

    @Override
    public void cancelRequests() {
        // The field is cleared only after a live request is disposed. Calling this twice is
        // harmless.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void deleteItem(final String bundleId, int position) {
        // Starting a delete disposes any pending load, so its items never reach the view.
        cancelRequests();
        disposable = Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) {
                // Each result is emitted only while the Single is still subscribed, so callbacks
                // that arrive after cancellation are dropped.
                Dao.oxy().deleteMeasurement(bundleId, new DataOperationListener<Object, Exception>() {
                    @Override
                    public void onDataError(Exception e) {
                        if (!emitter.isDisposed()) {
                            emitter.onError(e);
                        }
                    }

                    @Override
                    public void onDataSuccess(Object data) {
                        if (!emitter.isDisposed()) {
                            // The emitted value is ignored. On success the subscriber passes the
                            // original position back so the view removes the row that was tapped.
                            emitter.onSuccess(true);
                        }
                    }
                });
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> view.onItemDeleted(position), throwable -> view.onLoadError());
    }

    @Override
    public void loadItems(String profileId, Date fromDate, Date toDate, int offset, int limit) {
        cancelRequests();
        // The repository emits an empty list for a successful but empty response, so the view gets
        // showItems with no items rather than an error.
        disposable = new OxyDataRepository().loadMeasurements(profileId, fromDate, toDate, offset, limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    Logs.d(TAG, "onShowItems() " + items.size());
                    view.showItems(items);
                }, throwable -> {
                    Logs.e(TAG, "onErrorOccurred() " + throwable.getMessage());
                    view.onLoadError();
                });
    }

}
