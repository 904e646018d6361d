package cn.selnorex.devicewidget.interfaces;

/**
 * What the app does for the home-screen widget: when it is added or removed, and on its taps.
 */
public interface DeviceSyncWidgetListener {

    void onWidgetDisabled();

    void onClickStyle();

    void onClickDevice();

    void onClickSync();

    void onWidgetEnable();
}
