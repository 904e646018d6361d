package cn.selnorex.l38t.utils;

import android.os.Environment;

import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.oem1.appscameralibrary.CameraHelper;

/**
 * The app's camera: the camera library's CameraHelper, saving in the app's pictures folder.
 */
public class CameraManager extends CameraHelper {

    public CameraManager() {
        super(GlobalApp.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath());
    }
}
