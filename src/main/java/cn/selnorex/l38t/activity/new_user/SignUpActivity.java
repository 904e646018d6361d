/*
 * Registers a new account by email and hands the new user on to profile setup. The confirm button
 * runs checkPostDataOK, which checks the account, both password fields, that the two passwords
 * match and that the agreement box is ticked. Only when every check passes does register() check
 * the network, build a Register with the encrypted password and post it through RequestManager. A
 * reply counts as success only when the code is a success code, the access token is non-empty and
 * the result map is present; otherwise loginFail turns the code into a tip. regSuccess stores the
 * login name, password, token and user info, resets local settings and opens SignUserlnfoActivity
 * with the new userInfoId.
 */
package cn.selnorex.l38t.activity.new_user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.config.AppConfig;
import cn.selnorex.l38t.config.GoalConfig;
import cn.selnorex.l38t.constant.AppUtil;
import cn.selnorex.l38t.utils.CommonUtils;
import cn.selnorex.l38t.utils.EditorInputFilter;
import cn.selnorex.netlib.bean.account.Register;
import cn.selnorex.netlib.bean.account.RegisterObtain;
import cn.selnorex.netlib.bean.account.UserInfoBean;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.config.NetConfig;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.constant.NetLibConstant;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.netlib.util.NetworkUtil;

import com.selnorex.bluetooth.manage.GlobalDataManager;
import com.selnorex.bluetooth.manage.GlobalVarManager;

public class SignUpActivity extends BaseActivity
{
    private static final String TAG = SignUpActivity.class.getSimpleName();
    @BindView(R.id.et_account) EditText etAccount;
    @BindView(R.id.et_passwd) EditText etPasswd;
    @BindView(R.id.et_passwd_again) EditText etPasswdAgain;
    @BindView(R.id.cb_register_agree) CheckBox cbRegisterAgree;
    @BindView(R.id.tv_register_policy_website) TextView tvRegisterPolicyWebsite;

