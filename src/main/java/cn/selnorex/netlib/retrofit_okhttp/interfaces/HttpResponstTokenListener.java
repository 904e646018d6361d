/*
 * Callbacks for four kinds of token failure, each receiving a BasePostBean.
 */
package cn.selnorex.netlib.retrofit_okhttp.interfaces;

import cn.selnorex.netlib.bean.base.BasePostBean;

public interface HttpResponstTokenListener {
    public void onInvalidToken(BasePostBean basePostBean);

    public void onExpiredToken(BasePostBean basePostBean);

    public void onNullToken(BasePostBean basePostBean);

    public void onMismatchToken(BasePostBean basePostBean);
}
