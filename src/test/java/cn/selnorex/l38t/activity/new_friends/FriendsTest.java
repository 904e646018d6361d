/*
 * Runs the friends, find-friends and profile screens under Robolectric against a server that each
 * test starts fresh and stops afterwards. Setup creates three accounts and gives each a display
 * name made from its address. The signIn and member helpers write login state into AccountConfig,
 * so the account signed in last is the one a screen opens as. member also uploads today's steps
 * and waits for a DDID. Widgets are found by id name through Screen, and until drives the main
 * loop until a condition holds.
 */
package cn.selnorex.l38t.activity.new_friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import cn.selnorex.l38t.Accounts;
import cn.selnorex.l38t.R;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.loader.LeaderBoardLoader;
import cn.selnorex.netlib.bean.account.AccountEdit;
import cn.selnorex.netlib.bean.friends.InviteFriend;
import cn.selnorex.netlib.bean.leaderboard.LeaderBoard;
import cn.selnorex.netlib.bean.leaderboard.QueryLeaderBoard;
import cn.selnorex.netlib.bean.leaderboard.QueryLeaderBoardObtain;
import cn.selnorex.netlib.bean.sport.UploadSport;
import cn.selnorex.netlib.config.NetConfig;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.phone.Screen;
import cn.selnorex.server.Server;

