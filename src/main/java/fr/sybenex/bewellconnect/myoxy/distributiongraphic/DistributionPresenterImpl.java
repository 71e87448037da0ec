/*
 * Loads the oxygen goal-completion distribution for a profile and date window from
 * OxyDataRepository and passes it to the DistributionView. At most one query is live, because each
 * load first cancels the previous one, and the view's owner calls cancel when it stops. Each call
 * builds a new repository.
 */
package fr.sybenex.bewellconnect.myoxy.distributiongraphic;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.myoxy.historylist.OxyDataRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

public class DistributionPresenterImpl implements DistributionPresenter {

    private static final String TAG = "e";

    private DistributionView view;

    private Disposable subscription;

    DistributionPresenterImpl(final DistributionView view) {

        this.view = view;
    }

    @Override
    public void cancel() {

        // Only a live subscription is disposed, and clearing the field makes repeated calls do
        // nothing.
        if (subscription != null && !subscription.isDisposed()) {

            subscription.dispose();
            subscription = null;
        }
    }

    @Override
    public void load(final String profileId, final Date startDate, final Date endDate,
                     final int page, final int pageSize) {

        cancel();
        // The query runs on the io scheduler and results come back on the main thread, so the view
        // callbacks can touch widgets.
        subscription = new OxyDataRepository().loadGoalCompletion(profileId, startDate, endDate, page, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseDistribution -> {
                            // onSuccess
                            view.showDistribution(baseDistribution);
                        },
                        error -> {
                            // onError
                            Logs.e(TAG, "onErrorOccurred()", error);
                            error.printStackTrace();
                            view.showError();
                        });
    }
}
