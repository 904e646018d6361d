package cn.selnorex.l38t.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.netlib.bean.account.Login;
import cn.selnorex.netlib.bean.account.LoginObtain;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.bean.leaderboard.LeaderBoard;
import cn.selnorex.netlib.config.NetConfig;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.phone.Screen;
import cn.selnorex.server.Server;

@RunWith(RobolectricTestRunner.class)
public class LeaderBoardLoaderTest {

    private static final String ANA = "ana@example.com";
    private final Screen screen = new Screen(System.out);
    private final List<String> heard = new ArrayList<>();
    private Server server;

    private final LeaderBoardLoader.LeaderBoardLoaderListener listener = new LeaderBoardLoader.LeaderBoardLoaderListener() {
        @Override
        public void onQueryDDIDSuccess() {
            heard.add("ddid");
        }

        @Override
        public void onResult(int statusCode, List<LeaderBoard> resultList) {
            heard.add(statusCode + " " + resultList.size() + " " + resultList.get(0).getDdId());
        }

        @Override
        public void onFailed(int statusCode) {
            heard.add("failed " + statusCode);
        }
    };

    @Before
    public void signIn() throws Exception {
        server = Server.start();
        NetConfig.setServerAddress(server.url());
        server.addAccount(ANA, "oldpass1");
        AccountConfig.setUserLoginName(ANA);
        AccountConfig.setAccountDDID(-1);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void anAccountWithoutDdidGetsOneCreatedThenQueriedAndItsLeaderboard() throws Exception {
        RequestManager.getInstance().login(new Login(ANA, Server.encrypt(ANA, "oldpass1")), new HttpResponseListener() {
            @Override
            public void onResponseSuccess(int statusCode, BaseObtainBean bean) {
                NetConfig.setAccessToken(((LoginObtain) bean).getAccessToken());
                heard.add("login");
            }

            @Override
            public void onResponseError(int statusCode, BasePostBean postBean, Throwable e) {
            }
        });
        until(1);

        LeaderBoardLoader.getInstance().queryLeaderBoard(ANA, listener);
        until(2);
        int ddId = AccountConfig.getAccountDDID();
        assertTrue(ddId > 0);
        assertEquals(HttpCode.SUCCESS + " 1 " + ddId, heard.get(1));

        AccountConfig.setAccountDDID(-1);
        LeaderBoardLoader.getInstance().queryDDID(listener);
        until(3);
        assertEquals("ddid", heard.get(2));
        assertEquals(ddId, AccountConfig.getAccountDDID());
    }

    @Test
    public void aRefusedDdidLookupReachesTheLeaderboardListenerAsAFailure() throws Exception {
        NetConfig.setAccessToken("");
        LeaderBoardLoader.getInstance().queryLeaderBoard(ANA, listener);
        until(1);
        assertEquals("failed " + HttpCode.TOKEN_INVALID, heard.get(0));
        assertEquals(-1, AccountConfig.getAccountDDID());
    }

    private void until(int count) throws InterruptedException {
        for (int i = 0; i < 1000 && heard.size() < count; i++) {
            screen.settle();
            Thread.sleep(5);
        }
        assertEquals(count, heard.size());
    }
}
