/*
 * Declares no members of its own, so it carries only what BaseObtainBean defines.
 */
package cn.selnorex.netlib.bean.phoneMode;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

public class PhoneOTAObtain extends BaseObtainBean {
}
