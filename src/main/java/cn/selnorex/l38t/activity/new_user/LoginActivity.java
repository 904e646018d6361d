/*
 * Shows the login screen and signs the user in with an email and password. Saved credentials from
 * AccountConfig are filled in on create and again on every resume. checkPostData accepts only an
 * email-shaped account and a 6 to 20 character password. login sends the account with a password
 * derived by AppUtil.getEncrptyPassword. loginSuccess stores the token and user, restores the last
 * bound device address, clears per-user settings when the account changes, and opens either the
 * main screen or the user-info screen, depending on whether a user name is set.
 */
package cn.selnorex.l38t.activity.new_user;

import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.UI.show.LoginView;
import cn.selnorex.l38t.activity.NewMainActivity;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.config.AppConfig;
import cn.selnorex.l38t.config.GoalConfig;
import cn.selnorex.l38t.constant.AppUtil;
import cn.selnorex.l38t.model.database.UserBindDevice;
import cn.selnorex.l38t.utils.CommonUtils;
import cn.selnorex.l38t.utils.EditorInputFilter;
import cn.selnorex.l38t.utils.HTagUtils;
import cn.selnorex.netlib.bean.account.Login;
import cn.selnorex.netlib.bean.account.LoginObtain;
import cn.selnorex.netlib.bean.account.UserInfoBean;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.config.NetConfig;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.netlib.util.NetworkUtil;

