/*
 * Lists the shareable health modules as checkable rows, each showing a bold module name followed
 * by the quantity it measures. The items are SubApp enum constants, and the checked flag lives on
 * those constants. A row tap flips the flag, refreshes the row's checkbox and calls the optional
 * SelectionListener. getCheckedAppNames then walks the items in order and returns the itemName of
 * each checked constant's Module.
 */
package fr.sybenex.bewellconnect.share.adapters;

import android.content.Context;
import android.text.Html;
import android.view.View;

import com.dralerio.adapters.CustomArrayAdapter;
import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.LocaleContextWrapper;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;

import java.util.ArrayList;
import java.util.List;

public class SubAppsV2Adapter extends CustomArrayAdapter<SubAppsV2Adapter.SubApp> {

    private Context context;

    public SubAppsV2Adapter(Context context, List<SubApp> items) {
        super(context, items.toArray(new SubApp[0]), R.layout.share_subapps_list_item);
        LocaleContextWrapper.resetLanguageBUG(context);
        this.context = context;
    }

    /**
     * Filters getItems() in list order; returns an empty list when nothing is ticked.
     */
    private List<SubApp> getCheckedApps() {
        List<SubApp> checked = new ArrayList<>();
        for (SubApp subApp : getItems()) {
            if (subApp.isChecked()) {
                checked.add(subApp);
            }
        }
        return checked;
    }

    /**
     * Maps each checked SubApp to its Module's itemName. For example, ticking MYSCALE and MYGLUCO
     * yields the itemName values of Module.SCALE and Module.GLUCO, in that order.
     */
    public List<String> getCheckedAppNames() {
        List<String> appName = new ArrayList<>();

        for (SubApp subApp : getCheckedApps()) {
           appName.add(subApp.getModule().itemName);
        }

        return appName;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final SubApp item, final int position) {
        String itemName = item.getName(context);
        String secondPartItem = itemName.substring(itemName.length());

        // The name is wrapped in a bold HTML tag and parsed with Html.fromHtml, so it renders in
        // bold.
        holder.getTextView(R.id.txt_module_name).setText(Html.fromHtml(String.format("<b>%s</b>%s", itemName, secondPartItem)));
        holder.getTextView(R.id.txt_module_data).setText(" - " + item.getSubject(context));
        holder.getLinearLayout(R.id.ll_container)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the constant through getItem(position) and toggles its flag. Each
                        // enum constant is a single shared instance, so the new state is seen by
                        // any other code using SubApp and lasts after this adapter is gone.
                        SubApp subApp = getItem(position);
                        subApp.setChecked(!subApp.isChecked());
                        holder.getCheckBox(R.id.ck_select).setChecked(subApp.isChecked());
                        // The listener is optional; with none set, a tap only updates the flag and
                        // the checkbox.
                        if (selectionListener != null) {
                            selectionListener.onSelectionChanged();
                        }
                    }
                });
        // Bound from the constant's flag on every bind so recycled rows show the right state.
        holder.getCheckBox(R.id.ck_select).setChecked(item.isChecked());
    }

    /**
     * Every constant starts unchecked and pairs a drawable, a name string, a subject string and
     * the Module used by getCheckedAppNames.
     */
    public enum SubApp {
        MYTERMO(R.drawable.ic_share_termo, R.string.mytermo, R.string.temperature, false, Module.TERMO),
        MYTENSIO(R.drawable.ic_share_tensio, R.string.mytensio, R.string.tensio_blood_pressure, false, Module.TENSIO),
        MYSCALE(R.drawable.ic_share_scale, R.string.myscale, R.string.general_weight, false, Module.SCALE),
        MYCOACH(R.drawable.ic_share_coach, R.string.mycoach, R.string.activity_and_sleep, false, Module.COACH),
        MYOXY(R.drawable.ic_share_oxy, R.string.myoxy, R.string.oxygen_saturation, false, Module.OXY),
        MYGLUCO(R.drawable.ic_share_gluco, R.string.mygluco, R.string.mygluco_blood_glucose_level, false, Module.GLUCO);


        private int iconRes;
        private int nameRes;
        private int subjectRes;
        private boolean checked;
        private Module module;

        SubApp(int iconRes, int nameRes, int subjectRes, boolean checked, Module module) {
            this.iconRes = iconRes;
            this.nameRes = nameRes;
            this.subjectRes = subjectRes;
            this.checked = checked;
            this.module = module;
        }

        public Module getModule() {
            return module;
        }

        public String getName(Context context) {
            return context.getString(nameRes);
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public String getSubject(Context context) {
            return context.getString(subjectRes);
        }

        public boolean isChecked() {
            return checked;
        }
    }

    private SelectionListener selectionListener;

    public interface SelectionListener {
        void onSelectionChanged();
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }
}
