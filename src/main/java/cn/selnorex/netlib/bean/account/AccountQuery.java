package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BasePostBean;

/** Request of account/query. */
public class AccountQuery extends BasePostBean {
}
