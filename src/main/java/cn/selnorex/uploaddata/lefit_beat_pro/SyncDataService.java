/*
 * Broadcasts from this app reach the receiver, which starts a band read (readBand), an upload
 * batch (Batch) or a widget refresh. A band read is a chain: BandRead sends one command, its
 * callback saves what came back and sends the next. done ends the chain with an EventBus code, and
 * a full sync also records the sync time, checks the firmware and uploads. readingSince is the
 * shared state that allows one read at a time. Each Upload makes two HTTP calls in turn, one for
 * the server's newest time and one for the newer records, and Batch counts the uploads down to the
 * finishing broadcast.
 */
package cn.selnorex.uploaddata.lefit_beat_pro;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.manage.GlobalDataManager;
import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.bind.BindStart;
import com.selnorex.bluetooth.protocol.command.data.DeviceDisplaySportSleep;
import com.selnorex.bluetooth.protocol.command.data.GetHeartData;
import com.selnorex.bluetooth.protocol.command.data.GetSleepData;
import com.selnorex.bluetooth.protocol.command.data.GetSportData;
import com.selnorex.bluetooth.protocol.command.device.BatteryPower;
import com.selnorex.bluetooth.protocol.command.device.DeviceVersion;
import com.selnorex.bluetooth.protocol.command.setting.SwitchSetting;
import com.selnorex.bluetooth.utils.BluetoothLogger;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.config.DeviceSyncConfig;
import cn.selnorex.l38t.config.OTANotificationConfig;
import cn.selnorex.l38t.eventbus.GlobalEvent;
import cn.selnorex.l38t.model.database.DeviceStatusInfo;
import cn.selnorex.l38t.model.database.UserBindDevice;
import cn.selnorex.l38t.utils.viewUtil.ToastViewUtil;
import cn.selnorex.l38t.widget.WidgetInfoHelper;
import cn.selnorex.l38t.widget.WidgetManager;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.bean.device.QueryProductVersion;
import cn.selnorex.netlib.bean.device.QueryProductVersionObtain;
import cn.selnorex.netlib.bean.heartRate.QueryHeartLastTime;
import cn.selnorex.netlib.bean.heartRate.QueryHeartLastTimeObtain;
import cn.selnorex.netlib.bean.heartRate.UploadHeart;
import cn.selnorex.netlib.bean.mood.QueryMoodLastTime;
import cn.selnorex.netlib.bean.mood.QueryMoodLastTimeObtain;
import cn.selnorex.netlib.bean.mood.UploadMood;
import cn.selnorex.netlib.bean.sleep.QuerySleepLastTime;
import cn.selnorex.netlib.bean.sleep.QuerySleepLastTimeObtain;
import cn.selnorex.netlib.bean.sleep.UploadSleep;
import cn.selnorex.netlib.bean.sport.QuerySportLastTime;
import cn.selnorex.netlib.bean.sport.QuerySportLastTimeObtain;
import cn.selnorex.netlib.bean.sport.UploadSport;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.constant.NetLibConstant;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.uploaddata.DeviceDataSaver;
import cn.selnorex.uploaddata.broadcast.NetworkBroadcastReceiver;
import cn.selnorex.uploaddata.constant.SyncContant;
import cn.selnorex.uploaddata.database.HeartDataDB;
import cn.selnorex.uploaddata.database.SleepDataDB;
import cn.selnorex.uploaddata.database.SportDataDB;

/**
 * The band's data in the background, asked by app-wide broadcasts ("SyncDataService." + APP_NAME +
 * ".ACTION_..."). A sync reads the user the band is bound to, its battery, switches, firmware
 * version, today's totals and the records new since the last read, keeps them (DeviceDataSaver),
 * then uploads the ones the server lacks. EventBus tells the screens: 1002 new totals, 1003 synced,
 * 1001 failed, 1007 band bound to another user, 1015 one kind read for a chart, 1022/1023 a
 * chart's upload running/done, 1014 newer firmware (Bundle "version"); every upload ends with the
 * broadcast ACTION_UPLOAD_HTTP_DATA_FINISH.
 */
public class SyncDataService extends Service {

