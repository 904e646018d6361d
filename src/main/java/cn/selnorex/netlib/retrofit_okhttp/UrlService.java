/*
 * Declares the HTTP endpoints the library calls, as a Retrofit service interface. Retrofit builds
 * an implementation from it, and each call serializes the given request bean as the POST body and
 * emits the decoded response bean through an RxJava 1 Observable. Every method is an overload of
 * beginTrans, so the endpoint is picked at compile time by the static type of the request bean
 * alone. Endpoints are grouped by feature (weather, account, device, sleep, sport, heart rate,
 * mood and fatigue, token, leaderboard), and the interface imposes no call order among them.
 */
package cn.selnorex.netlib.retrofit_okhttp;

import cn.selnorex.netlib.bean.account.AccountEdit;
import cn.selnorex.netlib.bean.account.AccountEditObtain;
import cn.selnorex.netlib.bean.account.AccountQuery;
import cn.selnorex.netlib.bean.account.AccountQueryObtain;
import cn.selnorex.netlib.bean.account.ChangePassword;
import cn.selnorex.netlib.bean.account.ChangePasswordObtain;
import cn.selnorex.netlib.bean.account.ContrastVeriCode;
import cn.selnorex.netlib.bean.account.ContrastVeriCodeObtain;
import cn.selnorex.netlib.bean.account.ForgetPassword;
import cn.selnorex.netlib.bean.account.ForgetPasswordObtain;
import cn.selnorex.netlib.bean.account.GetRegisterVeriCode;
import cn.selnorex.netlib.bean.account.GetRegisterVeriCodeObtain;
import cn.selnorex.netlib.bean.account.GetVeriCode;
import cn.selnorex.netlib.bean.account.GetVeriCodeObtain;
import cn.selnorex.netlib.bean.account.Login;
import cn.selnorex.netlib.bean.account.LoginObtain;
import cn.selnorex.netlib.bean.account.Register;
import cn.selnorex.netlib.bean.account.RegisterObtain;
import cn.selnorex.netlib.bean.account.ResetPassword;
import cn.selnorex.netlib.bean.account.ResetPasswordObtain;
import cn.selnorex.netlib.bean.account.UpLoadIcon;
import cn.selnorex.netlib.bean.account.UpLoadIconObtain;
import cn.selnorex.netlib.bean.device.QueryProductVersion;
import cn.selnorex.netlib.bean.device.QueryProductVersionObtain;
import cn.selnorex.netlib.bean.friends.HandlerFriend;
import cn.selnorex.netlib.bean.friends.HandlerFriendObtain;
import cn.selnorex.netlib.bean.friends.InviteFriend;
import cn.selnorex.netlib.bean.friends.InviteFriendObtain;
import cn.selnorex.netlib.bean.friends.LeaderBoardHis;
import cn.selnorex.netlib.bean.friends.LeaderBoardHisObtain;
import cn.selnorex.netlib.bean.friends.PendingFriend;
import cn.selnorex.netlib.bean.friends.PendingFriendObtain;
import cn.selnorex.netlib.bean.friends.UpdateIconUrl;
import cn.selnorex.netlib.bean.friends.UpdateIconUrlObtain;
import cn.selnorex.netlib.bean.heartRate.HeartBeat;
import cn.selnorex.netlib.bean.heartRate.HeartBeatObtain;
import cn.selnorex.netlib.bean.heartRate.QueryHeartLastTime;
import cn.selnorex.netlib.bean.heartRate.QueryHeartLastTimeObtain;
import cn.selnorex.netlib.bean.heartRate.UploadHeart;
import cn.selnorex.netlib.bean.heartRate.UploadHeartObtain;
import cn.selnorex.netlib.bean.leaderboard.CreateDDID;
import cn.selnorex.netlib.bean.leaderboard.CreateDDIDObtain;
import cn.selnorex.netlib.bean.leaderboard.QueryDDID;
import cn.selnorex.netlib.bean.leaderboard.QueryDDIDObtain;
import cn.selnorex.netlib.bean.leaderboard.QueryJoin;
import cn.selnorex.netlib.bean.leaderboard.QueryJoinObtain;
import cn.selnorex.netlib.bean.leaderboard.QueryLeaderBoard;
import cn.selnorex.netlib.bean.leaderboard.QueryLeaderBoardObtain;
import cn.selnorex.netlib.bean.leaderboard.QueryLeaderBoardWorld;
import cn.selnorex.netlib.bean.leaderboard.QueryLeaderBoardWorldObtain;
import cn.selnorex.netlib.bean.mood.MoodFatigue;
import cn.selnorex.netlib.bean.mood.MoodFatigueObtain;
import cn.selnorex.netlib.bean.mood.QueryMoodLastTime;
import cn.selnorex.netlib.bean.mood.QueryMoodLastTimeObtain;
import cn.selnorex.netlib.bean.mood.UploadMood;
import cn.selnorex.netlib.bean.mood.UploadMoodObtain;
import cn.selnorex.netlib.bean.phoneMode.CheckPhoneMode;
import cn.selnorex.netlib.bean.phoneMode.CheckPhoneObtain;
import cn.selnorex.netlib.bean.phoneMode.PhoneOTA;
import cn.selnorex.netlib.bean.phoneMode.PhoneOTAObtain;
import cn.selnorex.netlib.bean.phoneMode.UploadPhoneMode;
import cn.selnorex.netlib.bean.phoneMode.UploadPhoneModeObtain;
import cn.selnorex.netlib.bean.sleep.CountSleepData;
import cn.selnorex.netlib.bean.sleep.CountSleepObtain;
import cn.selnorex.netlib.bean.sleep.QuerySleep;
import cn.selnorex.netlib.bean.sleep.QuerySleepLastTime;
import cn.selnorex.netlib.bean.sleep.QuerySleepLastTimeObtain;
import cn.selnorex.netlib.bean.sleep.QuerySleepObtain;
import cn.selnorex.netlib.bean.sleep.UploadSleep;
import cn.selnorex.netlib.bean.sleep.UploadSleepObtain;
import cn.selnorex.netlib.bean.sport.CountSportData;
import cn.selnorex.netlib.bean.sport.CountSportObtain;
import cn.selnorex.netlib.bean.sport.QuerySportLastTime;
import cn.selnorex.netlib.bean.sport.QuerySportLastTimeObtain;
import cn.selnorex.netlib.bean.sport.UploadSport;
import cn.selnorex.netlib.bean.sport.UploadSportObtain;
import cn.selnorex.netlib.bean.token.TokenRetrieve;
import cn.selnorex.netlib.bean.token.TokenRetrieveObtain;
import cn.selnorex.netlib.bean.weather.CityListObtain;
import cn.selnorex.netlib.bean.weather.QueryCityListData;
import cn.selnorex.netlib.bean.weather.QueryXinZinWeather;
import cn.selnorex.netlib.bean.weather.XinZinWeatherObtain;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * Each request type may appear in only one beginTrans overload, because two methods with the same
 * parameter type would not compile; a new endpoint therefore needs its own request class. A caller
 * holding the bean in a variable of a shared supertype gets no match unless an overload for that
 * supertype exists. Paths have no leading slash, so Retrofit resolves them under the base URL's
 * path rather than at the host root.
 */
