/*
 * A dialog that takes an activation code, checks it through the injected IActivationCode service,
 * and reports the result. Pressing OK with a non-empty field starts activateCode. It runs the
 * fetch on the io scheduler and handles the result on the main thread. A true data flag notifies
 * the activation listener and closes the dialog; otherwise the field shows the returned message or
 * a generic error. Every outcome, and cancel too, calls endAppSession, which dismisses the app's
 * module dialog. The pending subscription is kept so that cancel can dispose it.
 */
package fr.sybenex.bewellconnect.checkupstandalone.needkeepfromoldversion.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import di.inject.Inject;
import di.inject.Injector;

import com.dralerio.dialogs.BaseDialog;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.home.activation.IActivationCode;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ActivationCodeDialog extends BaseDialog {
    /**
     * Filled in by Injector.inject in the constructor and null before that.
     */
    @Inject
    public IActivationCode activationService = null;
    private ActivationListener activationListener;
    public interface ActivationListener {
        void onActivated();
    }

    private View okButton;
    private EditText codeField;
    private Disposable activationDisposable;
    private CancelListener cancelListener;
    public interface CancelListener {
        void onCancel();
    }

    public ActivationCodeDialog() {
        // Injection runs at construction, so activationService is set before any click can reach
        // activateCode.
        Injector.inject(this);
    }

    private void endAppSession() {
        BWCApp app = BWCApp.getApp();
        if(app != null) {
            app.dismissModuleDialog();
        }
    }

    protected void applyDialogStyle() {
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
    }

    public void activateCode(final String code) {
        // Only the latest subscription is stored, so cancel can dispose only that one.
        activationDisposable = activationService.fetch(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        dataResult -> {
                            // data is a boolean success flag. When it is false, message holds the
                            // text shown as the field error.
                            if(dataResult.data) {
                                if (activationListener != null) {
                                    activationListener.onActivated();
                                }
                                // The listener is told before the module dialog and this dialog
                                // are dismissed.
                                endAppSession();

                                dismiss();
                            } else {
                                // The dialog stays open so the user can correct the code, but the
                                // module dialog is still dismissed.
                                codeField.setError(dataResult.message);
                                endAppSession();
                            }
                        }, throwable -> {
                            // Any failure from the service, such as a network error, shows the
                            // generic error string instead of the exception text.
                            endAppSession();
                            codeField.setError(BWCApp.getAppContext().getString(R.string.general_error_occurred));
                        });
    }

    @Override
    protected int getLayoutRedId() {
        return R.layout.activation_code_dialog;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        // Views are looked up through the base dialog's views helper. setListeners later uses
        // okButton and codeField.
        okButton = views.get(R.id.btn_ok);
        codeField = views.getEditText(R.id.edt_code);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect if it is called before the dialog is created, which is why it
        // runs in onCreate.
        applyDialogStyle();
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field never reaches the service. A field holding only spaces is not
                // empty and is sent as typed.
                if (codeField.getText().toString().isEmpty()) {
                    codeField.setError(getResources().getString(R.string.general_field_mandatory));
                } else {
                    // Clears any earlier error before the new attempt.
                    codeField.setError(null);
                    activateCode(codeField.getText().toString());
                }
            }
        });

        views.get(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disposing drops the pending result so its callbacks no longer touch the closing
                // dialog.
                if (activationDisposable != null) {
                    activationDisposable.dispose();
                }
                endAppSession();
                dismiss();
                // The cancel listener runs after the dialog is dismissed.
                if (cancelListener != null){
                    cancelListener.onCancel();
                }
            }
        });
    }
}
