/*
 * Each of the three warnings pairs a show call, which hands the view a string id and the colour
 * resource of the same name, with a dismiss call that passes only that string id, so the string id
 * is what ties a shown tip to its removal.
 */
package cn.selnorex.l38t.utils.viewUtil;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.UI.tip.ActivityTopView;

/**
 * The main screen's warnings: no network, band disconnected, no band bound.
 */
public class ActivityTopShowUtils {

    public static void showNetworkErrorView(ActivityTopView view) {
        view.showTip(R.string.tip_network_error, view.getResources().getColor(R.color.tip_network_error));
    }

    /**
     * Pass the same string id as showNetworkErrorView so that the matching tip is the one removed.
     */
    public static void dismissNetworkErrorView(ActivityTopView view) {
        view.dismissTip(R.string.tip_network_error);
    }

    public static void showDeviceDisconnectedErrorView(ActivityTopView view) {
        view.showTip(R.string.tip_device_disconnected, view.getResources().getColor(R.color.tip_device_disconnected));
    }

    public static void dismissDeviceDisconnectedErrorView(ActivityTopView view) {
        view.dismissTip(R.string.tip_device_disconnected);
    }

    public static void showUnbindDeviceView(ActivityTopView view) {
        view.showTip(R.string.tip_unbind_device, view.getResources().getColor(R.color.tip_unbind_device));
    }

    public static void dismissUnbindDeviceView(ActivityTopView view) {
        view.dismissTip(R.string.tip_unbind_device);
    }
}