import com.selnorex.bluetooth.config.BluetoothConfig;
import com.selnorex.bluetooth.manage.GlobalDataManager;
import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.google.gson.Gson;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

    @BindView(R.id.login_email)
    LoginView loginEmail;
    @BindView(R.id.login_password)
    LoginView loginPassword;
    @BindView(R.id.tv_reg)
    TextView tvReg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        initView();
        init();
    }

    /**
     * The bar is hidden and both LoginView fields get their hint, icon, unselected look and input
     * type before init fills in saved text.
     */
    private void initView() {
        setRlBarGone();
        loginEmail = (LoginView) findViewById(R.id.login_email);
        loginPassword = (LoginView) findViewById(R.id.login_password);

        //下划线
        tvReg.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        //设置hint/img
        loginEmail.setInputHit(getString(R.string.login_email_hit))
                .setIvIcon(R.mipmap.email_icon)
                .setNotSelected()
                .setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        loginPassword.setInputHit(getString(R.string.login_password_hit))
                .setIvIcon(R.mipmap.passwd_icon)
                .setNotSelected()
                .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        //输入文字
        EditorInputFilter.setEditorFilter(loginPassword.getEtInput(), 20, true, false, false, true);
    }

    /**
     * Only non-empty saved values are written into the fields, so an empty saved value leaves what
     * is already shown.
     */
    private void init() {
        setTitle(getString(R.string.title_login));
        String account = AccountConfig.getUserLoginName();
        String password = AccountConfig.getUserLoginPassword();
        if (! TextUtils.isEmpty(account)) {
            loginEmail.setInputText(account);
        }

        if (! TextUtils.isEmpty(password)) {
            loginPassword.setInputText(password);
        }
    }

    /**
     * init runs again here, so returning from the forget-password or sign-up screen restores the
     * saved account and password into the fields.
     */
    @Override
    protected void onResume() {
        super.onResume();
        init();
    }

    @OnClick({R.id.login_email, R.id.login_password, R.id.tv_froget_pw, R.id.btn_new_login, R.id.tv_reg})
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping a field marks it selected and the other unselected, so only one looks active
            // at a time.
            case R.id.login_email:
                loginEmail.setSelected();
                loginPassword.setNotSelected();
                break;
            case R.id.login_password:
                loginEmail.setNotSelected();
                loginPassword.setSelected();
                break;
            case R.id.tv_froget_pw:
                startActivity(ForgetPasswordActivity.class);
                break;
            case R.id.btn_new_login:
                if (checkPostData()) {
                    login();
                }
                break;
            case R.id.tv_reg:
                startActivity(SignUpActivity.class);
                break;
            default:
                break;
        }

    }

    /**
     * Unlike the forget-password screen, text without "@" is rejected as an invalid email, so
     * phone numbers cannot log in here. The password is checked only after the email passes its
     * length (at most 255) and format checks. Every failure shows one tip and returns false,
     * including the empty case that falls through to the final return.
     */
    private boolean checkPostData() {
        String account = loginEmail.getInputText().trim();

        //检测账号是否为邮箱
        if (TextUtils.isEmpty(account)) {
            showTipDialog(getString(R.string.account_null));
        } else if (account.indexOf("@") != - 1) {
            if (account.length() > 255) {
                showTipDialog(getString(R.string.email_length_over));
                return false;
            } else {
                if (! CommonUtils.emailFormat(account)) {
                    showTipDialog(getString(R.string.not_valid_email));
                    return false;
                } else {
                    if (checkPassword()) {
                        return true;
                    }
                }
            }
        } else {
            showTipDialog(getString(R.string.not_valid_email));
        }
        return false;
    }

    /**
     * Accepts a trimmed password of 6 to 20 characters inclusive. For example, length 6 passes,
     * while length 21 shows the length tip.
     */
    private boolean checkPassword() {
        String passwd = loginPassword.getInputText().trim();

        if (TextUtils.isEmpty(passwd)) {
            showTipDialog(getString(R.string.password_null));
        } else if (passwd.length() >= 6 && passwd.length() <= 20) {
            return true;
        } else {
            showTipDialog(getString(R.string.password_length_over));
        }
        return false;
    }

    private void login() {
        if (NetworkUtil.isNetworkConnected(this)) {
            showBigLoadingProgress(null);

            final String account = loginEmail.getInputText().trim();
            final String password = loginPassword.getInputText().trim();
            // The derived password depends on both the trimmed account and the trimmed password,
            // and only this derived value is sent.
            String secretPw = AppUtil.getEncrptyPassword(account, password);

            Login login = new Login(account, secretPw);
            RequestManager.getInstance().login(login, new HttpResponseListener() {
                @Override
                public void onResponseSuccess(int code, BaseObtainBean baseObtainBean) {
                    dismissLoadingDialog();
                    // A null body is treated like a failed code and goes to loginFail with the
                    // server's code.
                    if (HttpCode.isSuccess(code) && baseObtainBean != null) {
                        LoginObtain loginObtain = (LoginObtain) baseObtainBean;
                        String token = loginObtain.getAccessToken();

                        HTagUtils.d("登录时获取的数据 --> " + new Gson().toJson(loginObtain.getResMap()));

                        // The plain password is saved before the token and user checks, so it is
                        // kept even when the response then falls to loginFail(-9999).
                        AccountConfig.setUserLoginPassword(password);

                        if (TextUtils.isEmpty(token)) {
                            // A success response without a token, or without user info, is
                            // reported with -9999, whose text HttpCode supplies.
                            loginFail(-9999);
                        } else if (loginObtain.getResMap() != null && loginObtain.getResMap().getUserInfo() != null) {
                            loginSuccess(loginObtain);
                        } else {
                            loginFail(-9999);
                        }
                    } else {
                        loginFail(code);
                    }
                }

                @Override
                public void onResponseError(int code, BasePostBean t, Throwable throwable) {
                    dismissLoadingDialog();
                    loginFail(code);
                }
            });

        } else {
            showTipDialog(getString(R.string.http_network_failed));
        }
    }

    private void loginFail(int code) {
        String codeBody = HttpCode.getInstance(LoginActivity.this).getCodeString(code);
        showTipDialog(codeBody);
    }

    /**
     * The caller invokes this only when getResMap().getUserInfo() is non-null, so loginUser is not
     * null in either branch below. The token and user are stored before AccountConfig.getUserId()
     * is read for the bound-device lookup.
     */
    private void loginSuccess(LoginObtain loginObtain) {
        final String account = loginEmail.getInputText().trim();

        NetConfig.setAccessToken(loginObtain.getAccessToken());
        UserInfoBean loginUser = loginObtain.getResMap().getUserInfo();
        AccountConfig.setUserInfoBean(loginUser);

        // 设置上一个绑定的设备
        UserBindDevice bindDevice = UserBindDevice.getBindDevice(AccountConfig.getUserId());
        if (bindDevice != null) {
            BluetoothConfig.setDefaultMac(GlobalApp.getAppContext(), bindDevice.getDeviceAddress());
        }

        //检测用户是否填完信息
        if (loginUser != null && !TextUtils.isEmpty(loginUser.getUserName())) {
            String localAccount = AccountConfig.getUserLoginName();
            // The old login name must be compared before setUserLoginName overwrites it. Otherwise
            // a change of account would never be noticed.
            if (!account.equals(localAccount)) {
                // 切换账号后需要重置单位，否则可能会不准确
                clearUserData();
            }

            AccountConfig.setUserLoginName(account);

            startActivity(NewMainActivity.class);
            finish();
        } else {
            // An empty user name means the profile is incomplete. The data is cleared
            // unconditionally here, and the user-info screen receives the server's userInfoId.
            AccountConfig.setUserLoginName(account);

            //切换账号后需要重置单位，否则可能会不准确
            clearUserData();

            Bundle bundleF = new Bundle();
            bundleF.putInt("userInfoId", loginUser.getUserInfoId());
            startActivity(SignUserlnfoActivity.class, bundleF);
            finish();
        }
    }

    /**
     * Resets the local unit to 1 and the user goal to null, then calls onDestory on both Bluetooth
     * data managers, so values from a previous account are not reused.
     */
    private void clearUserData() {
        AppConfig.setLocalUnit(1);
        GoalConfig.setLocalUserGoal(null);
        GlobalVarManager.getInstance().onDestory();
        GlobalDataManager.getInstance().onDestory();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flags are applied again on every focus gain, for example after a tip dialog closes,
        // so the status and navigation bars stay hidden in sticky immersive mode on KitKat and
        // later.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
}