    private static final String TAG = SyncDataService.class.getSimpleName();
    /**
     * Every action below is built from this prefix. A sender has to use exactly the same string,
     * or the receiver's filter will not match.
     */
    private static final String ACTION = "SyncDataService." + SyncContant.APP_NAME + ".";
    private static final String ACTION_DEVICE_SYNC_NOW = ACTION + "ACTION_DEVICE_SYNC_NOW";
    private static final String ACTION_CHECK_WIDGET_LISTENER_NOW = ACTION + "ACTION_CHECK_WIDGET_LISTENER_NOW";
    private static final String ACTION_GET_DEVICE_SPORT_DATA_NOW = ACTION + "ACTION_GET_DEVICE_SPORT_DATA_NOW";
    private static final String ACTION_GET_DEVICE_SLEEP_DATA_NOW = ACTION + "ACTION_GET_DEVICE_SLEEP_DATA_NOW";
    private static final String ACTION_GET_DEVICE_HEART_DATA_NOW = ACTION + "ACTION_GET_DEVICE_HEART_DATA_NOW";
    private static final String ACTION_UPLOAD_SPORT_DATA_NOW = ACTION + "ACTION_UPLOAD_SPORT_DATA_NOW";
    private static final String ACTION_UPLOAD_SLEEP_DATA_NOW = ACTION + "ACTION_UPLOAD_SLEEP_DATA_NOW";
    private static final String ACTION_UPLOAD_HEART_DATA_NOW = ACTION + "ACTION_UPLOAD_HEART_DATA_NOW";
    private static final String ACTION_UPLOAD_HTTP_DATA_FINISH = ACTION + "ACTION_UPLOAD_HTTP_DATA_FINISH";
    /**
     * Read in onStartCommand; startService(true) sets it.
     */
    private static final String EXTRA_SYNC_NOW = "syncNow";
    /** A sync that is not forced is skipped this soon after the last one. */
    private static final long SYNC_INTERVAL = 10 * 60 * 1000;
    /** A band read this old is given up: a screen clearing the command queue drops its command unanswered. */
    private static final long READ_TIMEOUT = 2 * 60 * 1000;
    /**
     * One day in milliseconds (86,400,000).
     */
    private static final long OTA_PROMPT_INTERVAL = 24 * 60 * 60 * 1000;

    /** What a band read asks, in this order. */
    private static final int USER = -1, BATTERY = 0, SWITCHES = 1, VERSION = 2, TOTALS = 3, SPORT = 4, SLEEP = 5, HEART = 6, MOOD = 7;

    /** When the band read under way began, 0 for none. */
    private long readingSince;

    /** Starts the service; syncNow also syncs, unless the last sync was recent. */
    public static void startService(boolean syncNow) {
        Context context = GlobalApp.getAppContext();
        // A service that is already running gets only another onStartCommand, so this can be
        // called repeatedly to ask for syncs.
        context.startService(new Intent(context, SyncDataService.class).putExtra(EXTRA_SYNC_NOW, syncNow));
    }

    public static void sendBroadcast(String action) {
        sendBroadcast(action, null);
    }

