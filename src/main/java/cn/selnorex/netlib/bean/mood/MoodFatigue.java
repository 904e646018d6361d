package cn.selnorex.netlib.bean.mood;

import cn.selnorex.netlib.bean.base.BasePostBean;

/** Request of moodFatigue/queryMoodFatigue. */
public class MoodFatigue extends BasePostBean {
}
