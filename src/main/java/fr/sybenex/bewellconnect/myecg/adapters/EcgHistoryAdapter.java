/*
 * Binds a list of ECG results to rows that show the first data value, a grading colour, the date,
 * optional notes and the measure mode. Rows work in two modes. In selection mode, a click posts an
 * IdleFlag on the bus, records the clicked item as the single selected one and redraws the list,
 * which ticks the row whose bundle id matches. Otherwise the parent DeletableListAdapter binds the
 * row buttons. checkStoragePermission asks for write-storage permission, and only on acceptance
 * does downloadPdf show a spinner in the row, fetch the PDF and open the saved file in a viewer
 * through a FileProvider URI.
 */
package fr.sybenex.bewellconnect.myecg.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.adapters2.DeletableListAdapter;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.download.DownloadCallback;
import fr.sybenex.bewellconnect.goals.MeasurementColor;
import fr.sybenex.bewellconnect.myecg.data.PdfDownloader;
import fr.sybenex.bewellconnect.myecg.data.flags.IdleFlag;
import fr.sybenex.bewellconnect.myecg.holders.EcgResponseItem;
import fr.sybenex.bewellconnect.zbase.permissions.MPermissions;

import java.io.File;
import java.util.Date;
import java.util.List;

public class EcgHistoryAdapter extends DeletableListAdapter<EcgResponseItem> {

    /**
     * Compared with the item's measure mode using case-sensitive equals.
     */
    private static final String REAL_TIME = "Real-Time";

    /**
     * Only one item is selected at a time; rows are matched to it by bundle id, not by reference.
     */
    private EcgResponseItem selectedItem;
    private boolean selectionMode;

    /**
     * Used to start the PDF viewer, show toasts and load drawables and colours.
     */
    private Activity activity;

    public EcgHistoryAdapter(Activity activity, List<EcgResponseItem> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * true hides the show icon and displays the progress bar in its place; false does the reverse.
     */
    private void setLoading(ViewHolder holder, boolean value) {
        holder.getImageView(R.id.iv_list_item_show).setVisibility(value ? View.GONE : View.VISIBLE);
        holder.get(R.id.progressBar).setVisibility(value ? View.VISIBLE : View.GONE);
    }

    /**
     * The authority is the package name plus ".provider" and must match a FileProvider declared
     * for the app. getUriForFile throws if the file lies outside that provider's configured paths.
     */
    private void openPdf(String filePath) {
        File file = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        Uri uri = FileProvider.getUriForFile(BWCApp.getAppContext(), BWCApp.getAppContext().getApplicationContext().getPackageName() + ".provider", file);
        intent.setDataAndType(uri, "application/pdf");
        // Without this grant the viewer app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.myecg_error_occurred, Toast.LENGTH_SHORT).show();
        }
    }

