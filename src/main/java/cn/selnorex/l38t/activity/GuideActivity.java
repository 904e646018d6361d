/*
 * Shows the guide screen without the title bar; its start button opens login and closes the guide,
 * so back does not return to it.
 */
package cn.selnorex.l38t.activity;

import android.os.Bundle;

import butterknife.OnClick;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.activity.new_user.LoginActivity;

/** First launch: what the app does, then on to logging in. */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // Must follow setContentView, which is where the bar's view is found.
        setRlBarGone();
    }

    @OnClick(R.id.btn_guide_start)
    public void onClick() {
        startActivity(LoginActivity.class);
        finish();
    }
}
