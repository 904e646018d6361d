/*
 * Owns a process-wide singleton that binds a Bluetooth service, follows connection state through
 * broadcasts, and runs a request/response queue of device commands. Callers pass commands to
 * sendCommand or sendCommands. An ExecCmdRunable posted to BackgroundThread then calls sendOrWait
 * for each command, which waits until the service reports it can take commands and the deque is
 * empty, then appends the command and writes it. Replies arrive as local broadcasts, are
 * reassembled by PackRecevieHelper, are parsed by the command at the head of the deque, and are
 * resolved through commandCallBack, which removes that head and notifies the command. Adapter
 * on/off broadcasts and GATT disconnect or timeout broadcasts drive rebinding and a bounded
 * reconnect loop whose outcome reaches the registered connect listeners. The deque,
 * nowSendCommand, stopFlag and isNowReceving are shared between the background thread and the
 * receiver callbacks.
 */
package com.selnorex.bluetooth.manage;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.selnorex.bluetooth.app.BluetoothApplicationContext;
import com.selnorex.bluetooth.bean.BluetoothScanDevice;
import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.config.BluetoothConnectConfig;
import com.selnorex.bluetooth.interfaces.BluetoothManagerDeviceConnectListener;
import com.selnorex.bluetooth.interfaces.BluetoothManagerScanListener;
import com.selnorex.bluetooth.interfaces.BluetoothStateListener;
import com.selnorex.bluetooth.interfaces.HeartRateBloodOxygenListener;
import com.selnorex.bluetooth.protocol.CommandSendHelper;
import com.selnorex.bluetooth.protocol.PackRecevieHelper;
import com.selnorex.bluetooth.protocol.PackageConstant;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.BaseResp;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.protocol.command.base.DeviceSendCommand;
import com.selnorex.bluetooth.utils.BackgroundThread;
import com.selnorex.bluetooth.utils.BaseUtil;
import com.selnorex.bluetooth.utils.BluetoothLogger;
import com.selnorex.bluetooth.utils.CommonUtil;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Bluetooth connection and instruction management
 */
public class AppsBluetoothManager {

    /**
     * Lazily created singleton. It is volatile so the double-checked locking in getInstance
     * publishes a fully constructed instance. onDestroy sets it back to null, so the next
     * getInstance builds a fresh one.
     */
    private static volatile AppsBluetoothManager bluetoothManager;

    private final static String TAG = AppsBluetoothManager.class.getSimpleName();
    /**
     * sendOrWait sleeps this many milliseconds per poll and adds it to its elapsed counters, so a
     * 30000 ms limit is crossed after 376 polls (376 × 80 = 30080).
     */
    private static final int CHECK_TIME = 80;//every 80 ms to check available
    /**
     * 1000 × 60 × 10 = 600000 ms, the upper bound on total time sendOrWait keeps extending its
     * wait while a multi-package reply is still arriving.
     */
    private static final long DATA_RECEVIE_TOTAL_TIME = 1000 * 60 * 10;//instruction receiving timeout value
    /**
     * True while bound to BluetoothService with mGattReceiver registered. It guards
     * registerService and unregisterService so each runs once per bind cycle.
     */
    private boolean mIsBindService;
    /**
     * Address given to connectDevice. onServiceConnected uses it only when no default MAC is
     * stored, then sets it to null after one attempt. The empty value set by
     * disConnectDevice(false) and clearMMacAddress is skipped like null.
     */
    private String mMacAddress;
    /**
     * Set by killCommandRunnable to end ExecCmdRunable loops and sendOrWait waits. Every send
     * method clears it before posting a new runnable.
     */
    private volatile boolean stopFlag = false;
    /**
     * Reconnect attempts started by doReconnectDevice since the last reset. It is zeroed on
     * ready-to-send, on exhaustion, on connectDevice, on startDiscovery and on unregisterService.
     */
    private int gttConnectCount = 0;
    /**
     * True after a reply parses to 3 (more packages follow). It lets sendOrWait stretch its wait
     * for a busy deque.
     */
    private volatile boolean isNowReceving = false;
    /**
     * Command most recently written to the device. A reply is parsed only when this matches the
     * deque head by compareCommandSign.
     */
    private volatile BaseCommand nowSendCommand;
    /**
     * Most recently posted runnable; killCommandRunnable can remove only this one from
     * BackgroundThread.
     */
    private ExecCmdRunable execCmdRunable;


    /**
     * Stored as the application context, so the singleton does not keep an Activity alive.
     */
    private Context mContext;
    /**
     * Set in onServiceConnected and cleared by onServiceDisconnected or unregisterService. Almost
     * every operation checks it for null before use.
     */
    private BluetoothService mService = null;
    /**
     * Reassembles incoming fragments into whole packages and runs a receive timer. When that timer
     * expires, the head command fails with -2.
     */
    private PackRecevieHelper packRecevieHelper;

    /**
     * FIFO of commands whose head is the one in flight. sendOrWait appends only when the deque is
     * empty, so it normally holds a single command.
     */
    private volatile BlockingDeque<BaseCommand> commandBlockingDeque;


    /**
     * Binds the service (only when Bluetooth is on) before init registers the adapter receiver,
     * creates the deque and hooks the receive timeout.
     */
    private AppsBluetoothManager(Context context) {
        this.mContext = context.getApplicationContext();

        registerService();
        init();
    }

    /**
     * Get the instance of the Bluetooth operation，If it doesn’t exist, it will create a new instance,otherwise it will return the first instance created.
     *
     * @param context
     * @return
     */
    public static AppsBluetoothManager getInstance(Context context) {
        // The context argument is not used; the instance is built from
        // BluetoothApplicationContext's context.
        if (null == bluetoothManager) {
            synchronized (AppsBluetoothManager.class) {
                if (null == bluetoothManager) {
                    // When that application context is not set, nothing is created and the method
                    // returns null, so callers must handle null.
                    if (!BluetoothApplicationContext.checkApplicationContextNull()) {
                        bluetoothManager = new AppsBluetoothManager(BluetoothApplicationContext.getInstance().getAppContext());
                    }

                }
            }
        }
        return bluetoothManager;
    }

