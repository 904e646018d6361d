/*
 * Holds one shared, lazily created set of record lists for sport, sleep and heart data, plus a
 * reminder list. Callers get the live lists and fill or read them in place, so every holder of the
 * instance sees the same contents. onDestory drops the shared instance, so the next getInstance
 * starts over with empty lists.
 */
package com.selnorex.bluetooth.manage;

import com.selnorex.bluetooth.bean.HeartData;
import com.selnorex.bluetooth.bean.RemindData;
import com.selnorex.bluetooth.bean.SleepData;
import com.selnorex.bluetooth.bean.SportsData;

import java.util.LinkedList;

/**
 * The records of the band's last streams.
 */
public class GlobalDataManager {

    private static GlobalDataManager globalDataManager;

    private final LinkedList<SportsData> sportsDatas = new LinkedList<>();
    private final LinkedList<SleepData> sleepDatas = new LinkedList<>();
    private final LinkedList<HeartData> heartDatas = new LinkedList<>();
    /**
     * Unlike the three record lists, this starts null and stays null until setRemindDatas hands a
     * list in.
     */
    private LinkedList<RemindData> remindDatas;

    public static synchronized GlobalDataManager getInstance() {
        if (globalDataManager == null) {
            globalDataManager = new GlobalDataManager();
        }
        return globalDataManager;
    }

    public LinkedList<SportsData> getSportsDatas() {
        return sportsDatas;
    }

    public LinkedList<SleepData> getSleepDatas() {
        return sleepDatas;
    }

    public LinkedList<HeartData> getHeartDatas() {
        return heartDatas;
    }

    public LinkedList<RemindData> getRemindDatas() {
        return remindDatas;
    }

    public void setRemindDatas(LinkedList<RemindData> remindDatas) {
        this.remindDatas = remindDatas;
    }

    public void onDestory() {
        globalDataManager = null;
    }
}
