/*
 * Handles the answer to a PDF link request for one history row. A null or empty link shows a long
 * snackbar whose retry action, through RetrySnackbarListener, repeats the request for the same
 * bundle id, position and holder. A non-empty link is stored on the fragment's items entry so
 * later taps open it without a request. The adapter is then refreshed and the full address is
 * opened, with the base from API.at added in front.
 */
package fr.sybenex.bewellconnect.myecg.fragments;

import fr.sybenex.bewellconnect.zbase.network.API;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

class FileLinkListener extends DataOperationListener<String, Exception> {

    final EcgHistoryFragment fragment;

    final int position;

    final ViewHolder holder;

    final String bundleId;

    FileLinkListener(EcgHistoryFragment fragment, int position, ViewHolder holder, String bundleId) {
        this.fragment = fragment;
        this.position = position;
        this.holder = holder;
        this.bundleId = bundleId;
    }

    @Override
    public void onDataSuccess(String data) {
        if (data == null || "".equals(data)) {
            Snackbar snack = Snackbar.make(fragment.getView(), fragment.getString(R.string.myecg_retry_messsage), Snackbar.LENGTH_LONG);
            snack.setAction(fragment.getString(R.string.myecg_retry), new RetrySnackbarListener(this));
            snack.setActionTextColor(ContextCompat.getColor(fragment.getActivity(), R.color.ecg));
            View snackView = snack.getView();
            TextView tv = (TextView) snackView.findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE); // scriem textul in alb
            snack.show();
        } else {
            String fileLink = API.at("services/", "https://files.health-portal.example/services/") + data;
            // Stores the relative link, not the full address, because onItemView adds the base
            // itself.
            fragment.items[position].setFileLink(data);
            fragment.adapter.notifyDataSetChanged();
            fragment.openFileLink(holder, fileLink);
        }
    }
}
