package cn.selnorex.netlib.bean.token;

import cn.selnorex.netlib.bean.base.BasePostBean;

/** Request of security/tokenRetrieve. */
public class TokenRetrieve extends BasePostBean {
}
