/*
 * Lets a logged-in user change their account password. The OK button validates the three fields,
 * then sends the old and new passwords to the server, each run through AppUtil.getEncrptyPassword
 * together with the login name. On a success status, tapping the confirmation dialog clears stored
 * session, Bluetooth, widget, push and leaderboard state and reopens the login screen as a fresh
 * task. On a validation or server failure, a tip dialog gives the reason and all three fields get
 * their auto-delete flag set.
 */
package cn.selnorex.l38t.activity.new_setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.UI.edit.AutoDelEditText;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.activity.new_user.LoginActivity;
import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.config.DeviceSettingConfig;
import cn.selnorex.l38t.constant.AppUtil;
import cn.selnorex.l38t.loader.LeaderBoardLoader;
import cn.selnorex.l38t.utils.EditorInputFilter;
import cn.selnorex.l38t.widget.WidgetManager;
import cn.selnorex.netlib.bean.account.ChangePassword;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.config.NetConfig;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.netlib.util.NetworkUtil;
import cn.selnorex.push.config.PushConfig;

import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;

public class ChangePasswordActivity extends BaseActivity {
    private static final String TAG = ChangePasswordActivity.class.getSimpleName();
    @BindView(R.id.old_password)
    AutoDelEditText oldPassword;
    @BindView(R.id.new_password)
    AutoDelEditText newPassword;
    @BindView(R.id.repeated_password)
    AutoDelEditText repeatedPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_change_password);
        setTitle(getString(R.string.change_password));
        // All three fields get the same filter with a limit of 20, which matches the 20-character
        // upper bound enforced in checkPassword.
        EditorInputFilter.setEditorFilter(oldPassword, 20, true, false, false, true);
        EditorInputFilter.setEditorFilter(newPassword, 20, true, false, false, true);
        EditorInputFilter.setEditorFilter(repeatedPassword, 20, true, false, false, true);
    }

    @OnClick(R.id.btn_ok)
    public void onClick() {
        // checkPassword already shows its own message when it fails, so the else branch only has
        // to flag the fields.
        if (checkPassword()) {
            doChangePassword();
        } else {
            setAutoDel();
        }
    }

    private void setAutoDel() {
        oldPassword.setAutoDelFlag(true);
        newPassword.setAutoDelFlag(true);
        repeatedPassword.setAutoDelFlag(true);
    }

    /**
     * 修改密码
     */
    private void doChangePassword() {
        // Without a connection only a toast appears: no loading dialog is shown and no request is
        // sent.
        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(getString(R.string.http_network_failed));
        } else {
            showBigLoadingProgress(getString(R.string.loading));
            // The fields are trimmed here the same way as in checkPassword, so the values sent are
            // the ones that were validated; for example, " abc123 " is sent as "abc123".
            String currentPw = oldPassword.getText().toString().trim();
            String newPw = newPassword.getText().toString().trim();
            String account = AccountConfig.getUserLoginName();
            ChangePassword changePassword = new ChangePassword(account);
            changePassword.setOldPassword(AppUtil.getEncrptyPassword(account, currentPw));
            changePassword.setNewPassword(AppUtil.getEncrptyPassword(account, newPw));
            // Both callbacks dismiss the loading dialog shown above, so it cannot stay on screen
            // after either outcome.
            RequestManager.getInstance().changePassword(changePassword, new HttpResponseListener() {
                @Override
                public void onResponseSuccess(int statusCode, BaseObtainBean baseObtainBean) {
                    dismissLoadingDialog();
                    // A response can arrive without a success status. That case is treated as a
                    // failure and shows a generic message instead of one derived from the code.
                    if (HttpCode.isSuccess(statusCode)) {
                        showTipDialog(getString(R.string.change_password_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Logout waits for the user to tap the dialog, so the success
                                // message is seen before the session is cleared.
                                dimissDialog();
                                login_out();
                            }
                        });
                    } else {
                        setAutoDel();
                        String msg = getString(R.string.change_password_error);
                        showTipDialog(msg);
                    }
                }

                @Override
                public void onResponseError(int statusCode, BasePostBean postBean, Throwable e) {
                    setAutoDel();
                    dismissLoadingDialog();
                    // For transport or server errors, the message text is looked up from the
                    // status code through HttpCode.
                    String msg = HttpCode.getInstance(ChangePasswordActivity.this).getCodeString(statusCode);
                    showTipDialog(msg);
                }
            });
        }
    }

    /**
     * The checks run in order and stop at the first failure, showing that failure's message. For
     * example, a 5-character old password shows the length message, and the new password is never
     * checked. The confirmation needs no length check of its own, because it must equal the new
     * password, which was already limited to 6 to 20 characters.
     */
    private boolean checkPassword() {
        boolean isValid = false;
        String currentPw = oldPassword.getText().toString().trim();
        String newPw = newPassword.getText().toString().trim();
        String confirmPw = repeatedPassword.getText().toString().trim();
        if (TextUtils.isEmpty(currentPw)) {
            showTipDialog(getString(R.string.current_password_null));
        } else if (currentPw.length() < 6 || currentPw.length() > 20) {
            showTipDialog(getString(R.string.password_length_over));
        } else if (TextUtils.isEmpty(newPw)) {
            showTipDialog(getString(R.string.new_password_null));
        } else if (newPw.length() < 6 || newPw.length() > 20) {
            showTipDialog(getString(R.string.password_length_over));
        } else if (TextUtils.isEmpty(confirmPw)) {
            showTipDialog(getString(R.string.confirm_password_null));
        } else if (!newPw.equals(confirmPw)) {
            showTipDialog(getString(R.string.confirm_password_error));
        } else {
            isValid = true;
        }
        return isValid;
    }

    private void login_out() {
        delInfo();
        Intent mIntent = new Intent(this, LoginActivity.class);
        // NEW_TASK combined with CLEAR_TASK removes every activity in the task, so Back cannot
        // return to the settings screens after logout.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mIntent);
        finish();
    }

    private void delInfo() {
        // Clearing the token and server id first means later requests no longer carry this
        // session.
        NetConfig.setAccessToken("");//清空token
        AccountConfig.setAccountDDID(-1);//清空用户服务器id

        AccountConfig.setUserInfoBean(null);//清空用户基本信息
        AccountConfig.setUserLoginPassword("");

        BluetoothConfig.setDefaultMac(GlobalApp.getAppContext(), "");//清空默认mac
        // The device is disconnected before the Bluetooth manager is destroyed, and the default
        // MAC is cleared above so the manager does not reconnect to the old watch.
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).disConnectDevice(false);
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).onDestroy();

        WidgetManager.resetWidgetInfo();//清除widget
        PushConfig.resetPushConfig(); // 清除推送配置
        DeviceSettingConfig.setNotDisturb(false);  // 免打扰默认关闭
        LeaderBoardLoader.getInstance().release();//清除 排行榜数据
    }
}
