/*
 * Base activity holding an optional loading dialog; hideLoadingDialog dismisses it only when it
 * exists and is showing.
 */
package fr.sybenex.bewellconnect.zbase.activities;

import fr.sybenex.bewellconnect.zbase.dialogs.LoadingDialog;

public abstract class SubscriptionActivity extends BaseActivity {

    protected LoadingDialog dialog;

    protected void hideLoadingDialog() {
        if(dialog == null) {
            return;
        }
        if(!dialog.isShowing()) {
            return;
        }

        dialog.dismiss();
    }
}
