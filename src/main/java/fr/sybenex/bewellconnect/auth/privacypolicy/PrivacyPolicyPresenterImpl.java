/*
 * Turns the callback-based account update into an RxJava Single. The update is subscribed on an io
 * thread, and its success or error is delivered to the view on the Android main thread. The
 * response body is ignored; only whether the update succeeded or failed reaches the view.
 */
package fr.sybenex.bewellconnect.auth.privacypolicy;

import fr.sybenex.bewellconnect.auth.data.holders.ForgotResponse;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PrivacyPolicyPresenterImpl implements PrivacyPolicyPresenter {
    private static final String TAG = "h";

    private PrivacyPolicyView view;

    public PrivacyPolicyPresenterImpl(PrivacyPolicyView view) {
        this.view = view;
    }

    @Override
    public void acceptPolicy(boolean acceptPolicies, boolean isMixpanelTrackingEnabled) {
        Single.create((SingleOnSubscribe<ForgotResponse>) emitter -> Dao.auth().updateAccount(acceptPolicies, isMixpanelTrackingEnabled, new DataOperationListener<ForgotResponse, Throwable>() {
            @Override
            public void onDataSuccess(ForgotResponse data) {
                super.onDataSuccess(data);
                // Emits only while the emitter is not disposed; the error branch uses the same
                // guard.
                if (!emitter.isDisposed()) emitter.onSuccess(data);
            }

            @Override
            public void onDataError(Throwable error) {
                super.onDataError(error);
                if (!emitter.isDisposed()) emitter.onError(error);
            }
        }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(forgotResponse -> {
                    view.onAccepted();
                }, error -> view.onError(error));
    }
}