public interface UrlService {
    /**************************************
     * 天气相关
     ************************************/
    @POST("device/xinzhi/getPlaceIds")
    Observable<CityListObtain> beginTrans(@Body QueryCityListData queryCityListData);

    /**
     * Shares the weather prefix with the city-list call above; passing a QueryXinZinWeather rather
     * than a QueryCityListData is what routes the request here and yields an XinZinWeatherObtain.
     */
    @POST("device/xinzhi/weather")
    Observable<XinZinWeatherObtain> beginTrans(@Body QueryXinZinWeather queryXinZinWeather);
    /**************************************
     * 账户相关
     ************************************/
    //注册
    @POST("account/register")
    Observable<RegisterObtain> beginTrans(@Body Register register);

    //手机验证码校验
    @POST("account/contrastVeriCode")
    Observable<ContrastVeriCodeObtain> beginTrans(@Body ContrastVeriCode contrastVeriCode);

    //注册验证码手机检测
    @POST("account/getVeriCodeCheck")
    Observable<GetRegisterVeriCodeObtain> beginTrans(@Body GetRegisterVeriCode getRegisterVeriCode);

    //获取注册手机验证码
    @POST("account/getVeriCode")
    Observable<GetVeriCodeObtain> beginTrans(@Body GetVeriCode getVeriCode);

