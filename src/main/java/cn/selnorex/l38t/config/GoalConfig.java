package cn.selnorex.l38t.config;

import com.google.gson.Gson;

import cn.selnorex.l38t.config.bean.LocalUserGoal;
import cn.selnorex.netlib.config.BaseLocalConfig;

/** The user's goals on this phone; none stored (or null set) means the default goals. */
public class GoalConfig extends BaseLocalConfig {

    private static final String key_local_user_goal = "key_local_user_goal";

    public static LocalUserGoal getLocalUserGoal() {
        String json = getInstance().getString(key_local_user_goal, "");
        return json.isEmpty() ? new LocalUserGoal() : new Gson().fromJson(json, LocalUserGoal.class);
    }

    public static void setLocalUserGoal(LocalUserGoal localUserGoal) {
        getInstance().saveString(key_local_user_goal, localUserGoal == null ? "" : new Gson().toJson(localUserGoal));
    }
}
