/*
 * Lets the user pick a printer found by Epson ePOS2 discovery and returns its name and address to
 * the calling activity. onCreate binds a SimpleAdapter to mPrinterList, limits discovery to
 * printers, and starts it. Each discovered device is appended to the list on the UI thread. The
 * scan button stops discovery, clears the list and starts it again. Choosing a row returns
 * RESULT_OK with the two extras, while backing out leaves RESULT_CANCELED. onDestroy stops
 * discovery.
 */
package com.norvovan.sgs.sistecom.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.DiscoveryListener;
import com.epson.epos2.discovery.FilterOption;
import com.norvovan.sgs.sistecom.EpsonEpos2.ShowMsg;
import com.norvovan.sgs.sistecom.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PrinterListActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    // Return Intent extra
    public static String EXTRA_DEVICE_NAME      = "device_name";
    /**
     * Keys under which the chosen printer's name and address are returned to the caller.
     */
    public static String EXTRA_DEVICE_ADDRESS   = "device_address";

    // Member fields
    private Context 					mContext 		        = null;
    private Button scanButton;
    /**
     * One map per printer. The keys "PrinterName" and "Target" are the ones the SimpleAdapter
     * binds to the row views.
     */
    private ArrayList<HashMap<String, String>> 	mPrinterList =	null;
    private SimpleAdapter 				mPrinterListAdapter	=	null;
    private FilterOption                mFilterOption       = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
        // Setup the window
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_device_list);

        // Set result CANCELED in case the user backs out
        setResult(Activity.RESULT_CANCELED);

        mContext = this;

        // Initialize the button for scanning devices
        scanButton = findViewById(R.id.button_scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button is disabled only while restartDiscovery runs synchronously on this
                // thread.
                v.setEnabled(false);
                restartDiscovery();
                v.setEnabled(true);
            }
        });

        // Initialize array adapter
        mPrinterList = new ArrayList<HashMap<String, String>>();
            mPrinterListAdapter = new SimpleAdapter(this, mPrinterList, R.layout.list_at,
                new String[]{"PrinterName", "Target"},
                new int[]{R.id.PrinterName, R.id.Target});

        // Find and set up the ListView for paired devices & new devices view
        ListView lv = findViewById(R.id.paired_devices);
        lv.setAdapter(mPrinterListAdapter);
        lv.setOnItemClickListener(this);

        // Setup the filter option
        mFilterOption = new FilterOption();
        // Only printers are reported, and the Epson filter selects them by name.
        mFilterOption.setDeviceType(Discovery.TYPE_PRINTER);
        mFilterOption.setEpsonFilter(Discovery.FILTER_NAME);

        // Start the printer discovery
        try {
            Discovery.start(this, mFilterOption, mDiscoveryListener);
        }
        catch (Exception e) {
            // If discovery fails to start, the list stays empty until the scan button is pressed.
            ShowMsg.showException(e, "start", mContext);
        }
    } catch (Exception e){
        e.printStackTrace();
    }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Discovery.stop is retried while it reports ERR_PROCESSING. Any other error, or success,
        // ends the loop.
        while (true) {
            try {
                Discovery.stop();
            }
            catch (Epos2Exception e) {
                if (e.getErrorStatus() == Epos2Exception.ERR_PROCESSING) {
                    continue;
                }
                break;
            }
            break;
        }
        mFilterOption = null;
    }

    /**
     * Restarts discovery when the view is the scan button. Clicks from any other view are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_scan:
                restartDiscovery();
                break;
        }
    }

    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        Intent intent = new Intent();
        // The row position matches mPrinterList because the adapter is built over that list.
        HashMap<String, String> item = mPrinterList.get(position);

        intent.putExtra(EXTRA_DEVICE_NAME, item.get("PrinterName"));
        intent.putExtra(EXTRA_DEVICE_ADDRESS, item.get("Target"));

        // Set result and finish this Activity
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private DiscoveryListener mDiscoveryListener = new DiscoveryListener(){
        public void onDiscovery(final DeviceInfo deviceInfo) {
            // Discovery callbacks are posted to the UI thread before the list and adapter are
            // changed.
            runOnUiThread(new Runnable() {
                @Override
                synchronized public void run() {
                    HashMap<String, String> item = new HashMap<String, String>();
                    // Target holds the device's IP address, which is returned as the device
                    // address.
                    item.put("Target",      deviceInfo.getIpAddress());
                    item.put("PrinterName", deviceInfo.getDeviceName());
                    mPrinterList.add(item);
                    mPrinterListAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Retries the stop while discovery is busy. On any other stop error it shows the message and
     * returns without clearing the list or restarting.
     */
    private void restartDiscovery() {
        // Stop Printer Discovery
        while (true) {
            try {
                Discovery.stop();
            }
            catch (Epos2Exception e) {
                if (e.getErrorStatus() == Epos2Exception.ERR_PROCESSING) {
                    continue;
                }
                ShowMsg.showException(e, "stop", mContext);
                return;
            }
            break;
        }

        // Restart receiving list
        mPrinterList.clear();
        mPrinterListAdapter.notifyDataSetChanged();

        // Restart Printer Discovery
        try {
            Discovery.start(this, mFilterOption, mDiscoveryListener);
        }
        catch (Exception e) {
            ShowMsg.showException(e, "stop", mContext);
        }
    }
}