    private void downloadPdf(final ViewHolder holder, String url) {
        // The spinner is cleared in both callbacks, so the row returns to its normal state whether
        // the download fails or succeeds.
        setLoading(holder, true);
        PdfDownloader.getInstance().downloadPdf(activity, url, new DownloadCallback() {
            @Override
            public void onError() {
                setLoading(holder, false);
                Toast.makeText(activity, R.string.myecg_error_occurred, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String filePath) {
                setLoading(holder, false);
                openPdf(filePath);
            }
        }, true);
    }

    @Override
    public void sortList() {

    }

    @Override
    public void removeItem(int position) {
        // The position must be in range, or the list throws. selectedPosition is reset, but
        // selectedItem is left unchanged.
        items.remove(position);
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void checkStoragePermission(final ViewHolder holder, final String url) {
        MPermissions.PermissionBuilder permissionBuilder = MPermissions.
                with(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionBuilder.setMessageResource(R.string.myecg_permission_storage);
        permissionBuilder.setMaxLines(3);

        permissionBuilder.start().
                subscribe(result -> {
                    if (MPermissions.PermissionResult.ACCEPT == result) {
                        downloadPdf(holder, url);
                    }
                });
    }

    public void setSelectedItem(EcgResponseItem item) {
        selectedItem = item;
    }

    /**
     * Replaces the list reference without calling notifyDataSetChanged, so the caller must refresh
     * the list.
     */
    public void setItems(List<EcgResponseItem> items) {
        this.items = items;
    }

    public void setSelectionMode(boolean flag) {
        this.selectionMode = flag;
    }

    public EcgResponseItem getSelectedItem() {
        return selectedItem;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        // Rows are inflated once and their ViewHolder is kept in the tag, so every later bind must
        // reset each view it changes.
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.myecg_history_item, viewGroup, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();
        EcgResponseItem item = items.get(i);

        // Shows only the first data entry; an item with empty data throws here.
        String ecgValue = Integer.toString(item.getData().get(0).getValue());
        holder.getTextView(R.id.txt_pulse_value).setText(ecgValue);

        String bwerebGrading = item.getBwGrading();
        // The grading string picks the colour applied as a tint on the grading icon.
        MeasurementColor measurementColor = MeasurementColor.from(bwerebGrading);
        holder.getImageView(R.id.iv_grading).setColorFilter(ContextCompat.getColor(viewGroup.getContext(), measurementColor.color));

        Date date = DateUtils2.parseDate(item.getTime());
        holder.getTextView(R.id.txt_date).setText(DateUtils2.getOficialDateFormat(date));


        // Both branches set visibility because a recycled row may still show the previous item's
        // notes.
        if (!TextUtils.isEmpty(item.getComments())) {
            holder.getTextView(R.id.tv_measurement_notes).setVisibility(View.VISIBLE);
            holder.getTextView(R.id.tv_measurement_notes).setText(item.getComments());
        }else{
            holder.getTextView(R.id.tv_measurement_notes).setVisibility(View.GONE);
        }

        if (item.getMeasureMode() != null) {
            if (item.getMeasureMode().equals(REAL_TIME)) {
                holder.getImageView(R.id.img_ecg).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_ecg_heart_rate));
                holder.getTextView(R.id.txt_ecg).setText(activity.getResources().getString(R.string.myecg_real_time));
            } else {
                holder.getImageView(R.id.img_ecg).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_ecg_device));
                holder.getTextView(R.id.txt_ecg).setText(activity.getResources().getString(R.string.myecg));
            }
        } else {
            // A null mode clears the image and text so a recycled row does not keep a stale icon.
            holder.getImageView(R.id.img_ecg).setImageDrawable(null);
            holder.getTextView(R.id.txt_ecg).setText("");
        }

        if (selectionMode) {
            // The listener captures this position and is set again on every bind in selection
            // mode.
            convertView.setOnClickListener(view -> {
                BusProvider.getBus().post(new IdleFlag());
                setSelectedItem((EcgResponseItem) getItem(i));
                notifyDataSetChanged();
            });
            holder.getCheckBox(R.id.chk_share).setVisibility(View.VISIBLE);
            // A case-insensitive match on bundle id; the item's own bundle id must not be null.
            if (selectedItem != null && item.getBundleId().equalsIgnoreCase(selectedItem.getBundleId())) {
                holder.getCheckBox(R.id.chk_share).setChecked(true);
                holder.root.setBackgroundColor(ContextCompat.getColor(activity, R.color.list_item_pressed_background));
            } else {
                holder.getCheckBox(R.id.chk_share).setChecked(false);
                holder.root.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            }
            // The show and delete buttons are hidden so that a click on the row only selects it.
            holder.getImageView(R.id.iv_list_item_show).setVisibility(View.GONE);
            holder.getImageView(R.id.iv_list_item_delete).setVisibility(View.GONE);
        } else {
            holder.getCheckBox(R.id.chk_share).setVisibility(View.GONE);
            bindItemButtons(activity, Module.ECG, holder, i);
        }

        return convertView;
    }
}
