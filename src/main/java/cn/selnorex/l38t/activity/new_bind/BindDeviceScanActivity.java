/*
 * The pairing flow is driven by the chosen field. While chosen is null, scan results fill devices
 * and rows in step, and the end of a scan shows the rescan button. A tap sets chosen, stops
 * discovery and asks for a connection. The connect listener then either hands the device to
 * BindDeviceActivity once it can take commands, or, on failure or timeout, clears chosen and
 * offers a rescan. Both listeners are added in onCreate and removed in onDestroy, along with the
 * delayed retry.
 */
package cn.selnorex.l38t.activity.new_bind;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnorex.bluetooth.bean.BluetoothScanDevice;
import com.selnorex.bluetooth.interfaces.BluetoothManagerDeviceConnectListener;
import com.selnorex.bluetooth.interfaces.BluetoothManagerScanListener;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.manage.BluetoothListenerManager;

import java.util.ArrayList;
import java.util.List;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.activity.bind.BindDeviceActivity;
import cn.selnorex.l38t.app.GlobalApp;

/**
 * Looks for bands and lists those found; a tap connects to the chosen one, and once it takes
 * commands the binding starts. Rescan looks again.
 */
public class BindDeviceScanActivity extends BaseActivity {

    @BindView(R.id.tv_scan_state)
    TextView tvScanState;
    @BindView(R.id.lv_devices)
    ListView lvDevices;
    @BindView(R.id.btn_rescan)
    Button btnRescan;

    /**
     * devices and rows are kept parallel, so row i describes devices.get(i); the item click relies
     * on this to turn a position back into a device.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private BluetoothDevice chosen;

    /**
     * A second discovery request, posted one second after scan(); connect and onDestroy remove it.
     */
    private final Runnable scanAgain = new Runnable() {
        @Override
        public void run() {
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).startDiscovery();
        }
    };

    private final BluetoothManagerScanListener scanListener = new BluetoothManagerScanListener() {
        @Override
        public void onDeviceFound(BluetoothScanDevice scanDevice) {
            BluetoothDevice device = scanDevice.device;
            // Results are dropped once a device is chosen, when they have no name, or when the
            // device is already listed, so each band shows only once per scan.
            if (chosen != null || TextUtils.isEmpty(device.getName()) || devices.contains(device)) {
                return;
            }
            devices.add(device);
            // A two-line row: the name, then the address, two spaces and the signal, e.g. "-60
            // dBm".
            rows.add(device.getName() + "\n" + device.getAddress() + "  " + scanDevice.rssi + " dBm");
            adapter.notifyDataSetChanged();
            tvScanState.setText(R.string.choose_band);
        }

        @Override
        public void onDeviceScanEnd() {
            // While a connection is under way, the end of a scan must not reset the status text or
            // show the rescan button.
            if (chosen == null) {
                tvScanState.setText(devices.isEmpty() ? R.string.no_band_found : R.string.choose_band);
                btnRescan.setVisibility(View.VISIBLE);
            }
        }
    };

    private final BluetoothManagerDeviceConnectListener connectListener = new BluetoothManagerDeviceConnectListener() {
        @Override
        public void onConnected(BluetoothDevice device) {
        }

        @Override
        public void onEnableToSendComand(BluetoothDevice device) {
            // Only the device this screen chose counts, matched by address; other devices that
            // become ready are ignored.
            if (chosen != null && chosen.getAddress().equals(device.getAddress())) {
                dismissLoadingDialog();
                Intent intent = new Intent(BindDeviceScanActivity.this, BindDeviceActivity.class);
                // The chosen device goes to the binding screen as the "BluetoothDevice" extra, and
                // finish keeps the scan screen out of the back stack.
                intent.putExtra("BluetoothDevice", chosen);
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void onConnectFailed() {
            connectFailed();
        }

        @Override
        public void onConnectDeviceTimeOut() {
            connectFailed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device_scan);
        setTitle(getString(R.string.title_setup_new_device));
        // The adapter shows rows directly, so changing rows and then calling notifyDataSetChanged
        // updates the list.
        adapter = new ArrayAdapter<>(this, R.layout.item_bind_device, rows);
        lvDevices.setAdapter(adapter);
        lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                connect(devices.get(position));
            }
        });
        BluetoothListenerManager.getInstance().getScanListeners().add(scanListener);
        BluetoothListenerManager.getInstance().addConnectListener(connectListener);
        scan();
    }

    @OnClick(R.id.btn_rescan)
    public void scan() {
        // Old results are cleared before a new discovery so that list positions stay matched to
        // devices.
        devices.clear();
        rows.clear();
        adapter.notifyDataSetChanged();
        tvScanState.setText(R.string.scanning);
        btnRescan.setVisibility(View.GONE);
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).startDiscovery(true);
        // The manager's service may still be binding: ask again once it is.
        lvDevices.postDelayed(scanAgain, 1000);
    }

    private void connect(BluetoothDevice device) {
        // chosen is set first so that scan results arriving from now on are dropped.
        chosen = device;
        // Cancels the pending retry, which would otherwise restart discovery during the
        // connection.
        lvDevices.removeCallbacks(scanAgain);
        AppsBluetoothManager manager = AppsBluetoothManager.getInstance(GlobalApp.getAppContext());
        manager.cancelDiscovery();
        showBigLoadingProgress(getString(R.string.connecting));
        manager.connectDevice(device.getAddress());
    }

    private void connectFailed() {
        // The views are changed on the UI thread. The null check means that a failure and a
        // timeout for the same attempt are handled only once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (chosen != null) {
                    chosen = null;
                    dismissLoadingDialog();
                    tvScanState.setText(R.string.connect_band_failed);
                    btnRescan.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the retry and both listeners so that nothing calls into this activity after it
        // is destroyed.
        lvDevices.removeCallbacks(scanAgain);
        BluetoothListenerManager.getInstance().getScanListeners().remove(scanListener);
        BluetoothListenerManager.getInstance().removeConnectListener(connectListener);
    }
}