/**
 * The friends screens against the server: Ana, Bob and Carl have accounts and names; each test
 * signs them in as the login screen does and uploads their steps as the sync does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Screen.QUALIFIERS)
public class FriendsTest {

    /**
     * Setup turns these into the display names Ana, Bob and Carl.
     */
    private static final String ANA = "ana@example.com", BOB = "bob@example.com", CARL = "carl@example.com";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Screen screen = new Screen(System.out);
    private Server server;

    @Before
    public void accounts() throws Exception {
        server = Accounts.server();
        for (String account : new String[]{ANA, BOB, CARL}) {
            server.addAccount(account, "secret1");
            // The account must be signed in first, because AccountEdit takes the signed-in user's
            // info id.
            signIn(account);
            AccountEdit edit = new AccountEdit(AccountConfig.getUserInfoId());
            edit.setUserName(account.substring(0, 1).toUpperCase(Locale.ENGLISH) + account.substring(1, account.indexOf('@')));
            Accounts.ask(screen, l -> RequestManager.getInstance().accountEdit(edit, l));
        }
    }

    @After
    public void stop() {
        screen.close();
        server.stop();
    }

    @Test
    public void friendsAreRankedByTodaysStepsTheWorldEndsWithTheUserAndAFriendIsDeleted() throws Exception {
        // Ana is the target of both friendships, so her DDID is kept.
        int ana = member(ANA, 3000);
        Accounts.befriend(screen, member(BOB, 8000), ana);
        Accounts.befriend(screen, member(CARL, 0), ana);
        // Signing Ana in again last makes the friends screen open as her, with the same 3000
        // steps.
        member(ANA, 3000);
        screen.start(FriendsActivity.class.getName());
        // Rows are ranked by steps, highest first, and here only the first two rows carry a medal.
        assertEquals(Arrays.asList("1 Bob 8000 medal", "2 Ana 3000 medal", "3 Carl 0"), rows("list_friends"));

        // Position 1 is Bob's row, as the profile texts below confirm.
        screen.item("list_friends", 1);
        assertEquals(app.getString(R.string.title_profile), text("tv_bar_title"));
        assertEquals("Bob", text("tv_userName"));
        assertEquals("8000", text("tv_step"));
        // A friend's picture can't be tapped, unlike the user's own picture on their profile.
        assertFalse(screen.find("ci_pic").isClickable());
        screen.back();

        screen.click("ll_title_world");
        // The header holds the user's own rank and steps, and the world list leaves the user out.
        assertEquals(app.getString(R.string.friends_world_rank, "2"), text("tv_head_rank"));
        assertEquals("3000", text("tv_head_value"));
        assertEquals(Arrays.asList("1 Bob 8000 medal", "3 Carl 0"), rows("list_world"));

        screen.click("ll_title_friends");
        // Position 2 is Ana's own row, so the delete is refused; position 1 then removes Bob.
        delete(2);
        assertEquals(app.getString(R.string.cant_del_yourself), ShadowToast.getTextOfLatestToast());
        delete(1);
        // The remaining rows are renumbered from 1.
        assertEquals(Arrays.asList("1 Ana 3000 medal", "2 Carl 0"), rows("list_friends"));

        screen.click("ll_add_friend");
        assertTrue(screen.activity() instanceof FindFriendsActivity);
    }

    @Test
    public void aSearchFindsStrangersToInviteAndInvitationsAreAcceptedOrRejected() throws Exception {
        // Carl invites Ana, and Bob is signed in last, so the search runs as Bob.
        int ana = member(ANA, 0);
        befriendRequest(member(CARL, 0), ana);
        member(BOB, 0);
        start(FindFriendsActivity.class);
        // An empty search is refused with a tip dialog.
        screen.click("btn_search");
        assertEquals(app.getString(R.string.find_friend_enter_tip), dialog());
        screen.type("et_search", "zed");
        screen.click("btn_search");
        assertEquals(app.getString(R.string.find_friends_no_one_tip), dialog());
        // Sixty characters are typed, but the field keeps only 50.
        screen.type("et_search", new String(new char[60]).replace('\0', 'x'));
        assertEquals(50, text("et_search").length());

        screen.type("et_search", "example.com");
        screen.click("btn_search");
        // "example.com" matches all three accounts, each shown as name (address).
        assertEquals(Arrays.asList("Ana (ana@example.com)", "Bob (bob@example.com)", "Carl (carl@example.com)"), names("lv_strangers"));
        // Row 1 is Bob himself.
        tap("lv_strangers", 1, R.id.btn_add);
        assertEquals(app.getString(R.string.cant_add_yourself), ShadowToast.getTextOfLatestToast());
        // Row 0 invites Ana, and the button's text changes to the invited label.
        tap("lv_strangers", 0, R.id.btn_add);
        TextView add = row("lv_strangers", 0).findViewById(R.id.btn_add);
        assertEquals(app.getString(R.string.invited), add.getText().toString());
        // A second tap only repeats the label as a toast and sends nothing.
        tap("lv_strangers", 0, R.id.btn_add);
        assertEquals(app.getString(R.string.invited), ShadowToast.getTextOfLatestToast());
        assertFalse("no second invitation, so no refusal", screen.report().contains("(dialog)"));
        screen.back();

        // As Ana, the pending invitations are Carl's first, then Bob's.
        member(ANA, 0);
        start(FindFriendsActivity.class);
        assertEquals(Arrays.asList("Carl", "Bob"), names("lv_pendingFriends"));
        // Rejecting Carl leaves Bob, whose acceptance empties the list.
        tap("lv_pendingFriends", 0, R.id.btn_reject);
        assertEquals(Arrays.asList("Bob"), names("lv_pendingFriends"));
        tap("lv_pendingFriends", 0, R.id.btn_accept);
        assertEquals(0, ((ListView) screen.find("lv_pendingFriends")).getCount());
        List<String> board = new ArrayList<>();
        // Asks the server directly for Ana's leaderboard and sorts the names, since their order
        // isn't checked; Carl is absent because he was rejected.
        for (LeaderBoard row : ((QueryLeaderBoardObtain) Accounts.ask(screen, l -> RequestManager.getInstance().queryLeaderBoard(new QueryLeaderBoard(ANA), l))).getLeaderBoards()) {
            board.add(row.getUserName());
        }
        Collections.sort(board);
        assertEquals(Arrays.asList("Ana", "Bob"), board);
    }

    @Test
    public void theOwnProfileShowsBestAndAverageAndTakesANewPicture() throws Exception {
        signIn(ANA);
        // Yesterday holds the best day and today the lower one, so best and average differ.
        upload(ANA, "yesterday", 5000, 200000, 3800, 2400);
        upload(ANA, "today", 3000, 120000, 2300, 1500);
        start(FriendsActivity.class);
        // Dismisses the dialog that opens with the friends screen.
        screen.click("btn_dialog_cancel");
        screen.click("ll_title_world");
        // Row 0 of the world list opens the user's own profile.
        screen.item("list_world", 0);
        Activity profile = screen.activity();
        assertEquals(app.getString(R.string.title_my_profile), text("tv_bar_title"));
        assertEquals("Ana", text("tv_userName"));
        // Best day: 5000 steps, 200000 calories shown as 200.0, 3800 metres shown as 3.80, and
        // 2400 seconds shown as 40 minutes.
        assertEquals(Arrays.asList("5000", "200.0", "3.80", "40"), figures());
        screen.click("btn_average");
        // Averages over both days: 8000/2 = 4000 steps, 320000/2 = 160000 calories shown as 160.0,
        // 6100/2 = 3050 metres shown as 3.05, and 3900/2 = 1950 seconds, which is 32 whole
        // minutes.
        assertEquals(Arrays.asList("4000", "160.0", "3.05", "32"), figures());
        assertFalse(((CompoundButton) screen.find("btn_best")).isChecked());
        // Back from another app the figures are reloaded, still the averages.
        screen.click("ci_pic");
        screen.back();
        // Waits until the loading message has gone before reading the figures.
        until(() -> !screen.report().contains("tv_loading_msg"));
        assertEquals(Arrays.asList("4000", "160.0", "3.05", "32"), figures());

        screen.click("ci_pic");
        // A picture from the phone's gallery, as the picker hands it back.
        File file = new File(app.getCacheDir(), "me.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // Writes a 400x300 PNG into the app's cache.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri picture = Uri.fromFile(file);
        // Hands the picture's uri to the profile activity as a successful activity result.
        shadowOf(profile).callOnActivityResult(999, Activity.RESULT_OK, new Intent().setData(picture));
        // The upload is done once the stored icon URL points under the server's icon/ path.
        until(() -> AccountConfig.getUserIconUrl() != null && AccountConfig.getUserIconUrl().startsWith(server.url() + "icon/"));
        assertEquals(HttpCode.getInstance(app).getCodeString(HttpCode.SUCCESS), dialog());
        // The background is the new picture, fetched back from the server and blurred.
        until(() -> screen.find("profile_stackblur").getBackground() instanceof BitmapDrawable);

        // Without the user's info no picture is sent, and the screen isn't left loading.
        AccountConfig.setUserInfoBean(null);
        // The same result is delivered again, this time with the user info cleared.
        shadowOf(profile).callOnActivityResult(999, Activity.RESULT_OK, new Intent().setData(picture));
        screen.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anAccountWithoutDdidGetsOneMadeThenTheSameQueriedAndARefusalIsShown() throws Exception {
        signIn(ANA);
        start(FriendsActivity.class);
        // Opening the friends screen made a DDID for the account, which signIn had reset to -1.
        int made = AccountConfig.getAccountDDID();
        assertTrue(made > 0);
        // With no friends, a tip is shown and then the find-friends screen opens.
        assertEquals(app.getString(R.string.no_friends_tip), dialog());
        assertTrue(screen.activity() instanceof FindFriendsActivity);

        // With the DDID cleared, returning to the friends screen queries the same DDID back.
        AccountConfig.setAccountDDID(-1);
        screen.back();
        assertTrue(screen.activity() instanceof FriendsActivity);
        assertEquals(made, AccountConfig.getAccountDDID());
        screen.click("btn_dialog_cancel");

        AccountConfig.setAccountDDID(-1);
        // An empty access token makes the DDID query fail with a token-invalid dialog, and the
        // DDID stays -1.
        NetConfig.setAccessToken("");
        screen.click("ll_title_friends");
        assertEquals(HttpCode.getInstance(app).getCodeString(HttpCode.TOKEN_INVALID), dialog());
        assertEquals(-1, AccountConfig.getAccountDDID());
    }

    /** Signs in as the login screen leaves it: token, user and login name, no DDID yet. */
    private void signIn(String account) {
        // Sets the DDID to -1, the value that member waits to see change.
        AccountConfig.setUserInfoBean(Accounts.login(screen, account, "secret1"));
        AccountConfig.setUserLoginName(account);
        AccountConfig.setAccountDDID(-1);
        LeaderBoardLoader.getInstance().release();
    }

    /** Signs in with today's steps uploaded and the DDID the main screen gets; returns the DDID. */
    private int member(String account, int steps) {
        signIn(account);
        // Derives the other figures from the step count; 8000 steps give 320000 calories, 6000
        // metres and 4000 seconds, multiplying before dividing.
        upload(account, "today", steps, steps * 40, steps * 3 / 4, steps / 2);
        // Asks for the DDID in the background, then polls until it is no longer -1.
        LeaderBoardLoader.getInstance().queryDDID(null);
        until(() -> AccountConfig.getAccountDDID() != -1);
        return AccountConfig.getAccountDDID();
    }

    private void upload(String account, String day, int steps, int calories, int metres, int seconds) {
        // Any day other than "today" is taken as one day (86400000 ms) earlier.
        long time = System.currentTimeMillis() - (day.equals("today") ? 0 : 86400000L);
        // Midnight of that day, formatted in the default time zone.
        String start = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(time)) + " 00:00:00";
        UploadSport upload = new UploadSport(account, "L38T000001", Arrays.asList(new UploadSport.SportDetail(start, steps, calories, metres, seconds)));
        Accounts.ask(screen, l -> RequestManager.getInstance().uploadSport(upload, l));
    }

    /** The signed-in member invites the one with this DDID. */
    private void befriendRequest(int from, int to) {
        Accounts.ask(screen, l -> RequestManager.getInstance().inviteFriend(new InviteFriend().setDdId(from).setFriendId(to), l));
    }

    private Activity start(Class<? extends Activity> screenClass) throws Exception {
        return screen.start(screenClass.getName());
    }

    /** Long-presses row n of the friends list and confirms its Delete. */
    private void delete(int n) {
        screen.hold("list_friends", n);
        screen.click("android:id/button1");
        screen.click("btn_accept");
    }

    private void tap(String list, int n, int button) {
        row(list, n).findViewById(button).performClick();
        screen.settle();
    }

    private View row(String list, int n) {
        ListView view = (ListView) screen.find(list);
        // getChildAt only covers the rows on screen, so the index skips the header views and is
        // shifted by the first visible position.
        return view.getChildAt(view.getHeaderViewsCount() + n - view.getFirstVisiblePosition());
    }

    /** Rows of a leaderboard list: rank, name, steps, and whether a medal shows. */
    private List<String> rows(String list) {
        List<String> rows = new ArrayList<>();
        ListView view = (ListView) screen.find(list);
        // Counts only the data rows, leaving the headers out.
        for (int n = 0; n < view.getCount() - view.getHeaderViewsCount(); n++) {
            View row = row(list, n);
            // Produces rows such as "1 Bob 8000 medal"; a row without a visible medal has no
            // suffix.
            rows.add(text(row, R.id.tv_friends_queue) + " " + text(row, R.id.tv_friends_name) + " " + text(row, R.id.tv_steps_value)
                    + (row.findViewById(R.id.lv_friends_prize).getVisibility() == View.VISIBLE ? " medal" : ""));
        }
        return rows;
    }

    private List<String> names(String list) {
        List<String> names = new ArrayList<>();
        // Counts every item of the list, with no header subtracted.
        for (int n = 0; n < ((ListView) screen.find(list)).getCount(); n++) {
            names.add(text(row(list, n), R.id.tv_name));
        }
        return names;
    }

    private List<String> figures() {
        // Steps, calories, distance and minutes, in that order.
        return Arrays.asList(text("tv_step"), text("tv_cal"), text("tv_dis"), text("tv_min"));
    }

    /** The message of the tip dialog on top, which is then closed with OK. */
    private String dialog() {
        String message = text("tv_dialog_msg");
        screen.click("btn_dialog_ok");
        return message;
    }

    private String text(String id) {
        return ((TextView) screen.find(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void until(BooleanSupplier condition) {
        // Runs the pending main-loop work up to 1000 times, then fails the test if the condition
        // is still false.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            screen.settle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
