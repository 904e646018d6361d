/*
 * Each public method first calls service(), which reads the current server address and rebuilds
 * the OkHttp client and Retrofit service only when that address differs from the one last used.
 * The method then hands its bean and the resulting Observable to send. send checks connectivity,
 * subscribes, and routes either the parsed answer or a mapped failure code through mainHandler.
 * init must be called before the first request, because send hands the static context to
 * NetworkUtil.
 */
package cn.selnorex.netlib.retrofit_okhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.selnorex.netlib.bean.account.AccountEdit;
import cn.selnorex.netlib.bean.account.ChangePassword;
import cn.selnorex.netlib.bean.account.ContrastVeriCode;
import cn.selnorex.netlib.bean.account.ForgetPassword;
import cn.selnorex.netlib.bean.account.GetVeriCode;
import cn.selnorex.netlib.bean.account.Login;
import cn.selnorex.netlib.bean.account.Register;
import cn.selnorex.netlib.bean.account.ResetPassword;
import cn.selnorex.netlib.bean.account.UpLoadIcon;
import cn.selnorex.netlib.bean.device.QueryProductVersion;
import cn.selnorex.netlib.bean.friends.HandlerFriend;
import cn.selnorex.netlib.bean.friends.InviteFriend;
import cn.selnorex.netlib.bean.friends.LeaderBoardHis;
import cn.selnorex.netlib.bean.friends.PendingFriend;
import cn.selnorex.netlib.bean.friends.UpdateIconUrl;
import cn.selnorex.netlib.bean.heartRate.HeartBeat;
import cn.selnorex.netlib.bean.heartRate.QueryHeartLastTime;
import cn.selnorex.netlib.bean.heartRate.UploadHeart;
import cn.selnorex.netlib.bean.leaderboard.CreateDDID;
import cn.selnorex.netlib.bean.leaderboard.QueryDDID;
import cn.selnorex.netlib.bean.leaderboard.QueryJoin;
import cn.selnorex.netlib.bean.leaderboard.QueryLeaderBoard;
import cn.selnorex.netlib.bean.leaderboard.QueryLeaderBoardWorld;
import cn.selnorex.netlib.bean.mood.QueryMoodLastTime;
import cn.selnorex.netlib.bean.mood.UploadMood;
import cn.selnorex.netlib.bean.phoneMode.PhoneOTA;
import cn.selnorex.netlib.bean.phoneMode.UploadPhoneMode;
import cn.selnorex.netlib.bean.sleep.CountSleepData;
import cn.selnorex.netlib.bean.sleep.QuerySleep;
import cn.selnorex.netlib.bean.sleep.QuerySleepLastTime;
import cn.selnorex.netlib.bean.sleep.UploadSleep;
import cn.selnorex.netlib.bean.sport.CountSportData;
import cn.selnorex.netlib.bean.sport.QuerySportLastTime;
import cn.selnorex.netlib.bean.sport.UploadSport;
import cn.selnorex.netlib.bean.weather.QueryCityListData;
import cn.selnorex.netlib.bean.weather.QueryXinZinWeather;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.config.NetConfig;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.netlib.util.NetworkUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * The app's one way to its server (NetConfig.getServerAddress()): each method posts its bean as
 * JSON and tells the listener on the main thread, with the answer's own code, or with a local code
 * (HttpCode) when the phone is offline or no answer came. Callable from any thread; requests
 * carry the access token in the "accessToken" header.
 */
public class RequestManager {

    /**
     * Created lazily by getInstance; the constructor only creates mainHandler, and service()
     * builds the Retrofit parts on first use.
     */
    private static RequestManager instance;
    /**
     * Static and set only by init, never by getInstance, so send works only after init has run;
     * send passes it to NetworkUtil.isNetworkConnected on every request.
     */
    private static Context context;
    /**
     * Bound to the main looper, so each listener call runs on the UI thread, whichever thread
     * issued the request or delivered the answer.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The address that the current urlService was built for; service() compares it with NetConfig
     * on each call to decide whether to rebuild.
     */
    private String baseUrl;
    private UrlService urlService;

