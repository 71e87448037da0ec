/*
 * Wraps the callback-based Dao.oxy().getOxyDataWithNewRequest call in RxJava Observables. Each
 * method reads a different part of the same dashboard response: goal completion, the measurement
 * list, or aggregation with averages. Each method makes a fresh request when subscribed, so three
 * subscriptions with the same arguments send three requests. A successful callback always emits
 * exactly one value, and no method calls onComplete. A missing or empty part of the response
 * becomes an empty default rather than an error, while a data error goes to onError. Nothing is
 * emitted once the subscriber has disposed.
 */
package fr.sybenex.bewellconnect.myoxy.historylist;

import fr.sybenex.bewellconnect.dashboard.data.holders.AggregationVO;
import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.dashboard.data.holders.GoalCompletion;
import fr.sybenex.bewellconnect.myoxy.data.OxyMeasurement;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OxyDataRepository {

    /**
     * Emits the response's goal completion. A null response or a response without one gives a
     * GoalCompletion built from a fresh float array of three zeros.
     */
    public Observable<GoalCompletion> loadGoalCompletion(final String profileId, final Date from, final Date to, final int offset, final int limit) {
        return Observable.create(new ObservableOnSubscribe<GoalCompletion>() {

            @Override
            public void subscribe(final ObservableEmitter<GoalCompletion> e) {
                Dao.oxy().getOxyDataWithNewRequest(profileId, from, to, offset, limit, new DataOperationListener<DashboardResponseItem, Exception>() {

                    @Override
                    public void onDataSuccess(DashboardResponseItem o) {
                        // A response that arrives after the subscriber has disposed is dropped, so
                        // no emission goes to a cancelled chain.
                        if (!e.isDisposed()) {
                            if (o != null && o.getGoalCompletion() != null) {
                                e.onNext(o.getGoalCompletion());
                            } else {
                                e.onNext(new GoalCompletion(new float[3]));
                            }
                        }
                    }

                    @Override
                    public void onDataError(Exception exception) {
                        if (!e.isDisposed()) {
                            e.onError(exception);
                        }
                    }
                });
            }
        });
    }

    /**
     * Emits the measurements converted by Dao.oxy().wrap. A null or empty list gives a new empty
     * ArrayList, so subscribers such as HistoryPresenterImpl can call size() without a null check.
     */
    public Observable<List<OxyMeasurement>> loadMeasurements(final String profileId, final Date from, final Date to, final int offset, final int limit) {
        return Observable.create(new ObservableOnSubscribe<List<OxyMeasurement>>() {

            @Override
            public void subscribe(final ObservableEmitter<List<OxyMeasurement>> e) {
                Dao.oxy().getOxyDataWithNewRequest(profileId, from, to, offset, limit, new DataOperationListener<DashboardResponseItem, Exception>() {

                    @Override
                    public void onDataSuccess(DashboardResponseItem o) {
                        if (!e.isDisposed()) {
                            if (o != null && o.getMeasurements() != null && !o.getMeasurements().isEmpty()) {
                                List<OxyMeasurement> oxyMeasurements = Dao.oxy().wrap(o.getMeasurements());
                                e.onNext(oxyMeasurements);
                            } else {
                                e.onNext(new ArrayList<OxyMeasurement>());
                            }
                        }
                    }

                    @Override
                    public void onDataError(Exception exception) {
                        if (!e.isDisposed()) {
                            e.onError(exception);
                        }
                    }
                });
            }
        });
    }

    /**
     * Emits aggregation and averages together only when both lists are present and non-empty. For
     * example, a response with five aggregation entries and an empty average list gives two empty
     * lists, and the five entries are dropped.
     */
    public Observable<AggregationData> loadAggregation(final String profileId, final Date from, final Date to, final int offset, final int limit) {
        return Observable.create(new ObservableOnSubscribe<AggregationData>() {

            @Override
            public void subscribe(final ObservableEmitter<AggregationData> e) {
                Dao.oxy().getOxyDataWithNewRequest(profileId, from, to, offset, limit, new DataOperationListener<DashboardResponseItem, Exception>() {

                    @Override
                    public void onDataSuccess(DashboardResponseItem o) {
                        if (!e.isDisposed()) {
                            List<AggregationVO> aggregation = null;
                            if (o != null && o.getAggregation() != null && !o.getAggregation().isEmpty()) {
                                aggregation = o.getAggregation();
                            }
                            List<AggregationVO> average = null;
                            if (o != null && o.getAverage() != null && !o.getAverage().isEmpty()) {
                                average = o.getAverage();
                            }
                            // Both lists are required; otherwise emit empty data
                            if (aggregation != null && average != null) {
                                e.onNext(new AggregationData(aggregation, average));
                            } else {
                                e.onNext(new AggregationData(new ArrayList<AggregationVO>(), new ArrayList<AggregationVO>()));
                            }
                        }
                    }

                    @Override
                    public void onDataError(Exception exception) {
                        if (!e.isDisposed()) {
                            e.onError(exception);
                        }
                    }
                });
            }
        });
    }

    /**
     * Pairs the two aggregation lists. The constructor stores the references it is given without
     * copying them, and the final fields cannot be reassigned.
     */
    public static class AggregationData {
        public final List<AggregationVO> aggregation;
        public final List<AggregationVO> average;

        public AggregationData(List<AggregationVO> aggregation, List<AggregationVO> average) {
            this.aggregation = aggregation;
            this.average = average;
        }
    }
}
