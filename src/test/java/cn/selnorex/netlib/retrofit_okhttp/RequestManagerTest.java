/*
 * Exercises the request manager against a fresh local server. Each request is sent from a worker
 * thread, and the shared listener records the result code, the returned or failed bean, and
 * whether the callback ran on the main looper. The setup points the network config at the server
 * with an empty access token and one account. One test shows that the token returned by login
 * opens a token-protected endpoint. The other shows the local codes given when there is no network
 * or no reachable server.
 */
package cn.selnorex.netlib.retrofit_okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.selnorex.netlib.bean.account.Login;
import cn.selnorex.netlib.bean.account.LoginObtain;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.bean.leaderboard.CreateDDID;
import cn.selnorex.netlib.bean.leaderboard.CreateDDIDObtain;
import cn.selnorex.netlib.config.NetConfig;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.phone.Screen;
import cn.selnorex.server.Server;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    private final Screen screen = new Screen(System.out);
    private Server server;
    private int code;
    private BaseObtainBean answer;
    private BasePostBean failed;
    /**
     * Written by whichever listener callback ran last. send resets only code, so answer and failed
     * can still hold values from an earlier request.
     */
    private boolean onMainThread;

    private final HttpResponseListener listener = new HttpResponseListener() {
        @Override
        public void onResponseSuccess(int result, BaseObtainBean baseObtainBean) {
            code = result;
            answer = baseObtainBean;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onResponseError(int result, BasePostBean basePostBean, Throwable throwable) {
            code = result;
            failed = basePostBean;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }
    };

    @Before
    public void startServer() throws Exception {
        server = Server.start();
        NetConfig.setServerAddress(server.url());
        // NetConfig is set through static calls, so any token stored by a previous test is cleared
        // here to make the first request unauthenticated.
        NetConfig.setAccessToken("");
        server.addAccount("ana@example.com", "oldpass1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loginAnswersOnTheMainThreadAndItsTokenOpensTheOtherEndpoints() throws Exception {
        send(new Runnable() {
            public void run() {
                RequestManager.getInstance().createDDID(new CreateDDID("ana@example.com"), listener);
            }
        });
        // Without a token the endpoint is refused, and the refusal reaches the listener as
        // TOKEN_INVALID.
        assertEquals(HttpCode.TOKEN_INVALID, code);

        send(new Runnable() {
            public void run() {
                // The password is sent in the form Server.encrypt builds from the email and the
                // plain password.
                RequestManager.getInstance().login(new Login("ana@example.com", Server.encrypt("ana@example.com", "oldpass1")), listener);
            }
        });
        assertEquals(HttpCode.SUCCESS, code);
        assertTrue(onMainThread);
        LoginObtain login = (LoginObtain) answer;
        assertTrue(login.getResMap().getUserInfo().getUserInfoId() > 0);
        // The returned token is stored in the network config; the next createDDID needs it to
        // succeed.
        NetConfig.setAccessToken(login.getAccessToken());

        send(new Runnable() {
            public void run() {
                RequestManager.getInstance().createDDID(new CreateDDID("ana@example.com"), listener);
            }
        });
        assertEquals(HttpCode.SUCCESS, code);
        assertTrue(((CreateDDIDObtain) answer).getDdId() > 0);
    }

    @Test
    public void withoutNetworkOrServerTheListenerGetsALocalCode() throws Exception {
        final Login request = new Login("ana@example.com", Server.encrypt("ana@example.com", "oldpass1"));
        Runnable login = new Runnable() {
            public void run() {
                RequestManager.getInstance().login(request, listener);
            }
        };
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the manager answers locally with NETWORK_FAILED. It hands back
        // the very same request object and still calls back on the main thread.
        shadowOf(manager).setActiveNetworkInfo(null);
        send(login);
        assertEquals(HttpCode.NETWORK_FAILED, code);
        assertSame(request, failed);
        assertTrue(onMainThread);

        // With a connected Wi-Fi network but the server stopped, the code is SERVER_FAILED
        // instead. The two local codes therefore tell an absent network from an unreachable
        // server.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        server.stop();
        send(login);
        assertEquals(HttpCode.SERVER_FAILED, code);
        assertEquals("The server cannot be reached", HttpCode.getInstance(RuntimeEnvironment.getApplication()).getCodeString(code));
    }

    /** Sends from a worker thread, as the app's background code does, and waits for the answer. */
    private void send(Runnable request) throws Exception {
        // A code of 0 means no answer yet; the wait below ends as soon as a callback stores any
        // other code.
        code = 0;
        Thread worker = new Thread(request);
        worker.start();
        // Joining the worker only shows that the request was handed off. The callback arrives on
        // the main thread, so the loop below settles the screen up to 100 times until a code is
        // stored.
        worker.join();
        for (int i = 0; i < 100 && code == 0; i++) {
            screen.settle();
        }
    }
}
