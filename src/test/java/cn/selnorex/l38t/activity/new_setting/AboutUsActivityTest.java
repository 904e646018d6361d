/*
 * Exercises the about-us screen in Robolectric through the shared Screen driver. The first test
 * reads the title bar and the about text, then presses back. The second test asks
 * BaseActivity.showTipDialog from a worker thread and checks that the dialog still appears with
 * the message and closes on its OK button.
 */
package cn.selnorex.l38t.activity.new_setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.phone.Screen;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screen.QUALIFIERS)
public class AboutUsActivityTest {

    private final Screen screen = new Screen(System.out);

    @Test
    public void showsTheAboutTextUnderItsTitleAndBackCloses() throws Exception {
        screen.start(AboutUsActivity.class.getName());
        assertEquals("About us", ((TextView) screen.find("tv_bar_title")).getText().toString());
        assertEquals("http://www.vendor.example", ((TextView) screen.find("tv_device_name")).getText().toString());

        // Pressing the bar's back view finishes the activity, so Screen.activity() then has
        // nothing open to return.
        screen.click("tv_bar_back");
        assertNull(screen.activity());
    }

    @Test
    public void tipDialogAskedFromAnotherThreadOpensOnTheMainThread() throws Exception {
        final BaseActivity activity = (BaseActivity) screen.start(AboutUsActivity.class.getName());
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                activity.showTipDialog("from a worker");
            }
        });
        // join makes sure the worker has made its call before settle runs the main thread's
        // pending work, so the dialog can only appear through work handed back to the main thread.
        worker.start();
        worker.join();
        screen.settle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("from a worker", ((TextView) dialog.findViewById(R.id.tv_dialog_msg)).getText().toString());
        screen.click("btn_dialog_ok");
        assertTrue(!dialog.isShowing());
    }
}
