package cn.selnorex.l38t.constant;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.NewMainActivity;
import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.model.database.UserBindDevice;
import cn.selnorex.l38t.utils.viewUtil.ToastViewUtil;
import cn.selnorex.netlib.constant.NetLibConstant;

/**
 * The app's shared rules: the password sent to the server, Bluetooth and the bound band, what the
 * L38 band has (a screen, heart rate, time format, factory reset), and where some taps lead.
 */
public class AppUtil {

    private static final String SUPPORT_EMAIL = "contact@vendor.example";

    /** The password as the server keeps it: MD5 of account + password, lower-case hex. */
    public static String getEncrptyPassword(String account, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((account + password).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether Bluetooth is on. */
    public static boolean checkBluetooth() {
        return AppsBluetoothManager.isBluetoothEnable();
    }

    /** Whether Bluetooth is on; if not, asks the user to turn it on. */
    public static boolean checkBluetooth(Activity activity) {
        if (checkBluetooth()) {
            return true;
        }
        ToastViewUtil.showShortToast(activity, activity.getString(R.string.turn_on_bluetooth_tips));
        return false;
    }

    /** Whether a band is bound to the signed-in account. */
    public static boolean haveBindDevice() {
        return !TextUtils.isEmpty(BluetoothConfig.getDefaultMac(GlobalApp.getAppContext()));
    }

    /** Forgets the bound band: no default band, no binding row for the account. */
    public static void unbindDevice() {
        BluetoothConfig.setDefaultMac(GlobalApp.getAppContext(), "");
        UserBindDevice bindDevice = UserBindDevice.getBindDevice(AccountConfig.getUserId());
        if (bindDevice != null) {
            bindDevice.delete();
        }
    }

    /** The server's product type of a band (every band of this app is one product). */
    public static String getDeviceType(String deviceName) {
        return NetLibConstant.DEFAULT_DEVICE_TYPE;
    }

    /** The bound band's name, or the text for no band. */
    public static String getShowName() {
        UserBindDevice bindDevice = haveBindDevice() ? UserBindDevice.getBindDevice(AccountConfig.getUserId()) : null;
        return bindDevice == null || TextUtils.isEmpty(bindDevice.getDeviceName())
                ? GlobalApp.getAppContext().getString(R.string.no_bind_device) : bindDevice.getDeviceName();
    }

    public static boolean isDeviceHaveScreen() {
        return true;
    }

    public static boolean isShowHeartRate() {
        return true;
    }

    public static boolean isShowTimeFormat() {
        return true;
    }

    public static boolean isShowRestoreFactory() {
        return true;
    }

    /** Back to the main screen, closing the screens above it. */
    public static void returnMainActivity(Activity activity) {
        activity.startActivity(new Intent(activity, NewMainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /** A mail to the app's support. */
    public static void sendEmail(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + SUPPORT_EMAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send_email)));
    }

    /**
     * The chart of the main screen's tile: 1 steps, 2 calories, 3 sleep, 4 distance, 5 active
     * time, 7, 9 and 11 heart. The chart screens are started by class name.
     */
    public static void showDataChart(Activity activity, View view) {
        String chart;
        switch (view.getId()) {
            case R.id.ll_main_menu1:
                chart = "SportStepChartActivity";
                break;
            case R.id.ll_main_menu2:
                chart = "SportCaloriesChartActivity";
                break;
            case R.id.ll_main_menu3:
                chart = "SleepChartActivity";
                break;
            case R.id.ll_main_menu4:
                chart = "SportDistanceChartActivity";
                break;
            case R.id.ll_main_menu5:
                chart = "SportTimeChartActivity";
                break;
            case R.id.ll_main_menu7:
            case R.id.ll_main_menu9:
            case R.id.ll_main_menu11:
                chart = "HeartRateChartActivity";
                break;
            default:
                return;
        }
        activity.startActivity(new Intent().setClassName(activity, "cn.selnorex.l38t.activity.draw." + chart));
    }
}
