package cn.selnorex.l38t.activity.friends;

import static cn.selnorex.l38t.activity.MainActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.selnorex.bluetooth.manage.AppsBluetoothManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import cn.selnorex.band.Band;
import cn.selnorex.band.BandGatt;
import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.MainActivity;
import cn.selnorex.l38t.activity.MainActivityTest;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.loader.LeaderBoardLoader;
import cn.selnorex.l38t.model.bean.LeaderBoardFriend;
import cn.selnorex.netlib.bean.leaderboard.LeaderBoard;
import cn.selnorex.phone.Screen;
import cn.selnorex.server.Server;

/** The old leaderboard profile: a person's best and average days, and the user's own avatar change. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screen.QUALIFIERS, shadows = BandGatt.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Screen screen = new Screen(System.out);
    private final Band band = Band.get();
    private Server server;

    /** Two days of steps on the server, and the user's leaderboard id known from the main screen. */
    @Before
    public void setUp() throws Exception {
        band.command("sport -1/08:00 2000 50000 1500 900");
        server = MainActivityTest.signInWithABoundBand(app, screen, band);
        screen.start(MainActivity.class.getName());
        MainActivityTest.sync(screen);
        until(screen, () -> AccountConfig.getAccountDDID() != -1);
    }

    @After
    public void tearDown() {
        screen.close();
        AppsBluetoothManager.getInstance(app).onDestroy();
        server.stop();
    }

    private ProfileActivity open(int ddId) {
        LeaderBoardFriend person = new LeaderBoardFriend();
        person.setDdId(ddId);
        person.setUserName("Ana");
        return Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class).putExtra("leaderBoard", person)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theOwnProfileShowsTheDaysAndTakesANewAvatarForTheLeaderboard() throws Exception {
        ProfileActivity profile = open(AccountConfig.getAccountDDID());
        assertEquals(app.getString(R.string.title_my_profile), profile.getTitle().toString());
        until(screen, () -> text(profile, R.id.tv_step).equals("3100"));
        assertEquals("2.35", text(profile, R.id.tv_dis));
        assertEquals("25", text(profile, R.id.tv_min));
        profile.findViewById(R.id.tv_best).performClick();
        assertEquals("4200", text(profile, R.id.tv_step));
        assertEquals("3.20", text(profile, R.id.tv_dis));
        assertEquals("35", text(profile, R.id.tv_min));

        screen.settle();
        profile.findViewById(R.id.ci_pic).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picture = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        until(screen, () -> String.valueOf(AccountConfig.getUserIconUrl()).contains("/icon/"));
        until(screen, () -> {
            for (LeaderBoard row : LeaderBoardLoader.getInstance().getLeaderBoardList()) {
                if (row.getDdId() == AccountConfig.getAccountDDID()) {
                    return AccountConfig.getUserIconUrl().equals(row.getIconUrl());
                }
            }
            return false;
        });
        // The new address went to the leaderboard (leaderBoard/editIcon), which the dialog confirms.
        assertEquals(app.getString(R.string.http_response_success),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_msg)).getText().toString());
    }

    @Test
    public void anotherPersonsAvatarCannotBeChangedAndAnUnknownOneIsReported() {
        ProfileActivity profile = open(AccountConfig.getAccountDDID() + 100);
        assertEquals(app.getString(R.string.title_profile), profile.getTitle().toString());
        assertFalse(profile.findViewById(R.id.ci_pic).isClickable());
        until(screen, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.http_code_not_found),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_msg)).getText().toString());
        assertEquals("", text(profile, R.id.tv_step));
    }
}