    private boolean selectEmail = true;// true 邮箱，false 手机

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_sign_up);

        initView();
    }

    private void initView()
    {
        setTitle(getString(R.string.title_sign_up));
        // Caps both password fields at 20 characters, the same upper bound checkPassword enforces,
        // with identical filter flags so the two entries accept the same input.
        EditorInputFilter.setEditorFilter(etPasswd, 20, true, false, false, true);
        EditorInputFilter.setEditorFilter(etPasswdAgain, 20, true, false, false, true);
    }

    @OnClick({R.id.btn_ok, R.id.tv_register_policy_website})
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_ok:
                // Each failing check has already shown its own tip dialog, so nothing more is
                // shown here when it returns false.
                if (checkPostDataOK())
                {
                    register();
                }
                break;
            case R.id.tv_register_policy_website:
                //相应的网址
                String websiteString = String.format("https://privacy.example/privacyNew.html?url=%s&&name=%s&&email=%s&&service=%s&&language=%s&company=%s", 
                        "http://www.vendor.example", "Sample%20App", "contact@vendor.example", 
                        "serviceAgreement", "201", "ExampleCo");
                // Opens the policy page with whatever app handles ACTION_VIEW; the return skips
                // the break, and an exception from parsing or starting the activity is only
                // printed, so the screen stays as it was.
                try
                {
                    Uri uri = Uri.parse(websiteString);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivityForResult(intent, 0);
                    return;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
        }
    }

    private boolean checkPostDataOK()
    {
        if (selectEmail)// 邮箱
        {
            // Checks run in order and stop at the first failure, so the user sees one dialog at a
            // time.
            if (!checkEmail(etAccount))
            {
                return false;
            }
            if (!checkPassword(etPasswd))
            {
                return false;
            }
            if (!checkPassword(etPasswdAgain))
            {
                return false;
            }

            // Both values are trimmed before comparing, so "abc123 " and "abc123" count as equal,
            // which matches checkPassword trimming before it measures length.
            String passwd = etPasswd.getText().toString().trim();
            String passwdRepet = etPasswdAgain.getText().toString().trim();
            if (!passwd.equals(passwdRepet))
            {
                showTipDialog(getString(R.string.repert_password_error));
                return false;
            }
            if (!cbRegisterAgree.isChecked())
            {
                showTipDialog(getString(R.string.s_agree_protocol));
                return false;
            }
        }

        return true;
    }

    //6-20位
    private boolean checkPassword(EditText editText)
    {
        // Length is measured after trimming, so "  12345 " counts as 5 characters and is rejected
        // as too short, and a field of only spaces counts as empty.
        String password = editText.getText().toString().trim();
        if (TextUtils.isEmpty(password))
        {
            showTipDialog(getString(R.string.password_null));
            return false;
        }
        else if (password.length() < 6 || password.length() > 20)
        {
            showTipDialog(getString(R.string.password_length_over));
            return false;
        }

        return true;
    }

    private boolean checkEmail(EditText etAccount)
    {
        // The account is not trimmed for the empty and length tests: " " is not empty, but its
        // length of 1 fails the length-below-4 test and gives the invalid-email tip.
        String account = etAccount.getText().toString();
        if (TextUtils.isEmpty(account))
        {
            showTipDialog(getString(R.string.email_null));
            return false;
        }
        else if (account.length() > 255)// 长度不能大于255
        {
            showTipDialog(getString(R.string.email_length_over));
            return false;
        }
        else if (account.length() < 4 || account.indexOf("@") == -1 || !CommonUtils.emailFormat(account.trim()))// 判合法性
        {
            showTipDialog(getString(R.string.not_valid_email));
            return false;
        }

        return true;
    }

    private void register()
    {
        dimissDialog();
        // With no connection, only a tip is shown and no request or loading indicator is started.
        if (!NetworkUtil.isNetworkConnected(this))
        {
            showTipDialog(getString(R.string.http_network_failed));
            return;
        }
        showBigLoadingProgress(null);
        Register register = null;
        if (selectEmail)// 邮箱
        {
            String email = etAccount.getText().toString().trim();
            // The password comes from the confirmation field, which checkPostDataOK matched
            // against the first after trimming; it is passed untrimmed to
            // AppUtil.getEncrptyPassword together with the trimmed email.
            String password = etPasswdAgain.getText().toString();
            String postPassword = AppUtil.getEncrptyPassword(email, password);
            register = new Register(email, NetLibConstant.DEFAULT_LANGUAGE, 111, postPassword);
        }

        // Both callbacks dismiss the loading indicator before anything else, so it never stays up
        // after a reply or an error.
        RequestManager.getInstance().register(register, new HttpResponseListener()
        {
            @Override
            public void onResponseSuccess(int code, BaseObtainBean obtainBean)
            {
                dismissLoadingDialog();
                if (HttpCode.isSuccess(code))
                {
                    // The cast relies on the register request answering with a RegisterObtain.
                    RegisterObtain registerObtain = (RegisterObtain) obtainBean;
                    String accessToken = registerObtain.getAccessToken();
                    if (TextUtils.isEmpty(accessToken))
                    {
                        // -9999 is a local code for a success reply that lacks a token or result
                        // map; loginFail passes it to HttpCode like any server code.
                        loginFail(-9999);
                    }
                    else if (registerObtain.getResMap() == null)
                    {
                        loginFail(-9999);
                    }
                    else
                    {
                        regSuccess(registerObtain);
                    }
                }
                else
                {
                    loginFail(code);
                }
            }

            @Override
            public void onResponseError(int code, BasePostBean basePostBean, Throwable throwable)
            {
                dismissLoadingDialog();
                loginFail(code);
            }
        });
    }

    private void loginFail(int code)
    {
        // Used for both server codes and the local -9999; HttpCode maps each code to the text
        // shown.
        String tip = HttpCode.getInstance(this).getCodeString(code);
        showTipDialog(tip);
    }

    private void regSuccess(RegisterObtain registerObtain)
    {
        if (selectEmail)
        {
            String email = etAccount.getText().toString().trim();
            String password = etPasswdAgain.getText().toString();
            AppUtil.getEncrptyPassword(email, password);
            AccountConfig.setUserLoginName(email);
            AccountConfig.setUserLoginPassword(password);
        }
        else
        {
            String phone = etAccount.getText().toString();
            String password = etPasswdAgain.getText().toString();
            AppUtil.getEncrptyPassword(phone, password);
            AccountConfig.setUserLoginName(phone);
            AccountConfig.setUserLoginPassword(password);
        }

        // onResponseSuccess checked getResMap before calling here, so it is non-null at this
        // point.
        NetConfig.setAccessToken(registerObtain.getAccessToken());
        UserInfoBean loginUser = registerObtain.getResMap().getUserInfo();
        AccountConfig.setUserInfoBean(loginUser);

        // Resets unit, goal and the global managers so no data from a previous account carries
        // over to the new one.
        clearUserData();

        Bundle bundle = new Bundle();
        // SignUserlnfoActivity reads this under the same "userInfoId" key; it is the only extra
        // passed.
        bundle.putInt("userInfoId", loginUser.getUserInfoId());// 用户信息id, 用于请求数据用
        startActivity(SignUserlnfoActivity.class, bundle);
        // Finishing removes this screen, so pressing back on the profile screen does not return to
        // the sign-up form.
        finish();
    }

    private void clearUserData()
    {
        // Unit 1 is the same value SignUserlnfoActivity sends as the height and weight unit.
        AppConfig.setLocalUnit(1);

        GoalConfig.setLocalUserGoal(null);    // 默认目标

        GlobalVarManager.getInstance().onDestory();    // 清理数据
        GlobalDataManager.getInstance().onDestory();
    }
}
