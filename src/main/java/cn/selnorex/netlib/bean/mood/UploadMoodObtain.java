package cn.selnorex.netlib.bean.mood;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

/** Answer of moodFatigue/uploadMoodFatigue. */
public class UploadMoodObtain extends BaseObtainBean {
}
