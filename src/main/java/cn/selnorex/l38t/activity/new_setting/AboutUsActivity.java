/*
 * Shows a fixed about screen. Once the layout is set, it fills the title and four text views: a
 * heading line, two description paragraphs and a closing prompt. Nothing is loaded and no clicks
 * are handled.
 */
package cn.selnorex.l38t.activity.new_setting;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.base.BaseActivity;

/**
 * Funtion: 关于我们
 */
public class AboutUsActivity extends BaseActivity {


    @BindView(R.id.tv_device_name)
    TextView tvDeviceName;
    @BindView(R.id.tv_device_des1)
    TextView tvDeviceDes1;
    @BindView(R.id.tv_device_des2)
    TextView tvDeviceDes2;
    @BindView(R.id.tv_device_des3)
    TextView tvDeviceDes3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setTitle(getString(R.string.about_us));
        // These texts are literal strings, not resources, so they read the same in every locale.
        // The first one goes into a view bound as the device name.
        tvDeviceName.setText("http://www.vendor.example");
        tvDeviceDes1.setText("      示例数字技术有限公司（ExampleTech）简称“示例数字”，是一家致力于可穿戴式智能核心技术与云、应用开发的创新型科技企业。");
        tvDeviceDes2.setText("      公司于2003年开始从事可穿戴设备0EM及ODM业务，2011年被上市公司示例集团并购，2013年股权变更后，正式由“示例时尚数字技术有限公司”更名为“示例数字技术有限公司”，全面进军智能可穿戴设备领域，现为英特尔投资的高科技企业。");
        tvDeviceDes3.setText("了解更多");

    }

}
