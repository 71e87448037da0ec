/*
 * Loads the three parts of the summary in the background and hands the combined result to the
 * view. getData zips today's info, the food summary and the activity summary from
 * SummaryDataSource into one MyNutriscaleSummaryInfoView. The work runs on an io thread and the
 * result is delivered on the Android main thread to onDataReceived or onError. Only the latest
 * request can deliver, because each call disposes the previous subscription.
 */
package fr.sybenex.bewellconnect.mynutriscale.summary;

import com.dralerio.utils.Logs;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function3;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.concurrent.Callable;

class MyNutriScaleSummaryPresenter implements SummaryPresenterContract {

    private static final String TAG = MyNutriScaleSummaryPresenter.class.getSimpleName();

    private SummaryView view;
    /**
     * Subscription of the request in flight, or of the last finished one.
     */
    private Disposable disposable;

    private String language;
    private String userId;
    private SummaryDataSource dataSource;

    public MyNutriScaleSummaryPresenter(SummaryView view, String language, String userId) {
        this.view = view;
        this.language = language;
        this.userId = userId;
        dataSource = new SummaryDataSource();
    }

    @Override
    public void getData() {
        Logs.debugPrintCurrentThreadInfo("getAll() FROM");
        // One shared instant so all three loaders agree on which day is today.
        final Date today = new Date();

        // zip emits once, when each source has produced its value; an exception in any callable
        // cancels the others and goes to the error consumer instead. The sources are subscribed in
        // order on one io thread and each emits synchronously, so the three loads run one after
        // another, not in parallel.
        Observable<MyNutriscaleSummaryInfoView> observable = Observable.zip(
                Observable.fromCallable(new Callable<MyNutriscaleSummaryInfoView.TodayInfo>() {
                    @Override
                    public MyNutriscaleSummaryInfoView.TodayInfo call() throws Exception {
                        return dataSource.loadTodayInfo(userId, today);
                    }
                }),
                Observable.fromCallable(new Callable<MyNutriscaleSummaryInfoView.FoodSummary>() {
                    @Override
                    public MyNutriscaleSummaryInfoView.FoodSummary call() throws Exception {
                        return dataSource.loadFoodSummary(language, userId, today);
                    }
                }),
                Observable.fromCallable(new Callable<MyNutriscaleSummaryInfoView.ActivitySummary>() {
                    @Override
                    public MyNutriscaleSummaryInfoView.ActivitySummary call() throws Exception {
                        return dataSource.loadActivitySummary();
                    }
                }),
                new Function3<MyNutriscaleSummaryInfoView.TodayInfo, MyNutriscaleSummaryInfoView.FoodSummary, MyNutriscaleSummaryInfoView.ActivitySummary, MyNutriscaleSummaryInfoView>() {
                    @Override
                    public MyNutriscaleSummaryInfoView apply(MyNutriscaleSummaryInfoView.TodayInfo todayInfo, MyNutriscaleSummaryInfoView.FoodSummary foodSummary, MyNutriscaleSummaryInfoView.ActivitySummary activitySummary) throws Exception {
                        MyNutriscaleSummaryInfoView infoView = new MyNutriscaleSummaryInfoView();
                        infoView.todayInfo = todayInfo;
                        infoView.foodInfo = foodSummary;
                        infoView.activityInfo = activitySummary;
                        return infoView;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());


        // Disposing the earlier subscription keeps a slower, older load from overwriting the view
        // after a newer request.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }

        disposable = observable.subscribe(new Consumer<MyNutriscaleSummaryInfoView>() {
            @Override
            public void accept(MyNutriscaleSummaryInfoView infoView) {
                Logs.debugPrintCurrentThreadInfo("onReceivedData() TO");
                view.onDataReceived(infoView);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                Logs.debugPrintCurrentThreadInfo("onGetAllError() TO");
                Logs.e(TAG, "onGetAllError()", e);
                // The error is logged with its stack before the view is told, since the view only
                // shows a generic message.
                view.onError();
            }
        });
    }

}
