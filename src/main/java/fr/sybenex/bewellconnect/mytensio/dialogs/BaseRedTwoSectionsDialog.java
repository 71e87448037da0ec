/*
 * Base for dialogs that use the base_red_two_sections_dialog layout. Once the inherited view
 * exists, it finds two content containers and passes them to the subclass hooks, the first-section
 * hook before the second-section hook.
 */
package fr.sybenex.bewellconnect.mytensio.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralerio.dialogs.BaseDialog;

import fr.sybenex.bewellconnect.R;

public abstract class BaseRedTwoSectionsDialog extends BaseDialog
{
    protected abstract void populateFirstSection(LayoutInflater inflater, ViewGroup firstContainer);

    protected abstract void populateSecondSection(LayoutInflater inflater, ViewGroup secondContainer);

    @Override
    protected int getLayoutRedId()
    {
        return R.layout.base_red_two_sections_dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Both containers come from the freshly created root, so the hooks fill them before the
        // view is returned to the framework.
        ViewGroup firstContainer = v.findViewById(R.id.lay_content_container_first);
        ViewGroup secondContainer = v.findViewById(R.id.lay_content_container_second);
        populateFirstSection(inflater, firstContainer);
        populateSecondSection(inflater, secondContainer);

        return v;
    }
}
