package cn.selnorex.netlib.bean.mood;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/** Answer of moodFatigue/queryMoodFatigue. */
public class MoodFatigueObtain extends BaseObtainBean {
}
