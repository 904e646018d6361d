/*
 * Wraps the per-day sleep rows. getSleeps returns the stored list itself, null unless the field
 * was set.
 */
package cn.selnorex.netlib.bean.sleep;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

import java.util.List;

/** Answer of sleep/countSleep. */
public class CountSleepObtain extends BaseObtainBean {

    private List<CountSleepDetail> sleeps;

    public List<CountSleepDetail> getSleeps() {
        return sleeps;
    }
}