    /**
     * registerService
     */
    private synchronized void registerService() {
        // Binding only happens while the adapter is enabled. Otherwise mIsBindService stays false
        // until the STATE_ON broadcast calls redoRegiresterService.
        if (!mIsBindService && isBluetoothEnable()) {
            Intent bindIntent = new Intent(mContext, BluetoothService.class);
            mContext.bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            // GATT events come through LocalBroadcastManager, while adapter state uses the system
            // receiver registered in init.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mGattReceiver, BluetoothService.makeGattIntentFilter());
            mIsBindService = true;
        }
    }

    private void init() {
        // Registered once per instance and unregistered in onDestroy. This receiver is what
        // rebinds the service when Bluetooth is switched on.
        mContext.registerReceiver(mBluetoothAdapterReceiver, BluetoothService.makeBluetoothAdapterIntentFilter());//BluetoothAdapter broadcast
        commandBlockingDeque = new LinkedBlockingDeque<>();
        packRecevieHelper = PackRecevieHelper.getInstance();
        // A receive-timer expiry resolves the head command as timeout (-2), which also clears
        // every other queued command.
        packRecevieHelper.setPackRecevieListener(new PackRecevieHelper.PackRecevieListener() {
            @Override
            public void onTimeOut() {
                commandCallBack(-2, null);
            }
        });
    }

