/*
 * Lists ECG readings from a device sync, one row per entry, showing its date and heart rate. Each
 * rate is coloured against the heart-rate goals of the current profile. Deleting an entry removes
 * it and resets the selection, and the order of the list is left as supplied.
 */
package fr.sybenex.bewellconnect.myecg.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.adapters2.DeletableListAdapter;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.goals.MeasurementColor;
import fr.sybenex.bewellconnect.goals.heartrate.HeartRateGoals;
import fr.sybenex.bewellconnect.myecg.holders.ECGSyncData;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.Date;
import java.util.List;

public class EcgSyncAdapter extends DeletableListAdapter<ECGSyncData> {

    public EcgSyncAdapter(List<ECGSyncData> objects, String tag) {
        // The list is kept by reference, so the caller's changes appear after a notify.
        this.items = objects;
    }

    @Override
    public void sortList() {

    }

    @Override
    public void removeItem(int position) {
        // The position must be in range; the list shifts down, so selectedPosition is reset to -1.
        items.remove(position);
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void setItems(List<ECGSyncData> items) {
        // Does not notify, so the caller must refresh the list.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.myecg_measure_item, viewGroup, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();
        ECGSyncData syncData = items.get(i);
        // The sync entry carries a raw timestamp, which is converted here, unlike the parsed time
        // strings in the history list.
        Date date = DateUtils2.convertTime(syncData.getTimestamp());
        holder.getTextView(R.id.txt_date).setText(DateUtils2.getOficialDateFormat(date));
        int hr = syncData.getHeartRate();
        // Goals are built for each row from the profile current at bind time, so a profile change
        // shows up on the next redraw.
        HeartRateGoals goals = new HeartRateGoals(Dao.profile().getCurrentProfile());
        MeasurementColor measurementColor = goals.getColor(hr);
        holder.getImageView(R.id.iv_grading).setColorFilter(ContextCompat.getColor(viewGroup.getContext(), measurementColor.color));
        holder.getTextView(R.id.txt_pulse_value).setText(Integer.toString(hr));

        return convertView;
    }
}
