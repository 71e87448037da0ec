/*
 * Base for dialogs built on the base_red_dialog layout. After the inherited view is created, a
 * subclass inflates its own content into the layout's content container, and the title's
 * background can be swapped afterwards.
 */
package fr.sybenex.bewellconnect.mytensio.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralerio.dialogs.BaseDialog;

import fr.sybenex.bewellconnect.R;

public abstract class BaseRedDialog extends BaseDialog
{
    @Override
    protected int getLayoutRedId()
    {
        return R.layout.base_red_dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        populateContent(inflater, v.findViewById(R.id.lay_content_container));
        return v;
    }

    protected abstract void populateContent(LayoutInflater inflater, ViewGroup wrapperView);

    /**
     * Takes a resource id, not a colour value, because it goes to setBackgroundResource.
     */
    public void setTitleBackground(int color)
    {
        views.get(R.id.txt_title).setBackgroundResource(color);
    }

}
