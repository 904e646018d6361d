/*
 * Sends two kinds of reports to the server through RequestManager. One is a one-time phone model
 * report guarded by a stored flag. The other is a phone OTA report built from account settings and
 * a caller-supplied builder, sent on every call.
 */
package cn.selnorex.l38t.report;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.l38t.config.AccountConfig;
import com.selnorex.bluetooth.utils.BluetoothLogger;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.bean.phoneMode.PhoneOTA;
import cn.selnorex.netlib.bean.phoneMode.UploadPhoneMode;
import cn.selnorex.netlib.config.PhoneModeConfig;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;

public class PhoneReportHelper {
    private final static String TAG =  "Report";

    public static void reportPhoneMode(String account) {
        // The flag turns true only inside the success callback, so an error leaves it false and
        // the next call reports again. The report time is stored before the request either way.
        if (!PhoneModeConfig.isReported()) {
            UploadPhoneMode uploadPhoneMode = new UploadPhoneMode();
            PhoneModeConfig.setDataReportTime(System.currentTimeMillis());
            uploadPhoneMode.setAccountId(account);
            uploadPhoneMode.initReportInfo();
            uploadPhoneMode.setAppName(GlobalApp.getAppContext().getString(R.string.app_big_name));
            RequestManager.getInstance().uploadPhuoneMode(uploadPhoneMode, new HttpResponseListener() {
                @Override
                public void onResponseSuccess(int what, BaseObtainBean result) {
                    // Any success callback sets the flag, whatever its code.
                    PhoneModeConfig.setReported(true);
                }

                @Override
                public void onResponseError(int what, BasePostBean basePostBean, Throwable exception) {

                }
            });
        }
    }

    /**
     * Unlike reportPhoneMode there is no guard: each call uploads, and the outcome is only logged.
     */
    public static void reportPhoneOTA( final PhoneOTA.Builder builder){
        PhoneOTA phoneOTA = new PhoneOTA();
        phoneOTA.setUserInfoId(AccountConfig.getUserInfoId());
        phoneOTA.setOpiNion(builder.build());
        phoneOTA.setEmail(AccountConfig.getAccountId());
        phoneOTA.setLogName(AccountConfig.getUserInfoUserName());
        RequestManager.getInstance().uploadPhuoneOTAInfo(phoneOTA, new HttpResponseListener() {
            @Override
            public void onResponseSuccess(int what, BaseObtainBean result) {
                BluetoothLogger.d(TAG,"phoneOTA is success,statusCode="+what);
                // Logs by calling build() again on the same builder rather than reusing the sent
                // text.
                BluetoothLogger.d(TAG,"phoneOTA_builderInfo="+builder.build());
            }

            @Override
            public void onResponseError(int what, BasePostBean basePostBean, Throwable exception) {
                BluetoothLogger.d(TAG,"phoneOTA is failed,statusCode="+what);
            }
        });
    }
}
