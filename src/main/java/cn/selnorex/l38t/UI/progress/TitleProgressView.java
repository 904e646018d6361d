/*
 * Goal row of the home screen, inflated from view_title_progress. Chainable setters fill each text
 * and the icon, and setProgress drives a bar that has primary and secondary layers. reFreshData
 * applies all of it in one call.
 */
package cn.selnorex.l38t.UI.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.selnorex.l38t.R;

/**
 * A goal row of the home screen: icon, name, goal, today's value with its unit text, and a bar of
 * the value against the goal.
 */
public class TitleProgressView extends LinearLayout {
    private ImageView ivIcon;
    private TextView tvName;
    private TextView tvGoal;
    private TextView tvCurr;
    private TextView tvDescript;
    private ProgressBar pbProgress;

    public TitleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_title_progress, this);
        ivIcon = (ImageView) findViewById(R.id.iv_tp_icon);
        tvName = (TextView) findViewById(R.id.tv_tp_name);
        tvGoal = (TextView) findViewById(R.id.tv_tp_goal);
        tvCurr = (TextView) findViewById(R.id.tv_tp_curr);
        tvDescript = (TextView) findViewById(R.id.tv_tp_descript);
        pbProgress = (ProgressBar) findViewById(R.id.pb_tp_progress);
    }

    public TitleProgressView setName(String name) {
        tvName.setText(name);
        return this;
    }

    public TitleProgressView setGoal(String goal) {
        tvGoal.setText(goal);
        return this;
    }

    public TitleProgressView setCurr(String curr) {
        tvCurr.setText(curr);
        return this;
    }

    public TitleProgressView setDescript(String descript) {
        tvDescript.setText(descript);
        return this;
    }

    public TitleProgressView setIcon(int resId) {
        ivIcon.setImageResource(resId);
        return this;
    }

    public void setProgressBarBackground(int drawableId) {
        pbProgress.setProgressDrawable(getResources().getDrawable(drawableId));
    }

    /** The bar: progress and secondary progress out of max (a max of 0 shows an empty bar). */
    public void setProgress(int progress, int secondaryProgress, int max) {
        // Raised to at least 1, so the bar always has a valid range.
        pbProgress.setMax(Math.max(max, 1));
        // With a max of 0 or below, both layers are forced to 0 and the bar shows empty.
        pbProgress.setProgress(max > 0 ? progress : 0);
        pbProgress.setSecondaryProgress(max > 0 ? secondaryProgress : 0);
    }

    public void reFreshData(String name, String goal, String curr, String descript, int icon, int progressId, int progress, int max) {
        setName(name).setGoal(goal).setCurr(curr).setDescript(descript).setIcon(icon);
        setProgressBarBackground(progressId);
        // The secondary progress is given max itself, so that layer always fills the whole bar
        // behind the primary. For example, progress 6000 and max 8000 shows 6000 over a full
        // secondary layer.
        setProgress(progress, max, max);
    }
}