    //登录
    @POST("account/login")
    Observable<LoginObtain> beginTrans(@Body Login login);


    //忘记密码
    @POST("account/forgetPassword")
    Observable<ForgetPasswordObtain> beginTrans(@Body ForgetPassword forgetPassword);

    //重置密码
    @POST("account/resetPassword")
    Observable<ResetPasswordObtain> beginTrans(@Body ResetPassword resetPassword);

    //修改密码
    @POST("account/modifyPassword")
    Observable<ChangePasswordObtain> beginTrans(@Body ChangePassword changePassword);

    //查询账户信息
    @POST("account/query")
    Observable<AccountQueryObtain> beginTrans(@Body AccountQuery query);

    //编辑某些账户信息
    @POST("account/edit")
    Observable<AccountEditObtain> beginTrans(@Body AccountEdit accountEdit);

    //上传头像
    @POST("account/uploadIcon")
    Observable<UpLoadIconObtain> beginTrans(@Body UpLoadIcon upLoadIcon);
    /**************************************
     * Device 相关
     ************************************/

    //检测固件
    @POST("device/queryPhone")
    Observable<CheckPhoneObtain> beginTrans(@Body CheckPhoneMode checkPhoneMode);

    //反馈意见
    @POST("account/feedBack/add")
    Observable<PhoneOTAObtain> beginTrans(@Body PhoneOTA phoneOTA);

    //上传固件信息
    @POST("device/uploadPhone")
    Observable<UploadPhoneModeObtain> beginTrans(@Body UploadPhoneMode uploadPhoneMode);

    //查询产品固件信息
    @POST("device/queryProductVersion")
    Observable<QueryProductVersionObtain> beginTrans(@Body QueryProductVersion queryProductVersion);
    /**************************************
     * 睡眠相关
     ************************************/
    @POST("sleep/querySleepTime")
    Observable<QuerySleepLastTimeObtain> beginTrans(@Body QuerySleepLastTime querySleepLastTime);

    /**
     * Chosen by a QuerySleep body; it is distinct from the querySleepTime call above, which takes
     * QuerySleepLastTime and returns its own response type.
     */
    @POST("sleep/querySleep")
    Observable<QuerySleepObtain> beginTrans(@Body QuerySleep querySleep);

    /**
     * Upload counterpart of the sleep queries. Nothing in this interface requires querying the
     * last upload time first, so any such ordering belongs to callers.
     */
    @POST("sleep/uploadSleep")
    Observable<UploadSleepObtain> beginTrans(@Body UploadSleep uploadSleep);

    /**
     * Takes CountSleepData and returns CountSleepObtain, mirroring the countSport endpoint in the
     * sport group.
     */
    @POST("sleep/countSleep")
    Observable<CountSleepObtain> beginTrans(@Body CountSleepData countSleepData);
    /**************************************
     * 运动相关
     ************************************/
    @POST("sport/queryUploadSportTime")
    Observable<QuerySportLastTimeObtain> beginTrans(@Body QuerySportLastTime querySportLastTime);

    /**
     * The parameter name differs from the type name here, but only the UploadSport type matters
     * for selecting this overload.
     */
    @POST("sport/uploadSport")
    Observable<UploadSportObtain> beginTrans(@Body UploadSport sport);

    /**
     * Same shape as the sleep count endpoint, keyed by CountSportData; the sport group has no
     * separate record-query endpoint in this interface.
     */
    @POST("sport/countSport")
    Observable<CountSportObtain> beginTrans(@Body CountSportData countSportData);
    /***********************************
     * 心率相关
     **********************************/
    @POST("heartrate/queryUploadHeartTime")
    Observable<QueryHeartLastTimeObtain> beginTrans(@Body QueryHeartLastTime queryHeartLastTime);

    /**
     * With Retrofit's RxJava adapter the returned Observable is cold: no request is sent until it
     * is subscribed, and each new subscription sends the upload again.
     */
    @POST("heartrate/uploadHeartRate")
    Observable<UploadHeartObtain> beginTrans(@Body UploadHeart heart);

