/*
 * Wraps the uploaded nights. getSleeps returns the stored list itself, not a copy.
 */
package cn.selnorex.netlib.bean.sleep;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

import java.util.List;

/** Answer of sleep/querySleep. */
public class QuerySleepObtain extends BaseObtainBean {

    private List<SleepData> sleeps;

    public List<SleepData> getSleeps() {
        return sleeps;
    }
}
