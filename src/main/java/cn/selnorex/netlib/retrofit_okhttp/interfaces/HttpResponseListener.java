package cn.selnorex.netlib.retrofit_okhttp.interfaces;

import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;

/**
 * A request's result, on the main thread: the server's answer with its code, or a local code
 * (HttpCode) when no answer came.
 */
public interface HttpResponseListener {
    void onResponseSuccess(int code, BaseObtainBean baseObtainBean);

    void onResponseError(int code, BasePostBean basePostBean, Throwable throwable);
}
