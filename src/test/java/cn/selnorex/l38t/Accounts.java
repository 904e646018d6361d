package cn.selnorex.l38t;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.interfaces.BluetoothManagerDeviceConnectListener;
import com.selnorex.bluetooth.manage.BluetoothListenerManager;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import cn.selnorex.band.Band;

import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.constant.AppUtil;
import cn.selnorex.l38t.model.database.UserBindDevice;
import cn.selnorex.netlib.bean.account.AccountEdit;
import cn.selnorex.netlib.bean.account.Login;
import cn.selnorex.netlib.bean.account.LoginObtain;
import cn.selnorex.netlib.bean.account.UserInfoBean;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.bean.friends.HandlerFriend;
import cn.selnorex.netlib.bean.friends.InviteFriend;
import cn.selnorex.netlib.bean.friends.PendingFriend;
import cn.selnorex.netlib.bean.friends.PendingFriendObtain;
import cn.selnorex.netlib.config.NetConfig;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.phone.Screen;
import cn.selnorex.server.Server;

/** Test help for the account screens: the server stand-in, dialog texts, a user signed in as the app stores one. */
public final class Accounts {

    public static Server server() throws Exception {
        Server server = Server.start();
        NetConfig.setServerAddress(server.url());
        return server;
    }

    /** The phone loses its network. */
    public static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    public static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    public static String dialog(Screen screen) {
        return ((TextView) screen.find("tv_dialog_msg")).getText().toString();
    }

    /** The user the server gives at login, through the app's client; null when it refuses. */
    public static UserInfoBean login(Screen screen, String account, String password) {
        Answer answer = new Answer();
        RequestManager.getInstance().login(new Login(account, AppUtil.getEncrptyPassword(account, password)), answer);
        answer.await(screen);
        if (!HttpCode.isSuccess(answer.code)) {
            return null;
        }
        NetConfig.setAccessToken(((LoginObtain) answer.bean).getAccessToken());
        return ((LoginObtain) answer.bean).getResMap().getUserInfo();
    }

    /** An account with a complete profile, signed in as the login screen leaves it. */
    public static UserInfoBean signIn(Screen screen, Server server, String account, String password) {
        server.addAccount(account, password);
        AccountEdit edit = new AccountEdit(login(screen, account, password).getUserInfoId());
        edit.setUserName("Ann");
        edit.setBirthday("1990-04-02");
        edit.setSex(1);
        edit.setHeight(175.3f);
        edit.setWeight(70f);
        Answer answer = new Answer();
        RequestManager.getInstance().accountEdit(edit, answer);
        answer.await(screen);
        UserInfoBean user = login(screen, account, password);
        AccountConfig.setUserInfoBean(user);
        AccountConfig.setUserLoginName(account);
        AccountConfig.setUserLoginPassword(password);
        return user;
    }

    /** The server's answer to a request made through the app's client; null when it is an error. */
    public static BaseObtainBean ask(Screen screen, Consumer<HttpResponseListener> request) {
        Answer answer = new Answer();
        request.accept(answer);
        answer.await(screen);
        return answer.bean;
    }

    /** A new account signed in as the login screen leaves it. */
    public static void signInAs(Screen screen, Server server, String account) {
        server.addAccount(account, "secret1");
        AccountConfig.setUserInfoBean(login(screen, account, "secret1"));
        AccountConfig.setUserLoginName(account);
    }

    /** A new account signed in as the login screen leaves it, the band bound as the bind screen stores it and holding the user. */
    public static void signInWithTheBand(Screen screen, Server server, String account) {
        signInAs(screen, server, account);
        BluetoothConfig.setDefaultMac(RuntimeEnvironment.getApplication(), Band.MAC);
        UserBindDevice bindDevice = new UserBindDevice();
        bindDevice.setUserId(AccountConfig.getUserId());
        bindDevice.setDeviceId("L38T000001");
        bindDevice.setDeviceName(Band.NAME);
        bindDevice.setDeviceAddress(Band.MAC);
        UserBindDevice.updateOrAddByUserId(bindDevice);
        Band.get().command("user " + AccountConfig.getUserId());
    }

    /** An invitation from one DDID to another, accepted. */
    public static void befriend(Screen screen, int from, int to) {
        ask(screen, l -> RequestManager.getInstance().inviteFriend(new InviteFriend().setDdId(from).setFriendId(to), l));
        PendingFriendObtain pending = (PendingFriendObtain) ask(screen, l -> RequestManager.getInstance().pendingFriend(new PendingFriend(to), l));
        HandlerFriend accept = new HandlerFriend();
        accept.setMemberId(pending.getFriends().get(pending.getFriends().size() - 1).getMemberId());
        accept.setStatus(1);
        ask(screen, l -> RequestManager.getInstance().handlerFriend(accept, l));
    }

    /** Set once the band is connected and takes commands. */
    public static boolean[] whenTheBandIsReady() {
        final boolean[] ready = new boolean[1];
        BluetoothListenerManager.getInstance().addConnectListener(new BluetoothManagerDeviceConnectListener() {
            public void onConnected(BluetoothDevice device) {
            }

            public void onConnectFailed() {
            }

            public void onEnableToSendComand(BluetoothDevice device) {
                ready[0] = true;
            }

            public void onConnectDeviceTimeOut() {
            }
        });
        return ready;
    }

    /** Waits up to 30 s for the condition; a view not on the screen yet (a dialog over it) is not yet. */
    public static void until(Screen screen, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) {
                fail(screen.report());
            }
            screen.waitSeconds(0.1);
        }
    }

    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (IllegalArgumentException notShown) {
            return false;
        }
    }

    /** The server's answer to one request. */
    private static class Answer implements HttpResponseListener {
        volatile Integer code;
        BaseObtainBean bean;

        @Override
        public void onResponseSuccess(int code, BaseObtainBean bean) {
            this.bean = bean;
            this.code = code;
        }

        @Override
        public void onResponseError(int code, BasePostBean bean, Throwable throwable) {
            this.code = code;
        }

        void await(Screen screen) {
            for (int i = 0; code == null && i < 500; i++) {
                screen.settle();
            }
        }
    }
}
