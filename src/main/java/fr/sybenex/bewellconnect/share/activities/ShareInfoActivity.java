/*
 * Shows an information screen whose header and title take the color of the module passed in the
 * intent, or of the profile module when none is passed. initData stores that module's color
 * resource in a field and only then builds the header and tints the title, since both read the
 * field. The header's close button finishes the activity.
 */
package fr.sybenex.bewellconnect.share.activities;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dralerio.utils.IntentUtil;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;

public class ShareInfoActivity extends BaseMenuActivity {
    /**
     * Color resource id, not a resolved color; the title resolves it through ContextCompat before
     * use.
     */
    private int color;

    @Override
    protected int getLayoutId() {
        return R.layout.share_info_activity;
    }


    @Override
    protected void initData() {
        super.initData();
        Module module = IntentUtil.getData(getIntent(), Module.class);
        Module tempModule = module!=null ? module: Module.PROFILE;
        color =tempModule.color;
        setupHeader();
        setupTitleColor();
    }

    private void setupTitleColor() {
     TextView title = viewHolder.getTextView(R.id.txt_title);
     title.setTextColor(ContextCompat.getColor(this,color));
    }


    private void setupHeader() {
        PageHeaders.newPageHeader(this, getResources().getString(R.string.app_name_label), color)
                .hideLeftButton()
                .setRightButton(R.drawable.ic_close)
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .build();
    }

}
