/*
 * Wraps the per-slot sport rows. getDetails returns the stored list itself, null unless the field
 * was set.
 */
package cn.selnorex.netlib.bean.sport;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

import java.util.List;

/** Answer of sport/countSport. */
public class CountSportObtain extends BaseObtainBean {

    private List<CountSportDetail> details;

    public List<CountSportDetail> getDetails() {
        return details;
    }
}
