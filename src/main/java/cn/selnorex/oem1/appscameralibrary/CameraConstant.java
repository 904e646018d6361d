package cn.selnorex.oem1.appscameralibrary;

/**
 * The camera library's constants.
 */
public class CameraConstant {

    /** The flash modes CameraHelper.switchFlash goes through, in this order. */
    public enum FlashMode {
        FLASH_AUTO, FLASH_ON, FLASH_OFF
    }
}
