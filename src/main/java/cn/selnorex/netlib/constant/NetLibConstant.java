/*
 * Holds the fixed values shared by the network layer: language codes, default identity values, the
 * server host, and endpoint paths grouped by feature (account, sport, heart rate, mood, sleep,
 * device and leaderboard). Most endpoints are paths relative to Domain. getSportData,
 * getCountSport, get_heartrate, get_moodFatigue, getSleepData and getCountSleep instead hold the
 * complete address with the host already included. Every member is a compile-time constant, so
 * Java copies its value into the calling classes, and a changed value only takes effect in classes
 * that are recompiled.
 */
package cn.selnorex.netlib.constant;

/**
 * 网络请求常量
 */
public class NetLibConstant {

    /*******************国际化 start********************/
    /** 中文*/
    public static final int lang_chinese = 200;
    /** 英文*/
    public static final int lang_english = 201;
    /** 法文*/
    public static final int lang_french = 202;
    /** 德文*/
    public static final int lang_german = 203;
    /** 意大利文*/
    public static final int lang_italian = 204;
    /** 日文*/
    public static final int lang_japanese = 205;
    /** 韩文*/
    public static final int lang_korean = 206;
    /** 西班牙文*/
    public static final int lang_spanish = 207;
    /*******************国际化 end********************/

    public static final String DEFAULT_CUSTOMER_CODE="selnorex";
    /**
     * The default is the Chinese code, 200. The language codes run consecutively from 200 to 207,
     * so a value outside that range matches none of them.
     */
    public static final int DEFAULT_LANGUAGE=lang_chinese;
    /**
     * Identity defaults kept side by side: the client type, the product code used in the
     * registration flow, and the device type.
     */
    public static final String DEFAULT_CLIENT_TYPE ="andriod";
    /**
     * Starts with the same L38I as DEFAULT_DEVICE_TYPE, but the two are separate literals, so
     * changing one does not update the other.
     */
    public static final String DEFAULT_PRODUCT_CODE = "L38I_OEM1_Portronics";//注册的时候流程的产品代码
    public static final String DEFAULT_DEVICE_TYPE = "L38I";//产品版本

    /** 域名*/
    public static final String Domain = "http://server.example/";

    /*************用户system操作***************/
    /*获取验证码*/
    public static final String getVeriCode = "account/getVeriCode";
    /*注册*/
    public static final String register = "account/register";
    /*登陆*/
    public static final String login = "account/login";
    /*忘记密码*/
    public static final String forgetPassword = "account/forgetPassword";
    /*修改密码*/
    public static final String modifyPassword = "account/modifyPassword";
    /*重置密码*/
    public static final String resetPassword = "account/resetPassword";
    /*token认证*/
    public static final String tokenRetrieve = "security/tokenRetrieve";
    /*验证码校验*/
    public static final String contrastVeriCode = "account/contrastVeriCode";
    /*查看账户信息*/
    public static final String accountQuery = "account/query";
    /*编辑账户信息信息*/
    public static final String accountEdit = "account/edit";
    /*上传用户头像*/
    public static final String uploadIcon = "account/uploadIcon";
    /** 验证码检测接口 **/
    public static final String getVeriCodeCheck = "account/getVeriCodeCheck";
    /** 意见反馈接口 **/
    public static final String feedBack_Add = "account/feedBack/add";

    /*************运动操作***************/
    /*上传运动数据到后台*/
    public static final String uploadSportData = "sport/uploadSport";
    /*从后台查询运动数据到本地*/
    public static final String getSportData = "http://server.example/sport/querySport";
    /*从后台查询累加运动数据到本地*/
    public static final String getCountSport = "http://server.example/sport/countSport";
    /** 从后台查询上次上传运动数据到本地 **/
    public static final String url_querySportLastTime = "sport/queryUploadSportTime";


    /*************心率操作***************/
    /*上传心率数据到后台*/
    public static final String uploadHeartRecord = "heartrate/uploadHeartRate";
    /*从后台查询心率数据到本地*/
    public static final String get_heartrate = "http://server.example/heartrate/queryHeartRate";
    /** 从后台查询设备最新上传心率的时间 **/
    public static final String url_queryUploadHeartTime = "heartrate/queryUploadHeartTime";

    /*************情绪体力操作***************/
    /*上传情绪体力数据到后台*/
    public static final String uploadMoodRecord = "moodFatigue/uploadMoodFatigue";
    /*从后台查询情绪体力数据到本地*/
    public static final String get_moodFatigue = "http://server.example/moodFatigue/queryMoodFatigue";
    /** 从后台查询设备最新上传情绪体力的时间 **/
    public static final String url_queryUploadMoodTime= "moodFatigue/queryUploadMoodTime";

    /*************睡眠操作***************/
    /*上传睡眠数据到后台*/
    public static final String uploadSleepRecord = "sleep/uploadSleep";
    /*从后台查询睡眠数据到本地*/
    public static final String getSleepData = "http://server.example/sleep/querySleep";
    /*从后台查询累加睡眠数据到本地*/
    public static final String getCountSleep = "http://server.example/sleep/countSleep";
    /** 获取当前录入睡眠数据 **/
    public static final String url_querySleepLastTime = "sleep/querySleepTime";

    /*************MAC和版本号操作***************/
    /*上传MAC和版本号数据到后台*/
    public static final String uploadPhone = "device/uploadPhone";
    /*根据mac从后台查询版本号数据到本地*/
    public static final String queryPhone = "device/queryPhone";
    /*更新信知的城市*/
    public static final String getCityListData = "device/xinzhi/getPlaceIds";
    /*获取信知的天气*/
    public static final String getXinZinWeather = "device/xinzhi/weather";
    /* 检查固件版本号 */
    public static final String getFirmwareVersion = "device/queryProductVersion";

    /*************PK***************/
    /*根据字符串去查询用户*/
    public static final String url_queryLeaderBoardWord = "leaderBoard/queryLeaderBoardWord";
    /*添加对等PK成员*/
    public static final String url_handlerFriend = "leaderBoard/handlerFriend";
    /*获取对等PK未通过的成员*/
    public static final String url_getPendingFriend = "leaderBoard/getPendingFriend";
    /*获取ASID网络步数最高的用户*/
    public static final String url_getMaxStepOfFriend = "leaderBoard/getMaxStepOfFriend";
    /*获取DD历史排名*/
    public static final String url_queryLeaderBoardHis = "leaderBoard/queryLeaderBoardHis";
    /*获取用户正在参加的DD*/
    public static final String url_queryJoin = "leaderBoard/queryJoin";
    /*创建比赛，可以是对等PK，可以是团队PR*/
    public static final String url_createDD = "leaderBoard/createDD";
    /*获取用户创建的DD*/
    public static final String url_queryDD = "leaderBoard/queryDD";
    public static final String url_joinFriend = "leaderBoard/joinFriend";
    /*保存用户头像到PK*/
    public static final String url_editIcon = "leaderBoard/editIcon";
    /*上传PK步数到后台*/
    public static final String url_uploadLeaderBoard = "leaderBoard/uploadLeaderBoard";
    /*获取PK数据*/
    public static final String url_queryLeaderBoard = "leaderBoard/queryLeaderBoard";
}
