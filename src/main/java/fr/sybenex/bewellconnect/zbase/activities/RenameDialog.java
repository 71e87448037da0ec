/*
 * Dialog with one text field prefilled with a given name; its rename button dismisses it and hands
 * the typed text, unchecked and possibly empty, to the base dialog as the result.
 */
package fr.sybenex.bewellconnect.zbase.activities;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;

import fr.sybenex.bewellconnect.R;

@SuppressLint({"ValidFragment"})
public class RenameDialog extends BaseDialog {

    private String initialName;

    @SuppressLint({"ValidFragment"})
    public RenameDialog(String initialName) {
        super();

        this.initialName = initialName;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rename_dialog;
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        // A null or empty initial name leaves the field blank.
        viewHolder.getEditText(R.id.edt_name).setText(TextUtils.isEmpty(initialName) ? "" : initialName);
    }

    @Override
    protected void initHeader() {
        super.initHeader();

        viewHolder.getButton(R.id.btn_rename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissWithResult(viewHolder.getEditText(R.id.edt_name).getText().toString());
            }
        });
    }
}
