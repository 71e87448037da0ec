/*
 * Bluetooth device picker shown inside the menu shell: while visible it scans through BLECenterOld
 * and lists the scanned devices, labelling each with a user-chosen name or its device type.
 * Tapping a device opens the console activity resolved for its type, passing along this activity's
 * extras and the device, then stops scanning and finishes. A long press renames a device, with
 * names kept in shared preferences keyed by Bluetooth address, and the reset button clears the
 * list and restarts scanning after a delay.
 */
package fr.sybenex.bewellconnect.zbase.activities;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.dralerio.utils.IntentUtil;
import com.dralerio.utils.Logs;
import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.zbase.ble.BLECenterOld;

import java.io.Serializable;
import java.util.List;

public class DeviceListActivity extends BaseMenuActivity
{
	private static final String TAG = "TermoActivity:";

	/**
	 * Reassigned by the reset button; the listeners and the adapter read whatever instance the
	 * field holds when they run.
	 */
	private BLECenterOld bleCenter;
	private Handler uiHandler;
	private SharedPreferences prefs;

	/**
	 * Posted with a delay by the reset button and removed in onStop, so a scan does not restart
	 * while the activity is stopped.
	 */
	private final Runnable restartScanRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			bleCenter.startScan(scanCallback);
		}
	};

	/**
	 * Extras added here are later forwarded to the console activity started on tap.
	 */
	public static void newInstance(Activity pActivity, int pRequestCode, Serializable... pExtras)
	{
		Intent intent = new Intent(pActivity, DeviceListActivity.class);
		IntentUtil.addData(intent, pExtras);

		pActivity.startActivityForResult(intent, pRequestCode);
	}

	@Override
	protected void setupListeners()
	{
		super.setupListeners();
		viewHolder.getListView(R.id.lv_thermo).setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				BluetoothDevice item = (BluetoothDevice) parent.getItemAtPosition(position);

                // A type with no console activity gives null, and the tap does nothing while the
                // scan keeps running.
                Class consoleActivity = ConsoleActivityResolver.getConsoleActivity(bleCenter.getDeviceType(item));

                if (consoleActivity != null) {

                    Intent intent = new Intent(DeviceListActivity.this, consoleActivity);
                    Bundle extras = getIntent().getExtras();
                    if(extras != null)
                        intent.putExtras(extras);
                    // Put after the copied extras, so it replaces any "device" extra already
                    // there.
                    intent.putExtra("device", item);
                    if (item != null) {
                        startActivity(intent);
                        // Scanning stops once the console activity takes over the device.
                        bleCenter.stopScan();
                        finish();
                    }
                }
			}
		});

        viewHolder.getListView(R.id.lv_thermo).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                final BluetoothDevice device = (BluetoothDevice) parent.getItemAtPosition(position);
                // Pre-filled with the stored name, or with an empty string when none was saved for
                // this address.
                final BaseDialog dialog = new RenameDialog(prefs.getString(device.getAddress(), ""));
                dialog.setCallback(new BaseDialog.DialogCallback()
                {
                    @Override
                    public void onResult(Object... pObjects)
                    {
                        // A plain dismiss reports no arguments, so only a submitted name is saved;
                        // a saved empty string makes the label fall back to the device type.
                        if(pObjects != null && pObjects.length > 0)
                        {
                            String name = (String) pObjects[0];
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString(device.getAddress(), name);
                            // commit writes the name to disk synchronously before the list is
                            // redrawn with it.
                            editor.commit();
                            ((DeviceAdapter) parent.getAdapter()).notifyDataSetChanged();
                        }
                    }
                });
                dialog.show(DeviceListActivity.this);
                return true;
            }
        });

		viewHolder.getButton(R.id.btn_reset).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DeviceAdapter adapter = ((DeviceAdapter)viewHolder.getListView(R.id.lv_thermo).getAdapter());
				if (adapter != null)
				{
					adapter.clear();
					adapter.notifyDataSetChanged();
				}

				if (bleCenter != null)
				{
					bleCenter.stopScan();
					bleCenter = null;
				}

				// Removing any pending restart first means repeated taps schedule only one scan,
				// two seconds after the last tap.
				bleCenter = BLECenterOld.getBleCenter(BWCApp.getAppContext());
				uiHandler.removeCallbacks(restartScanRunnable);
				uiHandler.postDelayed(restartScanRunnable, 2000);
			}
		});
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Scanning starts on every onStart and stops in onStop, so it runs only while the activity
		// is visible.
		bleCenter = BLECenterOld.getBleCenter(BWCApp.getAppContext());
		bleCenter.startScan(scanCallback);
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// uiHandler exists here because initData runs in onCreate, before onStart.
		uiHandler.removeCallbacks(restartScanRunnable);
		bleCenter.stopScan();
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_termo_list;
	}

	@Override
	protected void initData()
	{
		super.initData();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		uiHandler = new Handler();
		// The private "sp" file holds address-to-name pairs written by the rename dialog.
		prefs = getSharedPreferences("sp", Context.MODE_PRIVATE);
	}

	/*
			Classes
	 */

	public class DeviceAdapter extends ItemListAdapter<BluetoothDevice>
	{
		public DeviceAdapter(Context pContext, List<BluetoothDevice> pItems)
		{
			super(pContext, pItems, R.layout.cell);
			Logs.e(TAG, "adapter[" + items.size() + "]");
		}

		private String getDeviceLabel(BluetoothDevice device)
		{
			BLECenterOld.DeviceType deviceType = bleCenter.getDeviceType(device);
			StringBuilder sBuilder = new StringBuilder();
			String name = prefs.getString(device.getAddress(), "");
			// A stored non-empty name wins; otherwise the name of the DeviceType constant is
			// shown.
			sBuilder.append(TextUtils.isEmpty(name)?deviceType.name():name);
			return sBuilder.toString();
		}

		@Override
		protected void bindItem(ViewHolder pHolder, BluetoothDevice pItem)
		{
			Logs.e(TAG, "item " + pItem.getName());
			pHolder.getTextView(R.id.txt_name).setText(getDeviceLabel(pItem));
			pHolder.getTextView(R.id.txt_details).setText(pItem.getAddress());
		}
	}

	private BLECenterOld.DeviceListener scanCallback = new BLECenterOld.DeviceListener()
	{
		// Found and lost events are ignored; only results carrying scan data update the list.
		@Override
		public void onDeviceFound(BluetoothDevice newDevice, int newRSSI)
		{
		}

		@Override
		public void onDeviceLost(String address)
		{
		}

		@Override
		public void onDeviceFoundWithData(final BluetoothDevice device, int newRSSI, byte[] scanRecord)
		{
			// The list is updated inside a runnable posted to uiHandler, which runs on the main
			// thread.
			uiHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					Logs.e("BleCenter", "scan result " + bleCenter.getScannedDevices().size());
					Logs.e("BleCenter", "scan result " + bleCenter.getConnectedDevices().size());

					DeviceAdapter adapter = ((DeviceAdapter) viewHolder.getListView(R.id.lv_thermo).getAdapter());
					// The first result creates the adapter over the scanned-device list; later
					// results replace its items with the full current list, so the view mirrors
					// BLECenterOld rather than only the device just found.
					if (adapter == null)
					{
						adapter = new DeviceAdapter(DeviceListActivity.this, bleCenter.getScannedDevices());
						viewHolder.getListView(R.id.lv_thermo).setAdapter(adapter);
					}
					else
					{
						adapter.replaceItems(bleCenter.getScannedDevices());
					}

					adapter.notifyDataSetChanged();
				}
			});
		}
	};
}
