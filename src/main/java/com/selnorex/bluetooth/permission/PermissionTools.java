package com.selnorex.bluetooth.permission;

public class PermissionTools {

    /**
     * Told when the permissions asked for are granted, or when the user should be shown why they
     * are needed.
     */
    public interface PermissionListener {
        void onGranted();

        void onShowTip();
    }
}