    /**
     * Posted to the queryHeartRate path and selected by a HeartBeat body; its response type
     * HeartBeatObtain is separate from the upload's UploadHeartObtain.
     */
    @POST("heartrate/queryHeartRate")
    Observable<HeartBeatObtain> beginTrans(@Body HeartBeat heartBeat);
    /***********************************
     * 心情疲劳度相关
     **********************************/
    @POST("moodFatigue/queryUploadMoodTime")
    Observable<QueryMoodLastTimeObtain> beginTrans(@Body QueryMoodLastTime queryMoodLastTime);

    /**
     * Mood and fatigue share one upload path and one UploadMood body; the group follows the same
     * last-time, upload and query layout as heart rate.
     */
    @POST("moodFatigue/uploadMoodFatigue")
    Observable<UploadMoodObtain> beginTrans(@Body UploadMood mood);

    /**
     * Selected by a MoodFatigue body. Non-2xx HTTP results reach subscribers through onError
     * rather than as a response bean.
     */
    @POST("moodFatigue/queryMoodFatigue")
    Observable<MoodFatigueObtain> beginTrans(@Body MoodFatigue moodFatigue);
    /***********************************
     * token 检索
     **********************************/
    @POST("security/tokenRetrieve")
    Observable<TokenRetrieveObtain> beginTrans(@Body TokenRetrieve tokenRetrieve);
    /***********************************
     * 好友排行榜
     **********************************/
    @POST("leaderBoard/joinFriend")
    Observable<InviteFriendObtain> beginTrans(@Body InviteFriend friend);

    /**
     * Uses the same parameter name, friend, as the joinFriend overload above; only the body type,
     * HandlerFriend versus InviteFriend, tells them apart.
     */
    @POST("leaderBoard/handlerFriend")
    Observable<HandlerFriendObtain> beginTrans(@Body HandlerFriend friend);

    /**
     * Selected by a QueryJoin body and returns QueryJoinObtain.
     */
    @POST("leaderBoard/queryJoin")
    Observable<QueryJoinObtain> beginTrans(@Body QueryJoin queryJoin);

    /**
     * The queryDD and createDD paths take the QueryDDID and CreateDDID bodies respectively, and
     * the interface does not require one before the other.
     */
    @POST("leaderBoard/queryDD")
    Observable<QueryDDIDObtain> beginTrans(@Body QueryDDID queryDDID);

    /**
     * A separate response type, CreateDDIDObtain, lets subscribers handle creation apart from the
     * query above.
     */
    @POST("leaderBoard/createDD")
    Observable<CreateDDIDObtain> beginTrans(@Body CreateDDID createDDID);

    /**
     * Selected by QueryLeaderBoard; the world variant below uses a separate body class, so the two
     * cannot be confused at the call site.
     */
    @POST("leaderBoard/queryLeaderBoard")
    Observable<QueryLeaderBoardObtain> beginTrans(@Body QueryLeaderBoard queryLeaderBoard);

    /**
     * Posted to the queryLeaderBoardWord path and chosen by a QueryLeaderBoardWorld body.
     */
    @POST("leaderBoard/queryLeaderBoardWord")
    Observable<QueryLeaderBoardWorldObtain> beginTrans(@Body QueryLeaderBoardWorld leaderBoardWorld);

    /**
     * Selected by a PendingFriend body and returns PendingFriendObtain.
     */
    @POST("leaderBoard/getPendingFriend")
    Observable<PendingFriendObtain> beginTrans(@Body PendingFriend pendingFriend);

    /**
     * Sits under the leaderBoard path, separate from account/uploadIcon above, with its own
     * UpdateIconUrl body and response type.
     */
    @POST("leaderBoard/editIcon")
    Observable<UpdateIconUrlObtain> beginTrans(@Body UpdateIconUrl updateIconUrl);

    /**
     * Last overload; its LeaderBoardHis body type, like every other here, must stay unique for the
     * interface to compile.
     */
    @POST("leaderBoard/queryLeaderBoardHis")
    Observable<LeaderBoardHisObtain> beginTrans(@Body LeaderBoardHis leaderBoardHis);

}
