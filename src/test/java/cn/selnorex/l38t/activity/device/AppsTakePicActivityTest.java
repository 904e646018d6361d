package cn.selnorex.l38t.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.interfaces.BluetoothManagerDeviceConnectListener;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.manage.BluetoothListenerManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.selnorex.band.Band;
import cn.selnorex.band.BandGatt;
import cn.selnorex.l38t.R;
import cn.selnorex.l38t.utils.CameraManager;
import cn.selnorex.oem1.appscameralibrary.CameraUtils;
import cn.selnorex.phone.Screen;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screen.QUALIFIERS, shadows = BandGatt.class)
public class AppsTakePicActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Screen screen = new Screen(System.out);
    private boolean ready;
    private AppsBluetoothManager manager;

    @After
    public void tearDown() {
        if (manager != null) {
            manager.onDestroy();
        }
    }

    @Test
    public void theButtonAndTheBandsShutterSavePicturesThatTheAlbumListsNewestFirst() throws Exception {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        screen.grant();
        BluetoothConfig.setDefaultMac(app, Band.MAC);
        BluetoothListenerManager.getInstance().addConnectListener(new BluetoothManagerDeviceConnectListener() {
            public void onConnected(BluetoothDevice device) {
            }

            public void onConnectFailed() {
            }

            public void onEnableToSendComand(BluetoothDevice device) {
                ready = true;
            }

            public void onConnectDeviceTimeOut() {
            }
        });
        manager = AppsBluetoothManager.getInstance(app);
        until(() -> ready);

        screen.start(AppsTakePicActivity.class.getName());
        screen.click("iv_switch_camera");
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        screen.click("iv_flash");
        assertEquals(R.mipmap.flash_on, shadowOf(((ImageView) screen.find("iv_flash")).getDrawable()).getCreatedFromResId());
        String root = new CameraManager().getImageRootPath();
        screen.click("btn_take");
        assertEquals(1, CameraUtils.getAlbumImages(root).size());
        assertEquals("Successful", ShadowToast.getTextOfLatestToast());

        Band.get().press("camera");
        until(() -> CameraUtils.getAlbumImages(root).size() == 2);
        List<File> pictures = CameraUtils.getAlbumImages(root);
        assertTrue(pictures.get(0).getName().compareTo(pictures.get(1).getName()) > 0);

        screen.click("iv_album");
        assertTrue(screen.activity() instanceof DicmActivity);
        ListView list = (ListView) screen.find("lv_pictures");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(pictures.get(0).getName(), ((TextView) list.getChildAt(0).findViewById(R.id.tv_picture_name)).getText().toString());
    }

    private void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
