/*
 * Runs the bind sequence with one Bluetooth device picked on an earlier screen. On create it
 * builds a fixed list of protocol commands and hands it to the shared Bluetooth manager, and every
 * command reports to one shared result callback. When the final bind-end command succeeds and the
 * screen is still open, it shows the success views, stores the binding locally and starts
 * services. One second later it returns to the main screen. On the first failed command it stops
 * the queue and shows a dialog; that dialog, a tap on the info text, or back once the progress bar
 * is hidden clears the bind state and reopens the scan screen.
 */
package cn.selnorex.l38t.activity.bind;

import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.activity.new_bind.BindDeviceScanActivity;
import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.config.AppConfig;
import cn.selnorex.l38t.config.OTANotificationConfig;
import cn.selnorex.l38t.constant.AppUtil;
import cn.selnorex.l38t.eventbus.GlobalEvent;
import cn.selnorex.l38t.model.database.UserBindDevice;
import com.selnorex.bluetooth.utils.BluetoothLogger;
import cn.selnorex.netlib.util.DateUtil;
import cn.selnorex.l38t.utils.UnitTool;
import cn.selnorex.netlib.bean.account.UserInfoBean;
import cn.selnorex.push.lefit_beat_pro.SelnoRexPushService;
import cn.selnorex.uploaddata.lefit_beat_pro.SyncDataService;

