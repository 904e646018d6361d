/*
 * Turns a list of HomeListBean goal records into home-screen rows, each drawn by one
 * TitleProgressView. getView reads the bean's index (1 steps, 2 calories, 3 sleep, 4 distance, 5
 * active time). It passes that index through one helper per field: title, goal text, current-value
 * text, description, icon and progress drawable, and then sets the bar. The distance helpers read
 * AppConfig.getLocalUnit() on every call, where 0 selects miles and any other value kilometres, so
 * a unit change shows up once rows are rebound. Any index outside 1–5 yields empty strings, a zero
 * maximum and the steps icon and drawable.
 */
package cn.selnorex.l38t.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.UI.progress.TitleProgressView;
import cn.selnorex.l38t.config.AppConfig;
import cn.selnorex.l38t.model.bean.HomeListBean;
import cn.selnorex.l38t.utils.UnitTool;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页的目标适配器
 */
public class HomeGoalAdapter extends BaseAdapter {

    private Context context;
    private List<HomeListBean> list = new ArrayList<HomeListBean>();

    /**
     * Keeps the caller's list reference, so changes the caller makes to it appear after the list
     * is redrawn; the empty list from the field initializer is replaced here.
     */
    public HomeGoalAdapter(Context context, List<HomeListBean> list) {
        this.context = context;
        this.list = list;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an item's id changes if items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: only a fresh view is inflated and given a ViewHolder in its tag, and
        // later calls reuse that holder instead of looking up the child again.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_home_goal, null);
            holder = new ViewHolder();
            findView(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HomeListBean bean = list.get(position);
        // A null entry returns the view without rebinding, so a recycled view keeps the values of
        // the row it last showed.
        if (bean == null) {
            return convertView;
        }

        String name = getName(bean.getIndex());//步数，睡眠,里程,卡路里，运动量
        String goal = getGoal(bean.getIndex(), bean.getTarGet());
        String curr = getCurr(bean.getIndex(), bean.getCurrent());
        String descript = getDescript(bean.getIndex());
        int drawable = getIcon(bean.getIndex(), bean.getTarGet(), bean.getCurrent());

        holder.titleProgressView.setName(name).setGoal(goal).setCurr(curr).setDescript(descript).setIcon(drawable);
        holder.titleProgressView.setProgressBarBackground(getProgressId(bean.getIndex()));
        // The target is passed as both target and target1; only target1 is read to build the
        // maximum.
        setProgerss(holder.titleProgressView, bean.getIndex(), bean.getCurrent(), bean.getTarGet(), bean.getTarGet());

        return convertView;
    }


    /**
     * Scales the target into the same unit as current so both can go to the bar: steps and active
     * time stay unchanged, calories are ×1000, sleep ×60, and distance ×1000 in km or ×1609.344 in
     * miles. Example: a sleep target of 8 gives a maximum of 480, and a 5-mile target gives (int)
     * 8046.72 = 8046. An unknown index leaves max at 0.
     */
    private void setProgerss(TitleProgressView titleProgressView, int index, int current, int target, int target1) {
        int max = 0;
        switch (index) {
            case 1://步数
                max = target1;
                break;
            case 2://卡路里
                max = target1 * 1000;
                break;
            case 3://睡眠
                max = target1 * 60;
                break;
            case 4://路程
                int unit = AppConfig.getLocalUnit();
                if (unit == 0) {
                    max = (int) (target1 * 1.609344 * 1000);//里程
                } else {
                    max = target1 * 1000;//里程
                }
                break;
            case 5://运动时间
                max = target1;
                break;
        }
        // The same maximum fills both of the last two arguments of setProgress.
        titleProgressView.setProgress(current, max, max);
    }

    /**
     * Maps the index to the row's title string, or an empty string for an unknown index.
     */
    private String getName(int index) {
        String name = "";
        switch (index) {
            case 1://步数
                name = context.getString(R.string.steep_name);
                break;
            case 2://卡路里
                name = context.getString(R.string.caloris_name);
                break;
            case 3://睡眠
                name = context.getString(R.string.sleep_name);
                break;
            case 4://路程
                name = context.getString(R.string.distance_name);
                break;
            case 5://运动时间
                name = context.getString(R.string.sport_name);
                break;

        }
        return name;
    }

    /**
     * Builds "<goal label>: <target> <unit>", choosing the unit string by index; the target stays
     * in the user's unit, unlike the scaled maximum in setProgerss.
     */
    private String getGoal(int index, int target) {
        String goal = "";
        switch (index) {
            case 1://步数
                goal = context.getString(R.string.goal) + ": " + target + " " + context.getString(R.string.unit_steps);
                break;
            case 2://卡路里
                goal = context.getString(R.string.goal) + ": " + target + " " + context.getString(R.string.unit_calories);
                break;
            case 3://睡眠
                goal = context.getString(R.string.goal) + ": " + target + " " + context.getString(R.string.unit_sleep);
                break;
            case 4://路程
                int unit = AppConfig.getLocalUnit();
                if (unit == 0) {
                    // An int passed through BigDecimal with scale 0 comes back as the same
                    // integer, so the text shows the target as it is.
                    goal = context.getString(R.string.goal) + ": " + new BigDecimal(target).setScale(0,BigDecimal.ROUND_HALF_UP).intValue() + context.getString(R.string.unit_distance_miles);
                } else {
                    goal = context.getString(R.string.goal) + ": " + new BigDecimal(target).setScale(0,BigDecimal.ROUND_HALF_UP).intValue() + context.getString(R.string.km);
                }
                break;
            case 5://运动时间
                goal = context.getString(R.string.goal) + ": " + target + " " + context.getString(R.string.unit_activetime);
                break;
        }
        return goal;
    }

    /**
     * Formats the current value: steps, active time and unknown indexes keep the plain decimal
     * string set first, while calories, sleep and distance go through UnitTool.
     */
    private String getCurr(int index, int curr) {
        String current = "" + curr;
        switch (index) {
            case 2://卡路里
                current = UnitTool.getKaToKKaShowString(curr);
                break;
            case 3://睡眠
                current = UnitTool.getMinToHourShowString(curr);
                break;
            case 4://路程
                int unit = AppConfig.getLocalUnit();
                double resule;
                if (unit == 0) {
                    // In miles the raw value is multiplied by 0.6214 (kilometres to miles) before
                    // formatting, e.g. 5000 becomes 3107.0; in km it is passed on unchanged.
                    resule = curr * 0.6214;
                } else {
                    resule = curr ;
                }
                current = UnitTool.getMiToKmShowString(resule);
                break;
        }
        return current;
    }

    /**
     * Returns the line under the title; distance reuses the km unit string when the unit is not
     * miles, and an unknown index returns an empty string.
     */
    private String getDescript(int index) {
        String descrip = "";
        switch (index) {
            case 1://步数
                descrip = context.getString(R.string.steep_descr);
                break;
            case 2://卡路里
                descrip = context.getString(R.string.caloris_descr);
                break;
            case 3://睡眠
                descrip = context.getString(R.string.sleep_descr);
                break;
            case 4://路程
                int unit = AppConfig.getLocalUnit();
                if (unit == 0) {
                    descrip = context.getString(R.string.distance_descr_miles);
                } else {
                    descrip = context.getString(R.string.km);
                }
                break;
            case 5://运动时间
                descrip = context.getString(R.string.sport_descr);
                break;
        }
        return descrip;
    }

    /**
     * Picks the _w icon once current reaches the target. The target is scaled ×1000 for calories
     * and distance and ×60 for sleep, and a distance in miles is converted as for the progress
     * maximum. An unknown index returns the steps icon.
     */
    private int getIcon(int index, int target, int curr) {
        int icon = R.mipmap.ic_goal_steps;
        //比较目标值和进度
        boolean isall = false;

        switch (index) {
            case 1://步数
                if (curr >= target) {
                    isall = true;
                }
                icon = isall ? R.mipmap.ic_goal_step_w : R.mipmap.ic_goal_steps;
                break;
            case 2:
                if (curr >= target * 1000) {
                    isall = true;
                }
                icon = isall ? R.mipmap.ic_goal_calories_w : R.mipmap.ic_goal_calories;
                //卡路里
                break;
            case 3://睡眠
                if (curr >= target * 60) {
                    isall = true;
                }
                icon = isall ? R.mipmap.ic_goal_sleep_w : R.mipmap.ic_goal_sleep;
                break;
            case 4://路程
                if (curr >= (AppConfig.getLocalUnit() == 0 ? (int) (target * 1.609344 * 1000) : target * 1000)) {
                    isall = true;
                }
                icon = isall ? R.mipmap.ic_goal_distance_w : R.mipmap.ic_goal_distance;
                break;
            case 5://运动时间
                if (curr >= target) {
                    isall = true;
                }
                icon = isall ? R.mipmap.ic_goal_sport_w : R.mipmap.ic_goal_sport;
                break;
        }

        return icon;
    }


    /**
     * Maps the index to the progress bar's drawable, falling back to the steps drawable for any
     * other index.
     */
    private int getProgressId(int index) {
        int progressId = R.drawable.progress_steps;
        switch (index) {
            case 1://步数
                progressId = R.drawable.progress_steps;
                break;
            case 2:
                progressId = R.drawable.progress_calories;
                //卡路里
                break;
            case 3://睡眠
                progressId = R.drawable.progress_sleep;
                break;
            case 4://路程
                progressId = R.drawable.progress_distance;
                break;
            case 5://运动时间
                progressId = R.drawable.progress_sport;
                break;
        }
        return progressId;
    }

    /**
     * Looks up the TitleProgressView once per inflated row so getView can reuse it through the
     * holder.
     */
    public void findView(View contentView, ViewHolder holder) {
        holder.titleProgressView = (TitleProgressView) contentView.findViewById(R.id.tp_goal);
    }

    /**
     * Holds the row's single child so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TitleProgressView titleProgressView;
    }
}
