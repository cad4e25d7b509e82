/*
 * Lets the user scan for Bluetooth LE devices whose names contain "+MD" or "MD+", list them, and
 * start MDService for the chosen one. onCreate builds the views and a non-cancelable progress
 * dialog, wires the click handlers, then initBLE asks for Bluetooth to be enabled and for location
 * permission, and registers this activity for BaseActivity's data and error callbacks. Either scan
 * button runs a 3-second scan that collects matching devices into mHashMap by MAC address and then
 * fills the list. Tapping a row starts the service with that address and shows a connecting
 * dialog. The first data callback opens StateActivity and closes this screen.
 */
package tw.com.telnorio.gloryknit.plusmd;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.HashMap;

import tw.com.telnorio.gloryknit.plusmd.adapter.BLEDeviceScanAdapter;
import tw.com.telnorio.gloryknit.plusmd.custom.BaseActivity;
import tw.com.telnorio.gloryknit.plusmd.service.MDService;
import tw.com.telnorio.gloryknit.plusmd.state.StateActivity;
import tw.com.telnorio.gloryknit.plusmd.util.RemindUtil;
import tw.com.telnorio.gloryknit.plusmd.util.SpToCount;

public class BleDeviceActivity extends BaseActivity implements BaseActivity.BleUpDataListener, BaseActivity.BleCommandError {
    private static final int REQUEST_ENABLE_BT = 9901;
    /**
     * Scan length in milliseconds; when it ends, the posted runnable stops the scan, builds the
     * list and hides the dialog.
     */
    private static final long SCAN_PERIOD = 3000;//三秒停止掃描
    private BaseActivity mContext;
    private Handler mHandler;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager bluetoothManager;
    private BLEDeviceScanAdapter myAdapter;
    /**
     * Keyed by MAC address, so repeated advertisements from one device overwrite a single entry.
     * Nothing here clears it, so a rescan keeps devices found earlier.
     */
    private HashMap<String, BluetoothDevice> mHashMap;
    private ProgressDialog mProgressDialog;
    private LinearLayout bleDfView;
    private ListView listView;
    private Button ok;
    private ImageButton imageButton;
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String MdName = device.getName();
            // Devices that report no name are skipped. A name passes if it contains either marker
            // anywhere, so "Sock+MD01" is kept and "MD01" is not.
            if (MdName != null && (MdName.indexOf("+MD") != -1 || MdName.indexOf("MD+") != -1)) {
                String MacAddress = device.getAddress();
                mHashMap.put(MacAddress, device);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById looks up views in it.
        setContentView(R.layout.activity_ble_device);
        initBase();
        initView();
        initData();
        initOnClickListener();
        // Runs last, after the dialog and views exist, because it may show a dialog and it
        // registers the callbacks that dismiss the progress dialog.
        initBLE();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the window is torn down, so the dialog is not left attached to a
        // destroyed activity.
        dismissProgress();
        super.onDestroy();
    }

    /**
     * Google 安全性升級,開啟權限
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Matches the location permission request that initBLE issues with code 100.
            case 100: {
                if (grantResults.length > 0) {
                    int getResult = grantResults[0];
                }
            }
        }
    }

    private void initBase() {
        mContext = this;
        setTitle(getString(R.string.device_connected));//標題
        setTitleVisibility(View.VISIBLE);//標題
        setBottomVisibility(View.GONE);//底下的按鈕
    }

    private void initView() {
        bleDfView = (LinearLayout) findViewById(R.id.ble_df_view);
        listView = (ListView) findViewById(R.id.listView);
        ok = (Button) findViewById(R.id.ok);
        imageButton = (ImageButton) findViewById(R.id.imageButton);
    }

    private void initData() {
        mHandler = new Handler();
        mHashMap = new HashMap<String, BluetoothDevice>();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
    }

    @SuppressLint("NewApi")
    private void initBLE() {
        //初始化藍芽
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        //初始化裝置
        mBluetoothAdapter = bluetoothManager.getAdapter();
        //檢查是否支援藍芽4.0
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            RemindUtil.showOkDialog(mContext, getString(R.string.remind), getString(R.string.dialog_ble_no_support_msg));
            finish();
        }
        //若藍芽尚未開啟，就開啟
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }

        // Google 安全性升級,android 6.0以上需開啟權限
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // From Android 6.0 on, LE scans return results only when location permission has been
            // granted, so the permission is requested at runtime.
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
            }
        }

        // After these calls, BaseActivity delivers device data to bleToUpData and command failures
        // to commandError.
        setBleUpDataListener(this);
        setBleCommandErrorListener(this);
    }


    public void showProgress() {
        mProgressDialog.show();
    }

    public void dismissProgress() {
        mProgressDialog.dismiss();
    }

    @SuppressLint("NewApi")
    private void scanLeDevice(boolean enable) {
        if (enable) {
            // The stop is posted before the scan starts, so every scan ends after SCAN_PERIOD.
            // Because the dialog cannot be cancelled, the user waits the full 3 seconds.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    setListAdapter();
                    dismissProgress();
                }
            }, SCAN_PERIOD);
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            mProgressDialog.setMessage(getString(R.string.ble_to_search));
            showProgress();
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            dismissProgress();
        }
    }

    private void setListAdapter() {
        // The adapter is rebuilt from the whole map. If the map is empty, the placeholder view
        // stays visible and the list keeps whatever adapter it had before.
        myAdapter = new BLEDeviceScanAdapter(mContext, mHashMap);
        if (myAdapter != null && myAdapter.getCount() != 0) {
            bleDfView.setVisibility(View.GONE);
            listView.setAdapter(myAdapter);
        }
    }

    private void initOnClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list gets rows only through setListAdapter, so myAdapter is already set
                // whenever a row can be tapped.
                BluetoothDevice device = (BluetoothDevice) myAdapter.getItem(position);
                Intent i = new Intent();
                // The service reads the target address from the MAC_KEY extra.
                i.putExtra(MDService.MAC_KEY, device.getAddress());
                i.setClass(BleDeviceActivity.this, MDService.class);
                startService(i);
                /**
                 * 連線好開啟計算機 & 初始化為0
                 */
                mProgressDialog.setMessage(getString(R.string.ble_to_conn));
                // The dialog stays up until bleToUpData or commandError dismisses it.
                showProgress();
                SpToCount.re(BleDeviceActivity.this);
            }
        });
        // Both buttons start the same scan and relabel this button with the rescan text.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanLeDevice(true);
                ok.setText(getString(R.string.re_device_scan));
            }
        });
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanLeDevice(true);
                ok.setText(getString(R.string.re_device_scan));
            }
        });
    }

    @Override
    public void bleToUpData(byte[] buffer) {
        dismissProgress();
        Intent i = new Intent();
        i.setClass(this, StateActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public void commandError() {
        // Only hides the dialog, which leaves the list available for another try.
        dismissProgress();
    }
}