import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.manage.BluetoothConnectCheckService;
import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.bind.BindEnd;
import com.selnorex.bluetooth.protocol.command.bind.BindStart;
import com.selnorex.bluetooth.protocol.command.device.DateTime;
import com.selnorex.bluetooth.protocol.command.device.DeviceUserHabit;
import com.selnorex.bluetooth.protocol.command.device.DeviceVersion;
import com.selnorex.bluetooth.protocol.command.device.Language;
import com.selnorex.bluetooth.protocol.command.device.Unit;
import com.selnorex.bluetooth.protocol.command.device.WatchID;
import com.selnorex.bluetooth.protocol.command.user.UserInfo;
import com.selnorex.bluetooth.utils.BackgroundThread;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class BindDeviceActivity extends BaseActivity {
    /**
     * Read from the intent extra "BluetoothDevice"; its address and name feed the default MAC, the
     * stored binding and the unbind call.
     */
    private BluetoothDevice bluetoothDevice;
    /**
     * Holds the start time in milliseconds while commands run, then successSave replaces it with
     * the elapsed time: a start of 10,000 and an end of 14,500 gives 4,500 ms, logged as 4 s by
     * integer division.
     */
    private long countBindTime;
    /**
     * Set by the first onFail and never reset here, so every later failure returns at once.
     */
    private boolean failed;

    @BindView(R.id.iv_tap_device)
    ImageView ivTapDevice;
    @BindView(R.id.tv_info)
    TextView  tvInfo;
    @BindView(R.id.pb)
    ProgressBar pb;

    /**
     * Every command built below gets this same instance, so its results all arrive in these two
     * methods.
     */
    BaseCommand.CommandResultCallback   iResultCallback = new BaseCommand.CommandResultCallback() {
        @Override
        public void onSuccess(BaseCommand baseCommand) {

            Log.d(TAG, baseCommand.getClass()
                    .getSimpleName() + "->onSuccess");
            // Only bind-end, the last command queued, leads to success; results of the earlier
            // commands are only logged.
            if (baseCommand instanceof BindEnd) {
                // If the screen is already finishing or destroyed, nothing is shown or saved and
                // the case is only logged.
                if (!isFinishing() && !isDestroyed()) {
                    showSuccessViews();
                    successSave();
                } else {
                    Log.d(TAG, "在没有完成本地保存就退出");
                }
            } else if (baseCommand instanceof DeviceUserHabit) {


            }

        }

        @Override
        public void onFail(BaseCommand baseCommand) {
            Log.d(TAG, baseCommand.getClass()
                    .getSimpleName() + "->Failed");
            // The commands left behind fail too: one failure is told.
            if (failed) {
                return;
            }
            failed = true;

            // Killing the running command and clearing the deque stops the commands still queued
            // from being sent.
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext())
                    .killCommandRunnable();
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext())
                    .clearCommandBlockingDeque();

            doFailed();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device);
        setTitle(getString(R.string.title_setup_new_device));
        init();
        beginSendCommands();
    }

    private void init() {
        bluetoothDevice = getIntent().getParcelableExtra("BluetoothDevice");
    }

    /**
     * 开始发指令
     */
    private void beginSendCommands() {
        pb.setVisibility(View.VISIBLE);
        // The order of this list is the order in which commands are queued. Bind start goes first
        // and bind end last, which is why onSuccess treats bind-end as completion of the whole
        // sequence.
        ArrayList<BaseCommand> commands = new ArrayList<>();
        commands.add(bindStart());
        commands.add(getWatchID());
        commands.add(getDeviceVersion());
        commands.add(setDeviceLanguage());
        commands.add(setDeviceUserHabit());
        commands.add(setUnit());
        commands.add(setUserInfo());
        commands.add(setDateTime());
        commands.add(setUID());
        commands.add(bindEnd());

        // Taken just before sending, so the logged time covers the command exchange up to the
        // save.
        countBindTime = System.currentTimeMillis();
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext())
                .sendCommandsNoBind(commands);

    }


    private void doFailed() {

        // Wrapped in runOnUiThread so the result callback can call it from any thread while the
        // views are still changed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                dismissLoadingDialog();

                pb.setVisibility(View.GONE);
                // The dialog button dismisses the dialog and restarts binding from the scan
                // screen.
                showTipDialog(getString(R.string.bing_failed), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dimissDialog();
                        startReBind();
                    }
                });

            }
        });
    }

    private void successSave() {

       // Saves the device address as the default MAC before the local binding record is written.
       BluetoothConfig.setDefaultMac(GlobalApp.getAppContext(), bluetoothDevice.getAddress());

        //保存绑定表
        UserBindDevice userBindDevice = new UserBindDevice();
        userBindDevice.setUserId(AccountConfig.getUserId());
        userBindDevice.setDeviceAddress(bluetoothDevice.getAddress());
        // Watch ID and software version come from the shared GlobalVarManager, not from the
        // command objects.
        userBindDevice.setDeviceId(GlobalVarManager.getInstance().getWatchID());
        userBindDevice.setDeviceVersion(GlobalVarManager.getInstance().getSoftVersion());
        userBindDevice.setBindTime(DateUtil.dateToSec(new Date()));
        userBindDevice.setDeviceName(bluetoothDevice.getName());
        userBindDevice.setDeviceType(AppUtil.getDeviceType(bluetoothDevice.getName()));
        // Writes the record through updateOrAddByUserId, keyed on the current account's user id.
        UserBindDevice.updateOrAddByUserId(userBindDevice);

        updateDeviceOTAInfo();
        String language = getResources().getConfiguration().locale.getLanguage();
        AppConfig.setLocalLanuage(language);

        //绑定耗时
        countBindTime = System.currentTimeMillis() - countBindTime;
        BluetoothLogger.d(TAG, "绑定花费时间(s)=" + countBindTime / 1000);
        SelnoRexPushService.startService();

        SyncDataService.startService(true);

        BluetoothConnectCheckService.connectCheckDelay(0);

        //与系统建立配对
        try {
            // System pairing is tried only at API level 24 or lower; any exception it throws is
            // caught, so the save goes on.
            if (Build.VERSION.SDK_INT <= 24) {
                AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).createBound(bluetoothDevice, false);
            }

        } catch (Exception e) {

        }


        // Events 1000 and 1010 are posted and the main screen opened one second after the save,
        // then this screen finishes.
        BackgroundThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                //重新刷新事件
                EventBus.getDefault().post(new GlobalEvent(1000));
                EventBus.getDefault().post(new GlobalEvent(1010));


                AppUtil.returnMainActivity(BindDeviceActivity.this);
                finish();


            }
        }, 1000);


    }

    private void updateDeviceOTAInfo() {

        OTANotificationConfig.setDeviceNowVersion(GlobalVarManager.getInstance().getSoftVersion());
        // Both times are set to 0 along with the newly read device version.
        OTANotificationConfig.setLastCheckDeviceVersionTime(0);
        OTANotificationConfig.setLastShowNotificationTime(0);

    }

    private void showSuccessViews() {
        dismissLoadingDialog();
        tvInfo.setText(R.string.bing_successful);
        ivTapDevice.setImageResource(R.mipmap.bind_success_l38t);
    }

    /**
     * 作用：设置UID
     */
    private BindStart setUID() {
        // The user id is turned into a string and parsed; a non-numeric id throws
        // NumberFormatException while the list is being built.
        long uid = Long.parseLong(AccountConfig.getUserId() + "");
        BluetoothLogger.d(TAG, "设置UID=" + uid);
        // Also a BindStart, but with first byte 0x00 plus the user id and 0x20, where bindStart
        // passes 0x01 and 0.
        return new BindStart(iResultCallback, (byte) 0x00, uid, 0x20);
    }

    /**
     * 作用：绑定开始
     */
    private BindStart bindStart() {
        BluetoothLogger.d(TAG, "绑定开始...");
        return new BindStart(iResultCallback, (byte) 0x01, 0);
    }

    /**
     * 作用：绑定结束
     */
    private BindEnd bindEnd() {
        return new BindEnd(iResultCallback, (byte) 0x01);
    }

    /**
     * 作用：获取设备watch ID
     */
    private WatchID getWatchID() {
        return new WatchID(iResultCallback);
    }

    /**
     * 作用：设置设备UI
     */
    private DeviceUserHabit setDeviceUserHabit() {
        // Sends a single option byte with value 0.
        byte[] uiOption = {0};
        return new DeviceUserHabit(iResultCallback, uiOption);
    }

    /**
     * 作用：获取设备软件版本号
     */
    private DeviceVersion getDeviceVersion() {
        return new DeviceVersion(iResultCallback, (byte) 0x01);
    }

    /**
     * 作用：设置设备语言
     */
    private Language setDeviceLanguage() {
        String language = getResources().getConfiguration().locale.getLanguage();
        byte languageCode = 0x00;
        // Only the Chinese locale gives code 0x01; "en" or any other language sends 0x00.
        if (language.equals(Locale.CHINESE.getLanguage())) {
            languageCode = 0x01;//中文
        }
        BluetoothLogger.d(TAG, "设置language=" + language + ",code=" + languageCode);
        return new Language(iResultCallback, languageCode);


    }


    /**
     * 设置设备日期
     */
    private DateTime setDateTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        BluetoothLogger.d(TAG, "设置设备的时间=" + DateUtil.dateToSec(calendar.getTime()));
        // Calendar.MONTH is zero-based, so March (2) is sent as 3; the hour is the 24-hour value.
        return new DateTime(iResultCallback, 0x07, calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
    }

    /**
     * 设置个人信息
     */
    private UserInfo setUserInfo() {

        UserInfoBean userInfoBean = AccountConfig.getUserInfoBean();
        int sex = userInfoBean.getSex();
        int age = userInfoBean.getAge();
        float f_height = userInfoBean.getHeight();
        float f_weight = userInfoBean.getWeight();
        // Height is rounded half up to a whole number, so 172.5 becomes 173. Weight is scaled by
        // ten first, so 65.37 becomes 653.7 and then 654.
        int height = UnitTool.getHalfUpValue(f_height, 0).intValue();
        int weight = UnitTool.getHalfUpValue(f_weight * 10, 0).intValue();//设备上的体重是*10

        BluetoothLogger.d(TAG, "设置个人信息（性别=" + sex + ",年龄=" + age + ",身高=" + height + ",体重=" + weight + ")");
        return new UserInfo(iResultCallback, 0x05, sex, age, height, weight);

    }

    /**
     * 设置公英制
     */
    private Unit setUnit() {
        int localUnit = AppConfig.getLocalUnit();
        byte unit = 0x00;
        // Local unit 0 is sent as 0x01 and any other local value as 0x00; the log label below is
        // chosen from the sent byte, not the local setting.
        if (localUnit == 0) {
            unit = 0x01;
        }
        String lang = unit == 0 ? "公制" : "英制";
        BluetoothLogger.d(TAG, "设置单位=" + lang);
        return new Unit(iResultCallback, unit);
    }

    private void startReBind() {
        // Stops queued commands and unbinds before the scan screen opens, so a new attempt starts
        // from an empty queue.
        clearBindInfo();
        startActivity(BindDeviceScanActivity.class);
        finish();
    }

    @OnClick(R.id.tv_info)
    public void onClick() {
        // Ignored while the progress bar shows; only doFailed hides it, so the tap restarts
        // binding only after a failure.
        if (pb.getVisibility() != View.VISIBLE) {
            startReBind();
        }
    }

    /**
     * 清空bind蓝牙信息
     */
    private void clearBindInfo() {

        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).killCommandRunnable();
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext())
                .clearCommandBlockingDeque();
        // Unbinding is skipped when no device came in the intent.
        if (bluetoothDevice != null) {
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).doUnbindDevice(bluetoothDevice.getAddress());
            AppUtil.unbindDevice();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the progress bar shows; otherwise the bind state is cleared
        // before leaving.
        if (pb.getVisibility() != View.VISIBLE) {
            clearBindInfo();
            super.onBackPressed();
        }
    }
}
