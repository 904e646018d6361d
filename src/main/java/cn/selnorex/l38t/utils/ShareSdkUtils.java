/*
 * Shares a screenshot with a localized distance and calories message through ShareSDK's
 * OnekeyShare. beginShare waits 300 ms on a background thread, captures the view to a bitmap and
 * writes it as shareImage.jpg in the app files directory. It builds the message from the stored
 * DeviceStatusInfo of the logged-in account and passes everything to showShare. showShare copies
 * its arguments into an OnekeyShare and shows it; the listener from beginShare turns completion,
 * error and cancel into toasts.
 */
package cn.selnorex.l38t.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.config.AppConfig;
import cn.selnorex.l38t.model.database.DeviceStatusInfo;
import cn.selnorex.l38t.utils.viewUtil.ToastViewUtil;
import com.selnorex.bluetooth.utils.BackgroundThread;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import java.io.File;
import java.util.HashMap;

public class ShareSdkUtils {
    /**
     *
     * @param showContentEdit false: share silently without the edit page
     */
    public static void showShare(Context cx, String platform, String url, String title, String content, String imagePath, boolean showContentEdit, PlatformActionListener platformActionListener){
        OnekeyShare oks = new OnekeyShare();
        // Silent mode is the inverse of showContentEdit, so passing true shows the edit page.
        oks.setSilent(!showContentEdit);
        // 指定分享的平台
        if (platform != null) {
            // Set only when non-null; otherwise the target platform is left to OnekeyShare.
            oks.setPlatform(platform);
        }
        Log.d("share", "title=" + title + ",content=" + content);
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // 令编辑页面显示为Dialog模式
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();
        // Each argument fills several fields: title also becomes the site name; url becomes the
        // title link, link and site link; content becomes both text and comment; imagePath becomes
        // both image and file path.
        oks.setTitle(title);
        oks.setTitleUrl(url);
        oks.setText(content);
        oks.setComment(content);
        oks.setImagePath(imagePath);
        oks.setUrl(url);
        oks.setFilePath(imagePath);
        oks.setSite(title);
        oks.setSiteUrl(url);

        oks.setCallback(platformActionListener);
        oks.show(cx);
    }

    public static void beginShare(final View viewParent) {
        // The capture and file write run after a 300 ms delay on the background thread, not on the
        // caller's thread.
        BackgroundThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = SystemTools.shotView(viewParent);
                String imageName = "shareImage.jpg";
                // The path given to the share is built from the files directory plus the same name
                // passed to the writer.
                String imagePath = GlobalApp.getAppContext().getFilesDir() + File.separator + imageName;
                boolean isImageOK = ImageUtil.writeBitmapToLocal(GlobalApp.getAppContext(), bitmap, imageName, true);
                if (isImageOK) {

                    UnitHelper.getInstance();
                    // The label is picked by indexing the unit array with the local unit setting,
                    // the same setting that decides the distance conversion.
                    String unit = UnitHelper.getArrDistanceUnit()[AppConfig.getLocalUnit()];

                    // Format arguments go in order: distance, unit label, calories.
                    String content = GlobalApp.getAppContext().getString(R.string.share_content_tips,
                            getLocalDistanceString(), unit,
                            getLocalCaloriesString());
                    // No platform is named and showContentEdit is true, so the share is not silent
                    // and the application name is the title.
                    showShare(GlobalApp.getAppContext(), null,
                            "http://www.share-site.example", GlobalApp.getAppContext().getString(R.string.app_big_name),
                            content, imagePath, true, new PlatformActionListener() {
                                @Override
                                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                    ToastViewUtil.showShortToast(GlobalApp.getAppContext(), GlobalApp.getAppContext().getString(R.string.ssdk_oks_share_completed));
                                }

                                @Override
                                public void onError(Platform platform, int i, Throwable throwable) {
                                    ToastViewUtil.showShortToast(GlobalApp.getAppContext(), GlobalApp.getAppContext().getString(R.string.ssdk_oks_share_failed));
                                }

                                @Override
                                public void onCancel(Platform platform, int i) {
                                    ToastViewUtil.showShortToast(GlobalApp.getAppContext(), GlobalApp.getAppContext().getString(R.string.ssdk_oks_share_canceled));
                                }
                            });
                } else {
                    // A failed image write skips the share and shows the failure toast.
                    ToastViewUtil.showShortToast(GlobalApp.getAppContext(), GlobalApp.getAppContext().getString(R.string.ssdk_oks_share_failed));
                }
            }
        }, 300L);
    }

    /**
     * Looks up the record by login name; no record yields "0" unformatted. Example: unit setting 0
     * and stored distance 10 gives 6.214, which UnitTool then formats.
     */
    private static String getLocalDistanceString() {
        String usrName = AccountConfig.getUserLoginName();
        DeviceStatusInfo deviceStatusInfo = DeviceStatusInfo.findByAccountId(usrName);

        double distance = 0;

        if (null == deviceStatusInfo) {
            return "0";
        } else {
            // unit 0: km converted to miles
            if (AppConfig.getLocalUnit() == 0) {
                distance = deviceStatusInfo.getDistance() * 0.6214;
            } else {
                distance = deviceStatusInfo.getDistance();
            }
            return UnitTool.getMiToKmShowString(distance);
        }
    }

    /**
     * Same lookup as the distance helper. A missing record gives "0"; otherwise the stored
     * calories go through UnitTool's formatter.
     */
    private static String getLocalCaloriesString() {
        String usrName = AccountConfig.getUserLoginName();
        DeviceStatusInfo deviceStatusInfo = DeviceStatusInfo.findByAccountId(usrName);

        if (null == deviceStatusInfo) {
            return "0";
        } else {
            return UnitTool.getKaToKKaShowString(deviceStatusInfo.getCalories());
        }
    }
}
