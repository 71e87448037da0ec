/*
 * Runs the bundled food import on a new thread and reports success or failure to the listener on
 * the Android main thread. load disposes any unfinished run before starting another, and cancel
 * disposes it so neither callback fires. setListener must come before load, as both callbacks call
 * the listener without a null check.
 */
package fr.sybenex.bewellconnect.nutrition.importer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class NutriscaleFiller {

    private Disposable disposable;
    private FillCompleteListener listener;

    public void load() {
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
            disposable = null;
        }

        disposable = new FoodImporter().buildImportObservable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> listener.onSuccess(),
                        throwable -> listener.onError());
    }

    public void setListener(FillCompleteListener listener) {
        this.listener = listener;
    }

    public void cancel() {
        if( disposable!=null && !disposable.isDisposed()){
            disposable.dispose();
            disposable = null;
        }
    }
}