    /** To this app's receivers (the service, the screens, the widget). */
    public static void sendBroadcast(String action, Bundle extras) {
        Context context = GlobalApp.getAppContext();
        // setPackage limits delivery to receivers in this app's own package.
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.sendBroadcast(intent);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothLogger.d(TAG, "收到广播:" + action);
            if (ACTION_DEVICE_SYNC_NOW.equals(action)) {
                // The widget's tap (showTip) forces a sync as the screens' forceSync does.
                boolean showTip = intent.getBooleanExtra("showTip", false);
                // A forced sync ignores SYNC_INTERVAL. A toast is shown only when the sync was
                // asked with showTip.
                syncDevice(showTip || intent.getBooleanExtra("forceSync", false), showTip);
            } else if (ACTION_GET_DEVICE_SPORT_DATA_NOW.equals(action)) {
                // A chart's single read ends with 1015 instead of 1003, so it neither uploads nor
                // moves the last sync time.
                readBand(1015, false, SPORT);
            } else if (ACTION_GET_DEVICE_SLEEP_DATA_NOW.equals(action)) {
                readBand(1015, false, SLEEP);
            } else if (ACTION_GET_DEVICE_HEART_DATA_NOW.equals(action)) {
                readBand(1015, false, HEART);
            } else if (ACTION_UPLOAD_SPORT_DATA_NOW.equals(action)) {
                // A chart batch posts 1022 now and 1023 when its one upload ends.
                new Batch(true, new SportUpload());
            } else if (ACTION_UPLOAD_SLEEP_DATA_NOW.equals(action)) {
                new Batch(true, new SleepUpload());
            } else if (ACTION_UPLOAD_HEART_DATA_NOW.equals(action)) {
                new Batch(true, new HeartUpload());
            } else if (NetworkBroadcastReceiver.NETWORK_AVAIABLE.equals(action)) {
                // When the network comes back, the kept records go up without reading the band
                // first.
                uploadAll();
            } else if (ACTION_CHECK_WIDGET_LISTENER_NOW.equals(action)) {
                WidgetManager.initWidget(context);
                WidgetInfoHelper.updateWidgetInfo();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{ACTION_DEVICE_SYNC_NOW, ACTION_CHECK_WIDGET_LISTENER_NOW, ACTION_GET_DEVICE_SPORT_DATA_NOW,
                ACTION_GET_DEVICE_SLEEP_DATA_NOW, ACTION_GET_DEVICE_HEART_DATA_NOW, ACTION_UPLOAD_SPORT_DATA_NOW,
                ACTION_UPLOAD_SLEEP_DATA_NOW, ACTION_UPLOAD_HEART_DATA_NOW, NetworkBroadcastReceiver.NETWORK_AVAIABLE}) {
            filter.addAction(action);
        }
        // The RECEIVER_NOT_EXPORTED flag, available from Android 13, keeps other apps from sending
        // these actions. Older versions register without a flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a sticky restart the system passes a null intent, so a restart alone does not
        // sync.
        if (intent != null && intent.getBooleanExtra(EXTRA_SYNC_NOW, false)) {
            syncDevice(false, false);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void syncDevice(boolean force, boolean showTip) {
        // For example, with the last sync 5 minutes ago, 300,000 < 600,000 and an unforced sync is
        // skipped.
        if (force || System.currentTimeMillis() - DeviceSyncConfig.getLastSyncTime() >= SYNC_INTERVAL) {
            // A full sync starts with USER, so the bound user is checked before any record is
            // read.
            readBand(1003, showTip, USER, BATTERY, SWITCHES, VERSION, TOTALS, SPORT, SLEEP, HEART, MOOD);
        }
    }

    /** Reads the band, one command after another; one read at a time. */
    private void readBand(int endCode, boolean showTip, int... steps) {
        // readingSince is 0 when idle, which makes the difference huge, so the read goes ahead. A
        // read started 30 s ago blocks this one. One older than two minutes is taken as lost, and
        // a new read replaces it.
        if (System.currentTimeMillis() - readingSince < READ_TIMEOUT) {
            return;
        }
        BandRead read = new BandRead(endCode, showTip, steps);
        if (AppsBluetoothManager.getInstance(this).isDeviceConnected()) {
            // This is set before the first command, so a second request that comes in while the
            // command is queued is turned away.
            readingSince = System.currentTimeMillis();
            read.next();
        } else {
            // Without a connection the read fails at once: done posts 1001 and shows the failure
            // toast when one was asked for.
            read.done(false);
        }
    }

    private class BandRead implements BaseCommand.CommandResultCallback {

        private final int endCode;
        private final boolean showTip;
        private final int[] steps;
        /**
         * Index of the next step to send; the end of the array means every step succeeded.
         */
        private int at;

        BandRead(int endCode, boolean showTip, int[] steps) {
            this.endCode = endCode;
            this.showTip = showTip;
            this.steps = steps;
        }

        void next() {
            if (at == steps.length) {
                done(true);
            } else {
                // The step is read before at is incremented, so the first call sends steps[0].
                AppsBluetoothManager.getInstance(SyncDataService.this).sendCommand(command(steps[at++]));
            }
        }

        /** A record query starts from the band's time stamp after the newest kept record of its kind. */
        private BaseCommand command(int step) {
            GlobalDataManager data = GlobalDataManager.getInstance();
            switch (step) {
                case USER:
                    return new BindStart(this);
                case BATTERY:
                    return new BatteryPower(this);
                case SWITCHES:
                    return new SwitchSetting(this);
                case VERSION:
                    return new DeviceVersion(this, DeviceVersion.DeviceSoftVersion);
                case TOTALS:
                    return new DeviceDisplaySportSleep(this);
                case SPORT:
                    // The shared list is emptied before the query, so the save after this command
                    // finds no records from an earlier read.
                    data.getSportsDatas().clear();
                    return new GetSportData(this, 0, DeviceDataSaver.getNextTimeStamp(SportDataDB.class, -1));
                case SLEEP:
                    data.getSleepDatas().clear();
                    return new GetSleepData(this, 0, DeviceDataSaver.getNextTimeStamp(SleepDataDB.class, -1));
                default:
                    data.getHeartDatas().clear();
                    // step - HEART gives 0 for HEART and 1 for MOOD, which are the record types
                    // HeartDataDB uses. Each type also resumes after its own newest kept record.
                    return new GetHeartData(this, 0, (byte) (step - HEART), DeviceDataSaver.getNextTimeStamp(HeartDataDB.class, step - HEART));
            }
        }

        @Override
        public void onSuccess(BaseCommand command) {
            GlobalDataManager data = GlobalDataManager.getInstance();
            if (command instanceof BindStart && ((BindStart) command).getUid() != AccountConfig.getUserId()) {
                // The band is bound to another user: its records are not read (1007).
                readingSince = 0;
                EventBus.getDefault().post(new GlobalEvent(1007));
                return;
            } else if (command instanceof DeviceDisplaySportSleep) {
                // Saves the band's totals for the day and posts 1002 so the screens show them.
                DeviceStatusInfo.saveAndGetDeviceStatusInfoLocal(GlobalVarManager.getInstance());
                EventBus.getDefault().post(new GlobalEvent(1002));
            } else if (command instanceof GetSportData) {
                DeviceDataSaver.saveSportData(data.getSportsDatas());
            } else if (command instanceof GetSleepData) {
                DeviceDataSaver.saveSleepData(data.getSleepDatas());
            } else if (command instanceof GetHeartData) {
                DeviceDataSaver.saveHeartData(data.getHeartDatas());
            }
            // Every other success, including a battery, switch, version or matching-user answer,
            // moves on to the next step.
            next();
        }

        @Override
        public void onFail(BaseCommand command) {
            // Any failed command ends the chain. The steps after it are not read, and the records
            // saved before it stay kept.
            done(false);
        }

        void done(boolean ok) {
            // Clearing this first frees readBand for the next read, whatever the outcome.
            readingSince = 0;
            // Only a successful full sync records the sync time, refreshes the widget, checks the
            // firmware and uploads.
            if (ok && endCode == 1003) {
                DeviceSyncConfig.setLastSyncTime(System.currentTimeMillis());
                EventBus.getDefault().post(new GlobalEvent(1003));
                WidgetInfoHelper.updateWidgetInfo();
                checkFirmwareVersion();
                uploadAll();
            } else {
                // Any failure posts 1001. A successful chart read posts its own endCode, 1015.
                EventBus.getDefault().post(new GlobalEvent(ok ? endCode : 1001));
            }
            if (showTip) {
                ToastViewUtil.showShortToast(SyncDataService.this, getString(ok ? R.string.sync_data_success : R.string.sync_data_fail));
            }
        }
    }

    /** A firmware newer than the band's (read in the sync) is told with 1014, unless its prompt showed within a day. */
    private void checkFirmwareVersion() {
        // Final because the response callback below reads it when comparing versions.
        final String now = GlobalVarManager.getInstance().getSoftVersion();
        // If no version was read, or the prompt was shown within the last day, the server is not
        // asked.
        if (TextUtils.isEmpty(now) || System.currentTimeMillis() - OTANotificationConfig.getLastShowNotificationTime() < OTA_PROMPT_INTERVAL) {
            return;
        }
        RequestManager.getInstance().queryProductVersion(new QueryProductVersion(NetLibConstant.DEFAULT_DEVICE_TYPE), new HttpResponseListener() {
            @Override
            public void onResponseSuccess(int code, BaseObtainBean obtain) {
                // A failed code gives a null version, and the empty check below then drops it.
                String version = HttpCode.isSuccess(code) ? ((QueryProductVersionObtain) obtain).getVersion() : null;
                // The versions are compared only for being different, not for order, so any
                // version that differs from the band's is reported.
                if (!TextUtils.isEmpty(version) && !version.equals(now)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("version", version);
                    EventBus.getDefault().post(new GlobalEvent(0, 1014, null, bundle));
                }
            }

            @Override
            public void onResponseError(int code, BasePostBean request, Throwable e) {
            }
        });
    }

    private void uploadAll() {
        // A batch that is not for a chart posts no 1022/1023 and ends only with the finishing
        // broadcast.
        new Batch(false, new SportUpload(), new SleepUpload(), new HeartUpload(), new MoodUpload());
    }

    /** Uploads running together; a chart's are told with 1022/1023. */
    private class Batch {

        private final boolean chart;
        /**
         * Counts down as each upload finishes. The finishing broadcast is sent when it reaches 0.
         */
        private int left;

        Batch(boolean chart, Upload... uploads) {
            this.chart = chart;
            left = uploads.length;
            if (chart) {
                EventBus.getDefault().post(new GlobalEvent(1022));
            }
            for (Upload upload : uploads) {
                // The batch is set before the request goes out, because the response calls
                // batch.done.
                upload.batch = this;
                upload.askLastTime();
            }
        }

        void done() {
            // For example, with four uploads the fourth done brings left from 1 to 0 and sends the
            // broadcast. The earlier calls send nothing.
            if (--left == 0) {
                if (chart) {
                    EventBus.getDefault().post(new GlobalEvent(1023));
                }
                sendBroadcast(ACTION_UPLOAD_HTTP_DATA_FINISH);
            }
        }
    }

    /** One kind of record: asks the server for the time of its newest one, then uploads the newer kept ones. */
    private abstract class Upload implements HttpResponseListener {

        /**
         * The account and bound device are read once, when the upload is created, and used for
         * both requests.
         */
        final String account = AccountConfig.getUserLoginName();
        final String deviceId = UserBindDevice.getBindDeviceId(AccountConfig.getUserId());
        Batch batch;
        /**
         * The same listener gets the answer to the time query and then to the upload. The flag
         * tells them apart: the first success uploads, the second one finishes.
         */
        private boolean sent;

        abstract void askLastTime();

        abstract String lastTime(BaseObtainBean obtain);

        /** Uploads the records after lastTime; false when there are none. */
        abstract boolean upload(String lastTime);

        @Override
        public void onResponseSuccess(int code, BaseObtainBean obtain) {
            // A failed code on the time query finishes without uploading. The upload's own answer,
            // with sent already true, also finishes.
            if (!sent && HttpCode.isSuccess(code)) {
                sent = true;
                // When there were records, the batch waits for the upload's answer. With none, it
                // finishes now.
                if (upload(lastTime(obtain))) {
                    return;
                }
            }
            batch.done();
        }

        @Override
        public void onResponseError(int code, BasePostBean request, Throwable e) {
            // An error on either request finishes this upload; the records stay kept and go up on
            // the next batch.
            batch.done();
        }
    }

    private class SportUpload extends Upload {
        void askLastTime() {
            RequestManager.getInstance().querySportLastTime(new QuerySportLastTime(account, deviceId), this);
        }

        String lastTime(BaseObtainBean obtain) {
            return ((QuerySportLastTimeObtain) obtain).getLastTime();
        }

        boolean upload(String lastTime) {
            List<UploadSport.SportDetail> details = DeviceDataSaver.getUploadSportData(lastTime);
            if (!details.isEmpty()) {
                // The request is sent only when there are records, and true is returned only then,
                // so an empty upload finishes at once.
                RequestManager.getInstance().uploadSport(new UploadSport(account, deviceId, details), this);
            }
            return !details.isEmpty();
        }
    }

    private class SleepUpload extends Upload {
        void askLastTime() {
            RequestManager.getInstance().querySleepLastTime(new QuerySleepLastTime(account, deviceId), this);
        }

        String lastTime(BaseObtainBean obtain) {
            return ((QuerySleepLastTimeObtain) obtain).getLastTime();
        }

        boolean upload(String lastTime) {
            List<UploadSleep.SleepDetails> sleeps = DeviceDataSaver.getUploadSleepData(lastTime);
            if (!sleeps.isEmpty()) {
                // Unlike the other kinds, the sleep upload is sent with the account only, not the
                // device id.
                RequestManager.getInstance().uploadSleep(new UploadSleep(account, sleeps), this);
            }
            return !sleeps.isEmpty();
        }
    }

    private class HeartUpload extends Upload {
        void askLastTime() {
            RequestManager.getInstance().queryHeartLastTime(new QueryHeartLastTime(account, deviceId), this);
        }

        String lastTime(BaseObtainBean obtain) {
            return ((QueryHeartLastTimeObtain) obtain).getLastTime();
        }

        boolean upload(String lastTime) {
            List<UploadHeart.HeartDetail> details = DeviceDataSaver.getUploadHeartData(lastTime);
            if (!details.isEmpty()) {
                // Heart-rate rows only; mood rows go up through MoodUpload.
                RequestManager.getInstance().uploadHeart(new UploadHeart(account, deviceId, details), this);
            }
            return !details.isEmpty();
        }
    }

    private class MoodUpload extends Upload {
        void askLastTime() {
            RequestManager.getInstance().queryMoodLastTime(new QueryMoodLastTime(account, deviceId), this);
        }

        String lastTime(BaseObtainBean obtain) {
            return ((QueryMoodLastTimeObtain) obtain).getLastTime();
        }

        boolean upload(String lastTime) {
            List<UploadMood.MoodDetail> details = DeviceDataSaver.getUploadMoodData(lastTime);
            if (!details.isEmpty()) {
                // Mood and tiredness rows are uploaded with their own last time, apart from the
                // heart-rate rows.
                RequestManager.getInstance().uploadMood(new UploadMood(account, deviceId, details), this);
            }
            return !details.isEmpty();
        }
    }
}
