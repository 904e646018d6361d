package cn.selnorex.netlib.bean.token;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/** Answer of security/tokenRetrieve. */
public class TokenRetrieveObtain extends BaseObtainBean {
}
