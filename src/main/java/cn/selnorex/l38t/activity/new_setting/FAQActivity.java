package cn.selnorex.l38t.activity.new_setting;

import android.os.Bundle;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.base.BaseActivity;

/** Help: common questions about the band and the app, with their answers. */
public class FAQActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        setTitle(getString(R.string.faq));
    }
}