    /**
     * Service connection
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            // The cast requires the binder to be BluetoothService's in-process LocalBinder.
            BluetoothService.LocalBinder binder = (BluetoothService.LocalBinder) rawBinder;
            mService = binder.getService();
            // Service init must succeed before any connection attempt. On failure only a log is
            // written and no connect callback fires.
            if (mService != null && mService.init()) {
                BluetoothLogger.d(TAG, "Service init success...");
                // Connection order: the stored default MAC is tried first, as an already bonded
                // device and then by scanning. mMacAddress from connectDevice is tried only when
                // no default MAC is stored.
                String mac = BluetoothConfig.getDefaultMac(mContext);
                boolean connectFlag = false;
                if (!TextUtils.isEmpty(mac)) {
                    // Returns true once the service was asked to connect to a bonded device, not
                    // when the link is up. The outcome arrives later as GATT broadcasts.
                    if (connectPairedDevice(mac)) {
                        connectFlag = true;
                        BluetoothLogger.d(TAG, "device is connected,discovery services");
                    } else {
                        BluetoothLogger.d(TAG, "Try to use the cached local address reconnect");
                        connectFlag = connectAddressByScan(mac);
                        if (!connectFlag) {
                            BluetoothLogger.d(TAG, "the cached local address can't create a connection");
                        }
                    }
                } else {
                    // Both null and empty count as no address here.
                    if (mMacAddress != null && !mMacAddress.equals("")) {
                        BluetoothLogger.d(TAG, "Try to use the local default address reconnect");
                        connectFlag = connectAddress(mMacAddress);
                        // Cleared so this address is tried only once per service connection.
                        mMacAddress = null;
                        if (!connectFlag) {
                            BluetoothLogger.d(TAG, "the local default address can't create a connection");
                        }
                    } else {
                        BluetoothLogger.d(TAG, "the local default address and cached address is null,can't create a connection");
                    }
                }
                // When no attempt could even be started, failure (state 2) is reported. This also
                // resets device info and kills the command runnable.
                if (!connectFlag) {
                    onConnectCallback(2, null);//callback connection exception
                }

            } else {
                BluetoothLogger.d(TAG, "Service init Fail...");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
        }
    };

    /**
     * Bluetooth status broadcast
     */
    private BroadcastReceiver mBluetoothAdapterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // Defaults to 0 when the extra is missing; 0 matches no case, so nothing
                    // happens.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            BluetoothLogger.d(TAG, "onReceive---------STATE_TURNING_ON");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            BluetoothLogger.d(TAG, "onReceive---------STATE_ON");
                            for (BluetoothStateListener listener : BluetoothListenerManager.getInstance().getStateListeners()) {
                                listener.stateOn();
                            }
                            // Rebinding here gets a service that could not bind while the adapter
                            // was off, which leads to onServiceConnected and its reconnect.
                            redoRegiresterService();//re-register the service when bluetooth turns on
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            BluetoothLogger.d(TAG, "onReceive---------STATE_TURNING_OFF");
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            BluetoothLogger.d(TAG, "onReceive---------STATE_OFF");
                            for (BluetoothStateListener listener : BluetoothListenerManager.getInstance().getStateListeners()) {
                                listener.stateOff();
                            }
                            // Queued work is stopped first, then the service is disconnected,
                            // closed and unbound, then anything still queued is dropped without
                            // callbacks.
                            killCommandRunnable();
                            unregisterService();//release the service when bluetooth turns off
                            clearCommandBlockingDeque();
                            break;

                    }
                    break;
            }

        }
    };

    /**
     * Gatt Receive data broadcast
     */
    private BroadcastReceiver mGattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
            // Actions are matched as literal strings and must equal what BluetoothService
            // broadcasts and lists in makeGattIntentFilter.
            if ("cn.selnorex.bluetooth.manage.ACTION_DATA_AVAILABLE".equals(action)) { //receved data
                byte[] bytes = intent.getByteArrayExtra("cn.selnorex.bluetooth.manage.EXTRA_DATA");
                // Only a raw fragment; assembly, matching and callbacks happen in
                // handleBluetoothRecevieData.
                handleBluetoothRecevieData(bytes);
            } else if ("cn.selnorex.bluetooth.manage.ACTION_BLUETOOTH_PRI_NOT_GRANT".equals(action)) { //bluetooth permission is not be granted
                BluetoothLogger.d(TAG, "ACTION_BLUETOOTH_PRI_NOT_GRANT...");
            } else if ("cn.selnorex.bluetooth.manage.ACTION_FIND_DEVICE".equals(action)) { //find a device
                BluetoothLogger.d(TAG, "ACTION_FIND_DEVICE...");
                // The extra must be a BluetoothScanDevice under this key or the cast throws.
                BluetoothScanDevice device = (BluetoothScanDevice) intent.getExtras().get("cn.selnorex.bluetooth.manage.EXTRA_DATA");
                for (BluetoothManagerScanListener listener : BluetoothListenerManager.getInstance().getScanListeners()) {
                    listener.onDeviceFound(device);
                }
            } else if ("cn.selnorex.bluetooth.manage.ACTION_NOT_FIND_DEVICE".equals(action)) { //find device end
                BluetoothLogger.d(TAG, "ACTION_FIND_END_DEVICE...");
                for (BluetoothManagerScanListener listener : BluetoothListenerManager.getInstance().getScanListeners()) {
                    listener.onDeviceScanEnd();
                }
            } else if ("cn.selnorex.bluetooth.manage.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) { //Bluetooth connection is established
                BluetoothLogger.d(TAG, "ACTION_GATT_SERVICES_DISCOVERED...");
                // State 1 only means services were discovered; commands wait for the ready-to-send
                // action.
                BluetoothDevice device = (BluetoothDevice) intent.getExtras().get("cn.selnorex.bluetooth.manage.EXTRA_DATA");
                onConnectCallback(1, device);

            } else if ("cn.selnorex.bluetooth.manage.ACTION_GATT_GET_READY_TO_SEND".equals(action)) {//It can send orders when bluetooth connectes， the last callback of the current connection flow
                BluetoothLogger.d(TAG, "ACTION_GATT_GET_READY_TO_SEND...");
                // Device functions are enabled before listeners hear state 3 and before the queue
                // is resumed.
                BluetoothListenerManager.getInstance().enableDeviceFunctions();
                BluetoothDevice device = (BluetoothDevice) intent.getExtras().get("cn.selnorex.bluetooth.manage.EXTRA_DATA");
                onConnectCallback(3, device);
                //After the connection is successful  send the command that was waiting in line before
                sendCommandToBluetooth("ACTION_GATT_GET_READY_TO_SEND");
            } else if ("cn.selnorex.bluetooth.manage.ACTION_HEART_DATA_AVAILABLE".equals(action)) {//return heart rate
                BluetoothLogger.d(TAG, "ACTION_HEART_DATA_AVAILABLE...");
                // Listeners receive 0 when the extra is missing.
                int heartRate = intent.getIntExtra("cn.selnorex.bluetooth.manage.EXTRA_DATA", 0);
                for (HeartRateBloodOxygenListener listener : BluetoothListenerManager.getInstance().getHeartRateBloodOxygenListeners()) {
                    listener.onHeartRateAvailable(heartRate);
                }
            } else if ("cn.selnorex.bluetooth.manage.ACTION_BLOOD_OXYGEN_DATA_AVAILABLE".equals(action)) {//return bloodoxygen
                BluetoothLogger.d(TAG, "ACTION_BLOOD_OXYGEN_DATA_AVAILABLE...");
                // Same default of 0 when the extra is missing.
                int bloodOxygen = intent.getIntExtra("cn.selnorex.bluetooth.manage.EXTRA_DATA", 0);
                for (HeartRateBloodOxygenListener listener : BluetoothListenerManager.getInstance().getHeartRateBloodOxygenListeners()) {
                    listener.onBloodOxygenAvailable(bloodOxygen);
                }
            } else if ("cn.selnorex.bluetooth.manage.ACTION_GATT_CONNECTED".equals(action)) { //Bluetooth connection status => STATE_CONNECTED
                BluetoothLogger.d(TAG, "ACTION_GATT_CONNECTED...");
            } else if ("cn.selnorex.bluetooth.manage.ACTION_GATT_TIMEOUT".equals(action)) { //Bluetooth connection status => timeout
                BluetoothLogger.d(TAG, "ACTION_GATT_SERVICES_TIMEOUT...");
                // Timeout and disconnect both go through the bounded reconnect in
                // doReconnectDevice.
                doReconnectDevice();//reconnect
            } else if ("cn.selnorex.bluetooth.manage.ACTION_GATT_DISCONNECTED".equals(action)) {//Bluetooth connection status => STATE_DISCONNECTED
                BluetoothLogger.d(TAG, "ACTION_GATT_DISCONNECTED...");
                doReconnectDevice();
            }
        }

    };

    /**
     * callback connection status
     *
     * @param state
     * @param device
     */
    private void onConnectCallback(int state, BluetoothDevice device) {

        // Side effects for states 2, 3 and 4 run inside the loop, once per listener. With no
        // listeners registered, neither the device reset nor the runnable kill happens.
        if (null != BluetoothListenerManager.getInstance().getConnectListeners()) {
            for (BluetoothManagerDeviceConnectListener listener : BluetoothListenerManager.getInstance().getConnectListeners()) {
                switch (state) {
                    case 1: {//connected, services discovered
                        listener.onConnected(device);
                        break;
                    }
                    case 3: {//ready to send commands
                        // A completed connection restores the full reconnect budget.
                        gttConnectCount = 0;
                        listener.onEnableToSendComand(device);
                        break;
                    }
                    case 2: {//connect failed
                        // Device display values are zeroed and any command runnable is stopped
                        // before the listener hears of the failure.
                        resetLocalDeviceInfo();
                        killCommandRunnable();
                        listener.onConnectFailed();
                        break;
                    }
                    case 4: {//connect timeout
                        resetLocalDeviceInfo();
                        killCommandRunnable();
                        listener.onConnectDeviceTimeOut();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reconnect to the default device after a delay.
     * Gives up when the reconnect count reaches BluetoothConnectConfig.getTotalReconnectTimes()
     * or when the service is missing or bluetooth is not on.
     */
    private void doReconnectDevice() {
        BluetoothLogger.d(TAG, "Bluetooth reconnect " + gttConnectCount + " tims");
        // Budget exhausted. With a total of 3, three started reconnects raise the count to 3, so
        // the fourth disconnect or timeout lands here. disConnectDevice(false) sets the count to
        // the total, so its own disconnect ends here instead of reconnecting.
        if (gttConnectCount >= BluetoothConnectConfig.getTotalReconnectTimes()) {
            gttConnectCount = 0;
            // A pending head command fails with code 1, which clears the deque.
            if (commandBlockingDeque.size() > 0) {
                commandCallBack(1, null);
            } else {
                BluetoothLogger.d(TAG, "No command，connect times over，do not operate");
            }
            onConnectCallback(2, null);//callback the exception state
        } else {
            // Reconnects only while the service exists and the adapter is on; otherwise failure
            // (state 2) is reported at once.
            if (mService != null && mService.getBluetoothAdapterState() == BluetoothAdapter.STATE_ON) {
                //Reconnect at an interval
                BackgroundThread.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reconnects to the stored default MAC, not to mMacAddress. With no stored
                        // MAC, connectAddress returns false and state 4 is reported.
                        boolean flag = connectAddress(BluetoothConfig.getDefaultMac(mContext));
                        if (flag) {
                            BluetoothLogger.d(TAG, "disconnected,auto reconnect");
                            // Only started attempts count against the budget. An attempt that
                            // could not start reports timeout instead.
                            gttConnectCount++;
                        } else {
                            onConnectCallback(4, null);//callback the exception state
                        }
                    }
                }, BluetoothConnectConfig.getReconnectDeviceDelayTime());
            } else {
                onConnectCallback(2, null);//callback the exception state
            }

        }
    }

    /********************************************
     * Operation instruction
     *********************************************/

    /**
     * start the thread to process the command
     *
     * @param command
     */
    public synchronized void sendCommand(BaseCommand command) {
        // A null command is ignored without any callback.
        if (command != null) {
            // Without a stored default MAC, the command fails at once with code 1 and the deque is
            // cleared.
            if (BluetoothConfig.getDefaultMac(mContext) != null && BluetoothConfig.getDefaultMac(mContext).length() > 0) {
                // Cleared so an earlier killCommandRunnable does not stop the new runnable.
                stopFlag = false;
                // Overwrites the previous runnable reference. An earlier runnable still posted
                // keeps running, though stopFlag halts all of them.
                execCmdRunable = new ExecCmdRunable(command);
                BackgroundThread.post(execCmdRunable);
            } else {
                commandCallBack(command, 1);
                clearCommandBlockingDeque();
            }
        }
    }

    /**
     * start the thread to process the command
     *
     * @param commands
     */
    public synchronized void sendCommands(List<BaseCommand> commands) {
        if (commands != null && commands.size() > 0) {
            if (BluetoothConfig.getDefaultMac(mContext) != null && BluetoothConfig.getDefaultMac(mContext).length() > 0) {
                stopFlag = false;
                // The list is copied into the runnable, so later changes to it do not affect this
                // batch.
                execCmdRunable = new ExecCmdRunable(commands);
                BackgroundThread.post(execCmdRunable);
            } else {
                // Only the first command of the batch gets a failure callback; the rest get none.
                commandCallBack(commands.get(0), 1);
                clearCommandBlockingDeque();
            }
        }
    }

    /**
     * interrupt thread operation
     */
    public synchronized void killCommandRunnable() {
        // Does nothing when no runnable was ever posted, leaving stopFlag unchanged.
        if (execCmdRunable != null) {
            stopFlag = true;
            // With nowSendCommand cleared and the deque emptied, a late reply for the old command
            // is no longer parsed.
            nowSendCommand = null;
            clearCommandBlockingDeque();
            BackgroundThread.removeTask(execCmdRunable);
        }
    }

    /**
     * send a command without checking for a bound device
     */
    public synchronized void sendCommandNoBind(BaseCommand command) {
        // Unlike sendCommand, this posts without checking for a stored default MAC or for null.
        stopFlag = false;
        execCmdRunable = new ExecCmdRunable(command);
        BackgroundThread.post(execCmdRunable);
    }


    /**
     * send a batch of commands without checking for a bound device
     */
    public synchronized void sendCommandsNoBind(List<BaseCommand> commands) {
        // An empty list posts a runnable that only clears its own copy.
        stopFlag = false;
        execCmdRunable = new ExecCmdRunable(commands);
        BackgroundThread.post(execCmdRunable);
    }

    /**
     * check whether the command is already at the head of the queue
     *
     * @param sendCommand
     * @return
     */
    private boolean isInfrontBlockingDeque(BaseCommand sendCommand) {
        // Only the head is compared, using both sign and built bytes.
        if (commandBlockingDeque != null && commandBlockingDeque.size() > 0) {
            if (sendCommand != null) {
                BaseCommand nowCommand = commandBlockingDeque.getFirst();
                if (nowCommand != null && compareCommandSign(nowCommand, sendCommand)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * check if the command can be sent
     *
     * @param command
     * @return
     */
    private boolean sendCheck(BaseCommand command) {
        if (isInfrontBlockingDeque(command)) {
            // An identical command (same sign and bytes) already at the head is reported as not
            // sendable.
            BluetoothLogger.d(TAG, "command(" + BaseUtil.bytesToHexString(command.buildCommand()) + ") is already in the current head of the queue,return");
            return false;
        }
        // The same rule applies to the command most recently written.
        if (nowSendCommand != null && compareCommandSign(nowSendCommand, command)) {
            BluetoothLogger.d(TAG, "command(" + BaseUtil.bytesToHexString(command.buildCommand()) + ") has been processed,return");
            return false;
        }
        return true;
    }

    /**
     * wait until the command can be queued and sent, or give up with a failure callback
     *
     * @param command
     */
    private void sendOrWait(BaseCommand command) {
        // timeC is the time waited in the current phase (reset or halved), timeT the total time
        // waited for a busy deque, and timeR the number of rebinds tried while the service was not
        // ready.
        long timeC = 0;
        long timeT = 0;
        long timeR = 0;
        while (!(stopFlag)) {
            // The check result is only logged; the command goes on to the readiness wait either
            // way.
            if (!sendCheck(command)) {
                BluetoothLogger.d(TAG, "command(" + BaseUtil.bytesToHexString(command.buildCommand()) + "),send check failed");
            }

            boolean sendFlag = false;
            if (isEnableCmd()) {
                // Another command is in flight, so the loop polls every CHECK_TIME ms.
                if (commandBlockingDeque != null && commandBlockingDeque.size() > 0) {
                    sendFlag = false;
                    CommonUtil.threadDelayTime(CHECK_TIME);
                    timeC = timeC + CHECK_TIME;
                    timeT = timeT + CHECK_TIME;
                    // After about 30 s of a busy deque, a reply still arriving with total wait at
                    // most 10 minutes halves timeC to, for example, 15040, allowing 188 more polls
                    // (about 15 s). Otherwise the command fails with code 1 and is never queued.
                    if (timeC > 30000) {
                        if (isNowReceving && timeT <= DATA_RECEVIE_TOTAL_TIME) {
                            BluetoothLogger.d(TAG, "receving，to wait for half the time");
                            timeC = timeC / 2;
                            continue;
                        }
                        // This overload does not touch the deque, so the command in flight stays
                        // at the head.
                        commandCallBack(command, 1);//failed callback to caller
                        BluetoothLogger.d(TAG, "command(" + BaseUtil.bytesToHexString(command.buildCommand()) + ") waiting impatiently, run away.");
                    } else {
                        continue;
                    }
                } else {
                    // Deque empty and service ready, so control falls through to append and send.
                    sendFlag = true;//can send commands
                }
            } else {
                sendFlag = false;
                BluetoothLogger.d(TAG, "command(" + BaseUtil.bytesToHexString(command.buildCommand()) + "),didn't initialize complete, waiting");
                CommonUtil.threadDelayTime(CHECK_TIME);
                timeC = timeC + CHECK_TIME;
                // After about 6 s (76 polls × 80 = 6080 ms) without readiness, the service is
                // rebound once and the phase timer restarts. A second 6 s without readiness fails
                // the command.
                if (timeC > 6000) {
                    if (timeR < 1) {//there is only a chance to reconnect at time interval
                        BluetoothLogger.d(TAG, "command(" + BaseUtil.bytesToHexString(command.buildCommand()) + ") try to reconnect device");
                        timeC = 0;
                        redoRegiresterService();
                        timeR++;
                        continue;
                    } else {
                        BluetoothLogger.d(TAG, "command(" + BaseUtil.bytesToHexString(command.buildCommand()) + ") initialize waiting impatiently, run away.");
                        commandCallBack(command, 1);
                    }
                } else {
                    continue;
                }
            }

            BluetoothLogger.d(TAG, "Out of the command process cycle");
            if (sendFlag) {
                // Appended before sending because sendCommandToBluetooth always sends whatever is
                // at the head.
                commandBlockingDeque.addLast(command);
                sendCommandToBluetooth("sendOrWait");
            }
            return;//return as long as not hit the continue condition,Either send a command or return to the calling method directly
        }
        // Reached only when stopFlag is set before or during the wait; the command then fails with
        // code 1.
        BluetoothLogger.d(TAG, "command(" + BaseUtil.bytesToHexString(command.buildCommand()) + "),stop to send");
        commandCallBack(command, 1);
    }

    /**
     * Received data processing
     *
     * @param recevieBuffer
     */
    private void handleBluetoothRecevieData(byte[] recevieBuffer) {

        //Data assembly treatment
        BaseResp resp = packRecevieHelper.handlePack(recevieBuffer);

        //data assembly completed，can return data
        if (resp.getStep() == PackageConstant.RECEVIE_END) {
            // Nothing happens until PackRecevieHelper reports RECEVIE_END. Partial fragments stay
            // buffered in the helper, and an empty assembled package is dropped.
            if (resp.getResp().length > 0) {
                byte[] recevieResult = resp.getResp();

                BluetoothLogger.d(TAG, "recevie a package=" + BaseUtil.bytesToHexString(recevieResult));

                //mcu function package
                DeviceSendCommand deviceSendCommand = BluetoothListenerManager.getInstance().isDeviceFunctionsData(recevieBuffer);
                // A non-null result marks a package the device sent on its own. It goes to the
                // function listener instead of the command queue, and the check is given the raw
                // fragment.
                if (deviceSendCommand == null) {
                    // Stays -1 when there is no head, the head differs from nowSendCommand, the
                    // package is shorter than 5 bytes, or parsing throws. -1 then fails the head
                    // and clears the deque.
                    int ret = -1;
                    if (commandBlockingDeque.size() > 0) {
                        BaseCommand command = commandBlockingDeque.getFirst();
                        if (compareCommandSign(nowSendCommand, command)) {//The receiving data packet and the sent package should be the same command
                            if (recevieResult.length >= 5) {
                                try {
                                    int praseResult = nowSendCommand.praseResponseContent(recevieResult);
                                    // -3 means the command left parsing to the generic path, so
                                    // the action byte at index 2 decides.
                                    if (praseResult != -3) {
                                        ret = praseResult;
                                    } else {//check the command actions

                                        byte action = recevieResult[2];
                                        if (action == CommandConstant.ACTION_CHECK_RESPONSE) {
                                            // Little-endian length from bytes 3 and 4: 0x10 and
                                            // 0x01 give 16 + 256 = 272 bytes copied from offset 5.
                                            // A length past the end of the package throws, is
                                            // caught, and leaves ret at -1.
                                            int len = (recevieResult[3] & 0xff) + ((recevieResult[4] & 0xff) << 8);//content length, little-endian
                                            byte[] contents = new byte[len];
                                            System.arraycopy(recevieResult, 5, contents, 0, len);
                                            ret = nowSendCommand.parse80BytesArray(len, contents);
                                        } else if (action == CommandConstant.ACTION_SET_RESPONSE) {
                                            // A set response must be exactly
                                            // ACTION_SET_RESPONSE_LEN bytes long, with its result
                                            // byte at index 6; any other length leaves ret at -1.
                                            if (recevieResult.length == CommandConstant.ACTION_SET_RESPONSE_LEN) {
                                                byte result = recevieResult[6];

                                                ret = nowSendCommand.parse81BytesArray(result);

                                            }
                                        }

                                    }
                                } catch (Exception e) {
                                    BluetoothLogger.d(TAG, "parse recevied package error");
                                }
                            }
                        }
                    }


                    // Code 3 leaves the head in place so the next package can continue the reply.
                    if (ret == 3) {//more packages follow
                        isNowReceving = true;
                    } else {
                        isNowReceving = false;
                        // Code 4 resends the same head; the timer is stopped first so the send
                        // restarts it.
                        if (ret == 4) {//if data checked error, re-send the command
                            packRecevieHelper.finishTimer();//stop the receiving timer and send command re-timing
                            sendCommandToBluetooth("RESULTCODE_RE_SEND");

                        } else {
                            // Every other code, including -1 and unknown values, resolves the head
                            // through commandCallBack.
                            commandCallBack(ret, recevieResult);
                        }
                    }
                } else {
                    // A function package is dropped when no function listener is set.
                    if (BluetoothListenerManager.getInstance().getFunctionListener() != null) {
                        BluetoothListenerManager.getInstance().getFunctionListener().onFunction(deviceSendCommand);
                    }
                }
            }
        }
    }

    /**
     * callback the result of the command at the head of the queue
     *
     * @param ret
     * @param recevieResult
     */
    private void commandCallBack(int ret, byte[] recevieResult) {
        // Every call removes the head if there is one, whatever ret is. Codes without a case, such
        // as 3 or 4, drop it without any callback.
        if (commandBlockingDeque.size() > 0) {
            BaseCommand command = commandBlockingDeque.removeFirst();
            if (command != null) {
                switch (ret) {
                    case 0: {//success
                        // A mis-data command reports success only on its last package. Earlier
                        // successes are removed after a log only, and nowSendCommand keeps
                        // pointing at them.
                        if (command.isMisDataCommand()) {//mis data command
                            if (command.isMisDataCommand() && command.isMisDataCommandEnd()) {//this package is submitted by send this command, if during this period miss data, only the last package data will submit a success
                                BluetoothLogger.d(TAG, "success,callback!!!");
                                command.setRespContent(recevieResult);
                                nowSendCommand = null;
                                command.onSuccess();
                            } else {
                                BluetoothLogger.d(TAG, "misDataCommand success,callback!!!");
                            }
                        } else {
                            BluetoothLogger.d(TAG, "success,callback!!!");
                            command.setRespContent(recevieResult);
                            nowSendCommand = null;
                            command.onSuccess();
                        }


                        break;
                    }
                    case -2: {//Timeout
                        BluetoothLogger.d(TAG, "failed,callback!!!,reason=" + ret);
                        // Timeout clears all remaining commands, not only the head, and only the
                        // head is notified.
                        commandBlockingDeque.clear();//empty all command
                        nowSendCommand = null;
                        command.onFail();
                        break;
                    }
                    case -1:
                    case 1:
                    case 2: {
                        BluetoothLogger.d(TAG, "failed,callback!!!,reason=" + ret);
                        // Codes -1, 1 and 2 likewise drop every queued command with a single
                        // onFail on the head.
                        commandBlockingDeque.clear();
                        nowSendCommand = null;
                        command.onFail();
                        break;
                    }
                    // Code 5 calls onDataMis when the command has a data-mis callback; otherwise
                    // it is handled as a failure that clears the deque.
                    case 5: {//have miss data data
                        if (command.getDataMisResultCallback() != null) {
                            BluetoothLogger.d(TAG, "mis data,callback!!!");
                            command.setRespContent(recevieResult);
                            nowSendCommand = null;
                            command.onDataMis();
                        } else {
                            BluetoothLogger.d(TAG, "failed,callback!!!,reason=" + ret);
                            commandBlockingDeque.clear();//empty all command
                            nowSendCommand = null;
                            command.onFail();
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
        //Handle all commands, initializing the receive commands
        if (commandBlockingDeque.size() == 0) {
            // Once the deque is empty, the receive state is reset for the next command. This runs
            // even when the deque was already empty on entry.
            sendCommandInit();
        }
    }

    /**
     * callback the result of the given command
     *
     * @param command
     * @param ret
     */
    private void commandCallBack(BaseCommand command, int ret) {
        // Notifies a command directly without touching the deque. Codes 3, 4 and any others do
        // nothing, not even clear nowSendCommand.
        if (command != null) {
            switch (ret) {
                case 0: {//success
                    BluetoothLogger.d(TAG, "success,callback!!!");
                    nowSendCommand = null;
                    command.onSuccess();
                    break;
                }
                case -2:
                case -1:
                case 1:
                case 2:
                case 5: {
                    BluetoothLogger.d(TAG, "failed,callback!!!,reason=" + ret);
                    nowSendCommand = null;
                    command.onFail();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Initialize the instruction
     */
    private void sendCommandInit() {
        // Also called before every send and on an empty deque, so each command starts with a fresh
        // receive state.
        packRecevieHelper.recevieInit();//reset the timing of the data protection receiver
    }

    /**
     * To determine whether the instruction can be sent
     *
     * @return bluetooth status
     */
    private boolean isEnableCmd() {
        // False while the service is unbound; otherwise readiness is whatever the service reports.
        return null != mService && mService.isEnableCmd();
    }

    /**
     * Send the instruction to the bluetooth device
     */
    private void sendCommandToBluetooth(String tag) {

        // With no connected device the service is rebound and the head stays queued, to be sent
        // when ACTION_GATT_GET_READY_TO_SEND arrives.
        if (mService == null || !mService.isDeviceConnected()) {
            BluetoothLogger.d(TAG, "mService.getConnectionState() STATE_DISCONNECTED");
            reInit(false);
        } else if (commandBlockingDeque != null && commandBlockingDeque.size() > 0) {
            BaseCommand nowCommand = commandBlockingDeque.getFirst();
            if (nowCommand != null && packRecevieHelper != null) {
                try {
                    // The receive state is reset, nowSendCommand set and the timer started before
                    // the write, so the reply handler can match the reply against the head.
                    sendCommandInit();
                    nowSendCommand = null;
                    nowSendCommand = nowCommand;
                    packRecevieHelper.startTimer();//start the timing data receiver timer
                    BluetoothLogger.d(TAG, tag + ",sending command=" + BaseUtil.bytesToHexString(nowSendCommand.buildCommand()));
                    CommandSendHelper.getInstance().sendCommand(nowCommand);
                } catch (Exception e) {
                    // Fails the queued head, which also stops the receive timer.
                    commandCallBack(1, null);
                }
            } else {
                // A null head or missing helper fails through the deque-free overload, so that
                // head entry stays queued.
                commandCallBack(nowCommand, 1);
            }


        } else {
            BluetoothLogger.d(TAG, "empty command queue");
        }

    }

    /**
     * send instruction to the bluetooth
     *
     * @param content
     */
    public void sendByteContentToDevice(byte[] content) {
        // Writes raw bytes outside the queue, with no reply matching or receive timer.
        CommandSendHelper.getInstance().sendByeContent(content);
    }

    /**
     * To inform the watch to confirm by writing 0x03
     */
    public void sendConfirm0x03ToDevice() {
        // Also bypasses the queue and its reply tracking.
        CommandSendHelper.getInstance().writeConfirmByWriting0x03ToCharacteristic2();
    }

    /**
     * Reset the bluetooth connection，reinitialize receiving data the parameters
     *
     * @param isReset
     */
    private void reInit(boolean isReset) {
        BluetoothLogger.d(TAG, "mService  reInit");
        // Always rebinds; isReset additionally resets the receive state.
        redoRegiresterService();

        if (isReset) {
            sendCommandInit(); //resetting runtime initialization data receivers

        }
    }

    /**
     * compare the sign and content of two commands
     *
     * @param commandT
     * @param commandN
     * @return
     */
    private boolean compareCommandSign(BaseCommand commandT, BaseCommand commandN) {
        // Both commands need a non-null, non-empty sign and identical built bytes. Two commands
        // with the same sign but different parameter bytes count as different.
        if ((commandT != null) && (commandN != null)) {
            String signT = commandT.getCommandSign();
            String signN = commandN.getCommandSign();
            // buildCommand runs on both commands for every comparison.
            String commandStringT = BaseUtil.bytesToHexString(commandT.buildCommand());
            String commandStringN = BaseUtil.bytesToHexString(commandN.buildCommand());
            if ((signT != null) && (!"".equals(signT)) && (signN != null) && (!"".equals(signN))) {
                if ((signT.equals(signN)) && commandStringT.equals(commandStringN)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Start searching for devices
     */
    public void startDiscovery() {
        // Without autoInit, nothing happens while the service is unbound.
        startDiscovery(false);
    }

    /**
     * Start searching for devices
     *
     * @param autoInit
     */
    public void startDiscovery(boolean autoInit) {
        if (mService != null) {
            // The link is dropped without reconnect, which clears mMacAddress; the reconnect count
            // is then set back to 0 before scanning.
            disConnectDevice(false);
            gttConnectCount = 0;
            mService.startDiscovery();
        } else {
            // With no service and autoInit set, only a rebind happens; the scan itself is not
            // started here.
            if (isBluetoothEnable() && autoInit) {
                // Prepare mService should not initiate search
                reInit(true);
            }
        }
    }

    /**
     * stop looking for device
     */
    public void cancelDiscovery() {
        if (mService != null) {
            // No-op when unbound.
            mService.cancelDiscovery();
        }
    }

    /**
     * unpair the device through the service
     *
     * @param mac
     */
    public void unPairDevice(String mac) {
        if (mService != null) {
            // No-op when unbound.
            mService.unPairDevice(mac);
        }
    }

    /**
     * Disconnect bluetooth connection
     *
     * @param isNeedReconnect
     */
    public void disConnectDevice(boolean isNeedReconnect) {
        if (mService != null) {
            if (!isNeedReconnect) {
                // An empty address and a spent reconnect budget make the coming disconnect
                // broadcast end in failure (state 2) instead of a reconnect. Passing true keeps
                // both, so the link can come back.
                mMacAddress = "";
                gttConnectCount = BluetoothConnectConfig.getTotalReconnectTimes();
            }
            mService.disconnect();
        }
    }

    private boolean connectAddress(String mac) {
        // False when unbound, the adapter is off or the MAC is empty; otherwise the service's
        // connect result is returned.
        if ((mService != null) && isBluetoothEnable() && (!TextUtils.isEmpty(mac))) {
            return mService.connect(mac);
        }
        return false;
    }

    private boolean connectAddressByScan(String mac) {
        // Same guards as connectAddress, but the service reaches the address through a scan.
        if ((mService != null) && isBluetoothEnable() && (!TextUtils.isEmpty(mac))) {
            return mService.connectByScan(mac);
        }
        return false;
    }

    /**
     * connect the paired device with the given mac address
     *
     * @param mac
     * @return
     */
    private boolean connectPairedDevice(String mac) {
        if (mService != null && !TextUtils.isEmpty(mac)) {
            // A bonded device for the address is required. True means a connection was requested,
            // not that one exists.
            BluetoothDevice connectedDevice = mService.getPairedDevice(mac);
            if (connectedDevice != null && isBluetoothEnable()) {
                mService.connectBluetoothDevice(connectedDevice);
                return true;
            }
        }
        return false;
    }

    /**
     * Connect device
     */
    public boolean connectDevice(String mac) {
        // Stores the address for a later onServiceConnected with no default MAC, and restores the
        // reconnect budget.
        this.mMacAddress = mac;
        this.gttConnectCount = 0;
        return connectAddress(this.mMacAddress);
    }

    /**
     * create a pair between the app and the device
     *
     * @param device
     * @param showConfirmation
     * @return
     */
    public boolean createBound(BluetoothDevice device, boolean showConfirmation) {
        boolean paired = false;
        // Returns false when the service is unbound.
        if (null != mService) {
            paired = mService.makeBlePair(device, showConfirmation);
        }
        return paired;
    }

    /**
     * Release the service and unbind it
     */
    private synchronized void unregisterService() {
        // The link is disconnected and closed before unbinding; stopSelf follows and the reference
        // is then dropped.
        if (mService != null) {
            mService.disconnect();
            mService.close();
        }

        // Undone only while bound, so a second call skips the unbind and unregister.
        if (mIsBindService) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mGattReceiver);
            mContext.unbindService(mServiceConnection);
            mIsBindService = false;
        }
        gttConnectCount = 0;
        if (mService != null) {
            mService.stopSelf();
            mService = null;

        }
    }

    /**
     * Clear the queue
     */
    public void clearCommandBlockingDeque() {
        // Commands removed here get no callback.
        if (commandBlockingDeque != null) {
            commandBlockingDeque.clear();
        }
    }

    /**
     * re-register service
     */
    public synchronized void redoRegiresterService() {
        // A full unbind then bind. The bind happens only while Bluetooth is enabled.
        unregisterService();
        registerService();
    }

    /**
     * clear the cached mac address
     */
    public void clearMMacAddress() {
        // The empty value is skipped like null by onServiceConnected.
        this.mMacAddress = "";
    }

    /********************************************
     * tool of method
     *********************************************/

    /**
     * Whether the available Bluetooth
     *
     * @return
     */
    public static boolean isBluetoothEnable() {
        // Static. Returns false when the application context is not set, no BluetoothManager or
        // adapter exists, or the adapter is disabled.
        if (!BluetoothApplicationContext.checkApplicationContextNull()) {
            BluetoothManager mBluetoothManager = (BluetoothManager) BluetoothApplicationContext.getInstance()
                    .getAppContext().
                            getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager != null && mBluetoothManager.getAdapter() != null && mBluetoothManager.getAdapter().isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /********************************************
     * Unbinding method
     *********************************************/

    /**
     * unbind the device
     */
    public void doUnbindDevice(BluetoothDevice device) {
        // Unbonding needs a non-empty address, but the device reset, disconnect and onDestroy
        // always run, so the singleton is torn down either way.
        if (device != null && !TextUtils.isEmpty(device.getAddress())) {
            unbondDevice(device.getAddress());
        }

        resetLocalDeviceInfo();
        disConnectDevice(false);
        onDestroy();
    }

    /**
     * unbind device
     */
    public void doUnbindDevice(String deviceAddress) {
        // A null or empty address makes unbondDevice fall back to the stored default MAC.
        unbondDevice(deviceAddress);
        resetLocalDeviceInfo();
        disConnectDevice(false);
        onDestroy();
    }

    /**
     * unbind device
     *
     * @param deviceAddress
     */
    public void unbondDevice(String deviceAddress) {
        BluetoothManager mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);

        //mac address
        String macAddress = BluetoothConfig.getDefaultMac(mContext);

        //the incoming deviceAddress is prior to a pre-defined mac address
        if (!TextUtils.isEmpty(deviceAddress)) {
            macAddress = deviceAddress;
        }

        // Only bonded devices are searched; an address that is not bonded leaves nothing to
        // unpair.
        Set<BluetoothDevice> pairedDevices = mBluetoothManager.getAdapter().getBondedDevices();
        BluetoothDevice deviceUnbind = null;
        for (BluetoothDevice pairedDe : pairedDevices) {
            // Exact string comparison, so the address must match the adapter's format and letter
            // case.
            if (pairedDe.getAddress().equals(macAddress)) {
                deviceUnbind = pairedDe;
                break;
            }
        }
        if (deviceUnbind != null) {
            unpairDevice(deviceUnbind);
        }
    }


    /**
     * Unbind re-initialize some variables for all device
     */
    private void resetLocalDeviceInfo() {
        // Zeroes display and status values in GlobalVarManager. Called on connect failure, connect
        // timeout and unbind.
        GlobalVarManager.getInstance().setBatteryPower(0);
        GlobalVarManager.getInstance().setSportSleepMode(0);
        GlobalVarManager.getInstance().setDeviceDisplayStep(0);
        GlobalVarManager.getInstance().setDeviceDisplayCalorie(0);
        GlobalVarManager.getInstance().setDeviceDisplaySleep(0);
        GlobalVarManager.getInstance().setDeviceDisplayDistance(0);
        GlobalVarManager.getInstance().setDeviceDisplaySport(0);
        GlobalVarManager.getInstance().setDeviceDisplayHeartRate(0);
        GlobalVarManager.getInstance().setDeviceDisplayMood(0);
        GlobalVarManager.getInstance().setDeviceDisplayTired(0);
    }

    /**
     * unbind the device through the hidden removeBond method
     */
    private void unpairDevice(BluetoothDevice device) {
        try {
            // removeBond is not public API, so it is looked up and invoked by reflection; any
            // failure is only logged.
            Method m = device.getClass()
                    .getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * check whether the bluetooth device is connected
     *
     * @return
     */
    public boolean isDeviceConnected() {
        boolean flag = false;

        // Connected only when the service is bound, BluetoothService is running and the service
        // reports a connected device.
        if (mService != null && BluetoothApplicationContext.getInstance().getAppContext() != null) {
            boolean runningFlag = CommonUtil.isServiceRunning(BluetoothApplicationContext.getInstance().getAppContext(), BluetoothService.class.getName());

            if (runningFlag) {
                flag = mService.isDeviceConnected();

                if (flag) {
                    BluetoothLogger.d(TAG, "检查设备连接状态，已连接");
                } else {
                    BluetoothLogger.d(TAG, "检查设备连接状态，已断开连接");
                }
            }
        }

        return flag;
    }

    /**
     * return SDK version
     *
     * @return
     */
    public String getSDKVersion() {
        return "1.1.16";
    }

    /**
     * Tears down in order: stops commands, unbinds the service, unregisters the adapter receiver,
     * drops queued and helper state, then clears the singleton so getInstance rebuilds it. Any
     * exception silently skips the remaining steps.
     */
    public synchronized void onDestroy() {
        try {
            BluetoothLogger.d(TAG, "mIsBindService=" + mIsBindService);
            killCommandRunnable();
            unregisterService();
            if (mContext != null) {
                mContext.unregisterReceiver(mBluetoothAdapterReceiver);
            }
            clearCommandBlockingDeque();
            gttConnectCount = 0;
            clearMMacAddress();
            nowSendCommand = null;
            packRecevieHelper.onDestory();
            GlobalDataManager.getInstance().onDestory();
            BluetoothListenerManager.getInstance().onDestory();
            bluetoothManager = null;
            BluetoothLogger.d(TAG, "onDestroy");
        } catch (Exception e) {
        }
    }


    /**
     * Holds the commands in order and sends them one at a time through sendOrWait, rechecking
     * stopFlag between commands.
     */
    class ExecCmdRunable implements Runnable {

        /**
         * Keys run 0 to n−1 in list order, so get(i) by position returns commands in the order
         * given.
         */
        SparseArray<BaseCommand> sendCommands = new SparseArray<>();

        public ExecCmdRunable(BaseCommand command) {
            // The field initializer has already created the array, so this branch clears an empty
            // one.
            if (sendCommands != null) {
                sendCommands.clear();
            } else {
                sendCommands = new SparseArray<>();
            }
            sendCommands.append(0, command);
        }

        public ExecCmdRunable(List<BaseCommand> commands) {
            if (sendCommands != null) {
                sendCommands.clear();
            } else {
                sendCommands = new SparseArray<>();
            }

            // A null element is stored as is and reaches sendOrWait.
            for (int i = 0; i < commands.size(); i++) {
                sendCommands.append(i, commands.get(i));
            }
        }

        @Override
        public void run() {
            if (sendCommands != null && sendCommands.size() > 0) {
                // sendOrWait blocks until each command is queued, failed or stopped, so commands
                // go out strictly in order. Once stopFlag is set, the remaining commands are
                // skipped without callbacks.
                for (int i = 0; i < sendCommands.size() && !stopFlag; i++) {
                    sendOrWait(sendCommands.get(i));
                }
            }
            // Runs after normal completion and after a stop alike.
            clearSendCommand();
        }

        /**
         * Clear command
         */
        public void clearSendCommand() {
            BluetoothLogger.d(TAG, "清空进程指令");
            // Only this runnable's copy is cleared; the shared deque is untouched.
            if (sendCommands != null) {
                sendCommands.clear();
            }
        }
    }
}
