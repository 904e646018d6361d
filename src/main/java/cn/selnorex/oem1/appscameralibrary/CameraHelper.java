/*
 * Wraps one android.hardware.Camera and a SurfaceView that shows its preview. initCamera opens the
 * camera whose id is in cameraId (0 at start) and creates the view. The preview starts only once
 * that view's surface exists, so the caller must add getCameraPreview() to a layout. switchFlash,
 * focusCamera and doTakePic report to the listener, which must be set first. releaseCamera closes
 * the camera, and initCamera can open it again.
 */
package cn.selnorex.oem1.appscameralibrary;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The phone's camera (android.hardware.Camera) with its preview: opens the back camera first,
 * switches to the other one, cycles the flash modes, focuses, and saves each picture as
 * IMG_yyyy-MM-dd-HH-mm-ss-SSS.jpg under its folder, telling the listener.
 */
public class CameraHelper {

    static final String IMAGE_PREFIX = "IMG_";

    public interface CameraHelperListener {
        void onSave(String fileFullName);

        void onFocus(boolean result);

        void onFlash(CameraConstant.FlashMode flashMode);
    }

    private final String imageRootPath;
    private Camera camera;
    /**
     * Holds 0 or 1: switchCamera flips it with 1 - cameraId, so only the first two camera ids are
     * ever used.
     */
    private int cameraId;
    private SurfaceView preview;
    private SurfaceHolder holder;
    /**
     * Tracked here only; initCamera applies no flash mode to the camera, so the camera's own
     * setting stays until the first switchFlash.
     */
    private CameraConstant.FlashMode flashMode = CameraConstant.FlashMode.FLASH_AUTO;
    private CameraHelperListener listener;

    public CameraHelper(String imageRootPath) {
        this.imageRootPath = imageRootPath;
    }

    /** Opens the camera and makes a new preview; on failure both are null. */
    public void initCamera(Activity activity) {
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            camera = null;
            preview = null;
            return;
        }
        // Cleared before the new view exists, so startPreview waits for this view's surfaceCreated
        // instead of drawing onto an old surface.
        holder = null;
        preview = new SurfaceView(activity);
        preview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // The surface exists only after the view is attached and laid out, so this is the
                // first point where the preview can start.
                holder = surfaceHolder;
                startPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // With no holder, a startPreview after switchCamera does nothing until a new
                // surface arrives.
                holder = null;
            }
        });
    }

    private void startPreview() {
        if (camera == null || holder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public View getCameraPreview() {
        return preview;
    }

    public String getImageRootPath() {
        return imageRootPath;
    }

    public void setCameraHelperListener(CameraHelperListener listener) {
        this.listener = listener;
    }

    /** The other camera, when the phone has two. */
    public void switchCamera() {
        if (camera == null || Camera.getNumberOfCameras() < 2) {
            return;
        }
        // The preview must stop and the old camera be released before the other camera can be
        // opened.
        camera.stopPreview();
        camera.release();
        cameraId = 1 - cameraId;
        camera = Camera.open(cameraId);
        startPreview();
    }

    /** The next flash mode: auto, on, off. */
    public void switchFlash() {
        CameraConstant.FlashMode[] modes = CameraConstant.FlashMode.values();
        // Steps through the enum in order and wraps around: FLASH_OFF has ordinal 2, (2 + 1) % 3 =
        // 0, so the next mode is FLASH_AUTO.
        flashMode = modes[(flashMode.ordinal() + 1) % modes.length];
        // Needs an open camera and a listener that has been set.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(flashMode == CameraConstant.FlashMode.FLASH_AUTO ? Camera.Parameters.FLASH_MODE_AUTO
                : flashMode == CameraConstant.FlashMode.FLASH_ON ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        listener.onFlash(flashMode);
    }

    public void focusCamera() {
        if (camera == null) {
            return;
        }
        try {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    // Delivered later on the thread that opened the camera; success is false when
                    // focus could not lock.
                    listener.onFocus(success);
                }
            });
        } catch (RuntimeException e) {
            // autoFocus throws a RuntimeException when the preview is not running, so the listener
            // is still told that focus failed.
            listener.onFocus(false);
        }
    }

    /** Takes a picture; onSave follows once it is written. */
    public void doTakePic() {
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera taken) {
                File file = new File(imageRootPath, IMAGE_PREFIX
                        + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(new Date()) + ".jpg");
                // Creates the folder on the first save; the millisecond timestamp keeps names
                // distinct and lets them sort by time.
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // takePicture stops the preview, so it is restarted here; after a write error this
                // step and onSave are both skipped.
                taken.startPreview();
                listener.onSave(file.getAbsolutePath());
            }
        });
    }

    /** Gives the camera back; harmless when there is none. */
    public void releaseCamera() {
        if (camera != null) {
            // Stopping before release and then nulling the field lets focusCamera, switchCamera
            // and a second releaseCamera see that no camera is open.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
