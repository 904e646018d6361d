/*
 * A tap on either language row sends the band's language command under a loading dialog. The local
 * setting is written and the check marks redrawn only on success, so a failure leaves the shown
 * choice as it was. showLanguage reads the stored value each time instead of keeping state, which
 * is why it runs both at start and after a change.
 */
package cn.selnorex.l38t.activity.setting;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.l38t.config.AppConfig;
import cn.selnorex.l38t.constant.AppUtil;

import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.device.Language;

/**
 * The band's language, English (0x00) or Chinese (0x01): set on the band, then kept as the local
 * language ("en" or "zh"), which the screen shows.
 */
public class DeviceLanguageAcitivity extends BaseActivity {
    @BindView(R.id.iv_language_en)
    View ivLanguageEn;
    @BindView(R.id.iv_language_zh)
    View ivLanguageZh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_language);
        setTitle(getString(R.string.device_language));
        showLanguage();
    }

    @OnClick({R.id.rl_language_en, R.id.rl_language_zh})
    public void onClick(View view) {
        // The tapped row's id picks the language; any id other than the Chinese row means English.
        final boolean chinese = view.getId() == R.id.rl_language_zh;
        // Without Bluetooth the tap does nothing.
        if (AppUtil.checkBluetooth(this)) {
            showBigLoadingProgress(getString(R.string.setting));
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(new Language(new BaseCommand.CommandResultCallback() {
                @Override
                public void onSuccess(BaseCommand baseCommand) {
                    dismissLoadingDialog();
                    // The local value is stored only after the band confirms the change.
                    AppConfig.setLocalLanuage(chinese ? "zh" : "en");
                    showLanguage();
                    showToast(getString(R.string.successful));
                }

                @Override
                public void onFail(BaseCommand baseCommand) {
                    dismissLoadingDialog();
                    showToast(getString(R.string.failed));
                }
            }, (byte) (chinese ? 0x01 : 0x00)));
        }
    }

    private void showLanguage() {
        // Posted to the UI thread because it is also called from the command callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any stored value other than "zh", including none, shows English as chosen.
                boolean chinese = "zh".equals(AppConfig.getLocalLanuage());
                ivLanguageZh.setVisibility(chinese ? View.VISIBLE : View.INVISIBLE);
                ivLanguageEn.setVisibility(chinese ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }
}
