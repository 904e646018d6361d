package cn.selnorex.l38t.app;

import android.app.Application;
import android.content.Context;

import cn.selnorex.l38t.utils.UniversalImageLoaderHelper;
import cn.selnorex.netlib.config.BaseLocalConfig;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;

import org.litepal.LitePal;

public class GlobalApp extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        BaseLocalConfig.init(this);
        UniversalImageLoaderHelper.init(this);
        LitePal.initialize(this);
        RequestManager.init(this);
    }
}