    /** The application context, for the network state; GlobalApp sets it first. */
    public static void init(Context appContext) {
        // Only the application context is kept, so this static field does not hold an Activity
        // alive.
        context = appContext.getApplicationContext();
    }

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /** The service for the server address set now, built again when the setting changes. */
    private synchronized UrlService service() {
        // The address is read on every call, so setServerAddress takes effect on the next request
        // without a restart; calls already built keep their old service.
        String address = NetConfig.getServerAddress();
        // A rebuild happens when nothing is built yet or the address has changed, for example when
        // a saved address replaces NetLibConstant.Domain. An unchanged address reuses the cached
        // service along with its client and connection pool.
        if (urlService == null || !address.equals(baseUrl)) {
            // Connecting may take up to 15 seconds and each read up to 30; when either runs out,
            // the call fails with a SocketTimeoutException, which send maps to HttpCode.TIMEOUT.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            // The token is read per request, not when the client is built, so a
                            // token saved after login is sent without rebuilding the service.
                            String token = NetConfig.getAccessToken();
                            // An empty or null token leaves the request without the header instead
                            // of sending an empty one.
                            if (!TextUtils.isEmpty(token)) {
                                // header() replaces any accessToken header already on the request
                                // rather than adding a second one.
                                request = request.newBuilder().header("accessToken", token).build();
                            }
                            return chain.proceed(request);
                        }
                    })
                    .build();
            // Retrofit rejects a base URL whose path does not end in "/". Gson turns beans into
            // JSON bodies and answers back into beans, and the RxJava adapter subscribes each call
            // on the io scheduler, so the caller's thread is never blocked.
            urlService = new Retrofit.Builder()
                    .baseUrl(address)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build()
                    .create(UrlService.class);
            // This is recorded only after the build succeeds, so if a malformed address makes the
            // build throw, the next call tries again.
            baseUrl = address;
        }
        return urlService;
    }

    /**
     * The request bean is passed apart from the call only so that failure callbacks can return it
     * to the listener with the code and the exception.
     */
    private <T extends BaseObtainBean> void send(final BasePostBean request, Observable<T> call, final HttpResponseListener listener) {
        // This check happens before subscribing, and Retrofit's Observable is cold, so with no
        // network no HTTP call is made and the listener gets HttpCode.NETWORK_FAILED.
        if (!NetworkUtil.isNetworkConnected(context)) {
            error(HttpCode.NETWORK_FAILED, request, new IOException("no network"), listener);
            return;
        }
        // Subscribing starts the HTTP call on the io scheduler; the callbacks below run on that
        // thread, which is why each one posts to mainHandler.
        call.subscribe(new Subscriber<T>() {
            @Override
            public void onNext(final T obtain) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The code comes from the answer's body and is passed even when it is not
                        // SUCCESS, so server errors such as PASSWORD_ERROR arrive through
                        // onResponseSuccess, and the listener must check HttpCode.isSuccess.
                        listener.onResponseSuccess(obtain.getCode(), obtain);
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                // Order matters here: SocketTimeoutException is itself an IOException, so it must
                // be tested first to yield TIMEOUT rather than SERVER_FAILED. Other I/O failures,
                // such as a refused connection or an unknown host, give SERVER_FAILED. Anything
                // else, such as a Gson parse error or Retrofit's HttpException for a non-2xx
                // status, gives DATA_ERROR.
                int code = e instanceof SocketTimeoutException ? HttpCode.TIMEOUT
                        : e instanceof IOException ? HttpCode.SERVER_FAILED : HttpCode.DATA_ERROR;
                error(code, request, e, listener);
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    /**
     * The post means even the no-network case, found synchronously in send, reaches the listener
     * later on the main thread, like answers from the network.
     */
    private void error(final int code, final BasePostBean request, final Throwable e, final HttpResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResponseError(code, request, e);
            }
        });
    }

    /**
     * Each endpoint method has this shape: service() runs on the caller's thread, so any rebuild
     * for a new address happens there and before the network check; the bean goes both to
     * beginTrans and to send.
     */
    public void heartBeat(HeartBeat heartBeat, HttpResponseListener listener) {
        send(heartBeat, service().beginTrans(heartBeat), listener);
    }

    public void queryHeartLastTime(QueryHeartLastTime queryHeartLastTime, HttpResponseListener listener) {
        send(queryHeartLastTime, service().beginTrans(queryHeartLastTime), listener);
    }

    public void uploadHeart(UploadHeart uploadHeart, HttpResponseListener listener) {
        send(uploadHeart, service().beginTrans(uploadHeart), listener);
    }

    public void countSleepData(CountSleepData countSleepData, HttpResponseListener listener) {
        send(countSleepData, service().beginTrans(countSleepData), listener);
    }

    public void querySleep(QuerySleep querySleep, HttpResponseListener listener) {
        send(querySleep, service().beginTrans(querySleep), listener);
    }

    public void querySleepLastTime(QuerySleepLastTime querySleepLastTime, HttpResponseListener listener) {
        send(querySleepLastTime, service().beginTrans(querySleepLastTime), listener);
    }

    public void uploadSleep(UploadSleep uploadSleep, HttpResponseListener listener) {
        send(uploadSleep, service().beginTrans(uploadSleep), listener);
    }

    public void countSportData(CountSportData countSportData, HttpResponseListener listener) {
        send(countSportData, service().beginTrans(countSportData), listener);
    }

    public void querySportLastTime(QuerySportLastTime querySportLastTime, HttpResponseListener listener) {
        send(querySportLastTime, service().beginTrans(querySportLastTime), listener);
    }

    public void uploadSport(UploadSport uploadSport, HttpResponseListener listener) {
        send(uploadSport, service().beginTrans(uploadSport), listener);
    }

    public void queryMoodLastTime(QueryMoodLastTime queryMoodLastTime, HttpResponseListener listener) {
        send(queryMoodLastTime, service().beginTrans(queryMoodLastTime), listener);
    }

    public void uploadMood(UploadMood uploadMood, HttpResponseListener listener) {
        send(uploadMood, service().beginTrans(uploadMood), listener);
    }

    public void leaderBoardHis(LeaderBoardHis leaderBoardHis, HttpResponseListener listener) {
        send(leaderBoardHis, service().beginTrans(leaderBoardHis), listener);
    }

    public void handlerFriend(HandlerFriend handlerFriend, HttpResponseListener listener) {
        send(handlerFriend, service().beginTrans(handlerFriend), listener);
    }

    public void updateIconUrl(UpdateIconUrl updateIconUrl, HttpResponseListener listener) {
        send(updateIconUrl, service().beginTrans(updateIconUrl), listener);
    }

    public void inviteFriend(InviteFriend inviteFriend, HttpResponseListener listener) {
        send(inviteFriend, service().beginTrans(inviteFriend), listener);
    }

    public void pendingFriend(PendingFriend pendingFriend, HttpResponseListener listener) {
        send(pendingFriend, service().beginTrans(pendingFriend), listener);
    }

    public void queryLeaderBoardWorld(QueryLeaderBoardWorld queryLeaderBoardWorld, HttpResponseListener listener) {
        send(queryLeaderBoardWorld, service().beginTrans(queryLeaderBoardWorld), listener);
    }

    public void queryJoin(QueryJoin queryJoin, HttpResponseListener listener) {
        send(queryJoin, service().beginTrans(queryJoin), listener);
    }

    public void queryDDID(QueryDDID queryDDID, HttpResponseListener listener) {
        send(queryDDID, service().beginTrans(queryDDID), listener);
    }

    public void createDDID(CreateDDID createDDID, HttpResponseListener listener) {
        send(createDDID, service().beginTrans(createDDID), listener);
    }

    public void queryLeaderBoard(QueryLeaderBoard queryLeaderBoard, HttpResponseListener listener) {
        send(queryLeaderBoard, service().beginTrans(queryLeaderBoard), listener);
    }

    public void getXinZinWeather(QueryXinZinWeather queryXinZinWeather, HttpResponseListener listener) {
        send(queryXinZinWeather, service().beginTrans(queryXinZinWeather), listener);
    }

    public void getCityListData(QueryCityListData queryCityListData, HttpResponseListener listener) {
        send(queryCityListData, service().beginTrans(queryCityListData), listener);
    }

    /**
     * Login goes out with whatever token is saved, including one left from an earlier session,
     * because the interceptor adds the header to every request.
     */
    public void login(Login login, HttpResponseListener listener) {
        send(login, service().beginTrans(login), listener);
    }

    public void register(Register register, HttpResponseListener listener) {
        send(register, service().beginTrans(register), listener);
    }

    public void accountEdit(AccountEdit accountEdit, HttpResponseListener listener) {
        send(accountEdit, service().beginTrans(accountEdit), listener);
    }

    public void upLoadIcon(UpLoadIcon upLoadIcon, HttpResponseListener listener) {
        send(upLoadIcon, service().beginTrans(upLoadIcon), listener);
    }

    public void changePassword(ChangePassword changePassword, HttpResponseListener listener) {
        send(changePassword, service().beginTrans(changePassword), listener);
    }

    public void forgetPassword(ForgetPassword forgetPassword, HttpResponseListener listener) {
        send(forgetPassword, service().beginTrans(forgetPassword), listener);
    }

    public void getVeriCode(GetVeriCode getVeriCode, HttpResponseListener listener) {
        send(getVeriCode, service().beginTrans(getVeriCode), listener);
    }

    public void contrastVeriCode(ContrastVeriCode contrastVeriCode, HttpResponseListener listener) {
        send(contrastVeriCode, service().beginTrans(contrastVeriCode), listener);
    }

    public void resetPassword(ResetPassword resetPassword, HttpResponseListener listener) {
        send(resetPassword, service().beginTrans(resetPassword), listener);
    }

    public void uploadPhuoneMode(UploadPhoneMode uploadPhoneMode, HttpResponseListener listener) {
        send(uploadPhoneMode, service().beginTrans(uploadPhoneMode), listener);
    }

    public void uploadPhuoneOTAInfo(PhoneOTA phoneOTA, HttpResponseListener listener) {
        send(phoneOTA, service().beginTrans(phoneOTA), listener);
    }

    public void queryProductVersion(QueryProductVersion queryProductVersion, HttpResponseListener listener) {
        send(queryProductVersion, service().beginTrans(queryProductVersion), listener);
    }
}
