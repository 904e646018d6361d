/*
 * Lets a user recover a password either by account or by phone. On the email tab, checkPostData
 * validates the entered email or phone and getForgetPassword sends a forget-password request. On
 * the phone tab, the order is fixed: getVerifyCode asks the user to confirm and requests a code,
 * then the phone submit button checks the code with contrastVeriCode. Only when that check
 * succeeds does showTopTitle(3) reveal the new-password panel, whose submit runs checkPassword and
 * then sendResetPassword. sendResetPassword re-reads the same phone and code fields, so the values
 * checked earlier are the ones sent with the new password.
 */
package cn.selnorex.l38t.activity.new_user;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.UI.edit.AutoDelEditText;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.l38t.utils.CommonUtils;
import cn.selnorex.l38t.utils.GetVerifyCodeTimeCount;
import cn.selnorex.l38t.utils.HTagUtils;
import cn.selnorex.netlib.bean.account.ContrastVeriCode;
import cn.selnorex.netlib.bean.account.ForgetPassword;
import cn.selnorex.netlib.bean.account.GetVeriCode;
import cn.selnorex.netlib.bean.account.ResetPassword;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.netlib.util.NetworkUtil;

import com.google.gson.Gson;

public class ForgetPasswordActivity extends BaseActivity {
    @BindView(R.id.tv_select_email)
    TextView tvSelectEmail;
    @BindView(R.id.tv_select_mobile)
    TextView tvSelectMobile;
    @BindView(R.id.et_reg_phone)
    EditText etRegPhone;
    @BindView(R.id.et_reg_verify)
    EditText etRegVerify;
    @BindView(R.id.tv_get_verify)
    TextView tvGetVerify;
    @BindView(R.id.et_reset_email)
    AutoDelEditText etResetEmail;
    @BindView(R.id.et_reset_pw)
    EditText etResetPw;
    @BindView(R.id.et_reset_pw_repeat)
    EditText etResetPwRepeat;
    @BindView(R.id.ll_top_title)
    LinearLayout llTopTitle;
    @BindView(R.id.ll_phone)
    LinearLayout llPhone;
    @BindView(R.id.ll_reset_pw)
    LinearLayout llResetPw;
    @BindView(R.id.ll_email)
    RelativeLayout llEmail;
    /**
     * Countdown bound to the get-code button; it is built once in init, started only after a code
     * request succeeds, and stopped in onDestroy.
     */
    private GetVerifyCodeTimeCount getVerifyCodeTimeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_forgot_password);

        init();
    }

    private void init() {
        setTitle(getString(R.string.title_forgot_password));
        // The application context is passed rather than the activity, together with the button and
        // the two durations the countdown uses.
        getVerifyCodeTimeCount = new GetVerifyCodeTimeCount(GlobalApp.getAppContext(), tvGetVerify, 60000L, 1000L);
    }

    private void getForgetPassword() {
        // Closes any open tip dialog before a new tip or loading indicator is shown.
        dimissDialog();

        if (! NetworkUtil.isNetworkConnected(ForgetPasswordActivity.this)) {
            showTipDialog(getString(R.string.http_network_failed));
        } else {
            showBigLoadingProgress(null);

            // The same trimmed text that checkPostData validated is read again here, so it may be
            // an email or a phone number.
            String account = etResetEmail.getText().toString().trim();

            int accountType = 111;
            if (account.indexOf("@") == - 1) {
                accountType = 112;
            }

            ForgetPassword forgetPassword = new ForgetPassword(account, accountType);
            HTagUtils.d("忘记密码传递的参数 --> " + new Gson().toJson(forgetPassword));
            RequestManager.getInstance().forgetPassword(forgetPassword, new HttpResponseListener() {
                @Override
                public void onResponseSuccess(int code, BaseObtainBean baseObtainBean) {
                    dismissLoadingDialog();
                    Log.e("jdoe","onResponseSuccess: "+baseObtainBean.getSeq() +" "+baseObtainBean.getResMap().getUserInfo() +" "+baseObtainBean.getCode());
                    // A response can arrive through onResponseSuccess with a non-success code.
                    // That code is turned into readable text by HttpCode, as in the error path.
                    if (HttpCode.isSuccess(code)) {
                        showTipDialog(getString(R.string.http_response_success));
                    } else {
                        String codeString = HttpCode.getInstance(ForgetPasswordActivity.this).getCodeString(code);
                        showTipDialog(codeString);
                    }
                }

                @Override
                public void onResponseError(int code, BasePostBean t, Throwable throwable) {
                    dismissLoadingDialog();
                    String codeString = HttpCode.getInstance(ForgetPasswordActivity.this).getCodeString(code);
                    showTipDialog(codeString);

                }
            });
        }
    }

    /**
     * Accepts either an email or a phone number in the account field. The presence of "@" picks
     * the branch: email text must be at most 255 characters and pass CommonUtils.emailFormat, and
     * any other text must fully match the phone pattern. Empty text fails first with the
     * email_null tip.
     */
    private boolean checkPostData() {
        String account = etResetEmail.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showTipDialog(getString(R.string.email_null));
            return false;
        }
        //检测账号为邮箱还是手机号
        if (account.indexOf("@") != - 1) {
            if (account.length() > 255) {
                showTipDialog(getString(R.string.email_length_over));
                return false;
            }

            if (! CommonUtils.emailFormat(account)) {
                showTipDialog(getString(R.string.not_valid_email));
                return false;
            }

        } else {
            if (! CommonUtils.getPhonePattern().matcher(account).matches()) {
                showTipDialog(getString(R.string.not_valid_phone));
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the phone field, untrimmed, against the full phone pattern. It shows a tip and
     * returns false on a mismatch, including empty text.
     */
    private boolean checkPhone() {
        boolean f = true;
        String loginAccount = etRegPhone.getText().toString();

        Pattern p = CommonUtils.getPhonePattern();
        Matcher m = p.matcher(loginAccount);
        if (! m.matches()) {
            showTipDialog(getString(R.string.not_valid_phone));
            f = false;
        }

        return f;
    }

    @OnClick({R.id.tv_select_email, R.id.tv_select_mobile, R.id.btn_email_reset_pwd, R.id.tv_get_verify, R.id.btn_phone_reset_pwd})
    public void onClick(View view) {
        // Each submit path validates first and makes its network call only when the check passes.
        switch (view.getId()) {
            // First clicking the Email button
            case R.id.tv_select_email:
                showTopTitle(1);
                break;
            // First clicking the Mobile button
            case R.id.tv_select_mobile:
                showTopTitle(2);
                break;
            //点击邮箱中的提交按钮
            case R.id.btn_email_reset_pwd:
                if (checkPostData()) {
                    getForgetPassword();
                }
                break;
            //点击获取验证码
            case R.id.tv_get_verify:
                if (checkPhone()) {
                    getVerifyCode();
                }
                break;
            //点击手机中的提交按钮
            case R.id.btn_phone_reset_pwd:
                // An empty phone field ends the click silently, with no tip shown.
                if (TextUtils.isEmpty(etRegPhone.getText().toString())) {
                    return;
                }
                // The code must be exactly four characters. For example, "123" or "12345" both
                // show the null_verify_code tip instead of calling the server.
                if (etRegVerify.getText().toString().length() != 4) {
                    showTipDialog(getString(R.string.null_verify_code));
                    return;
                }
                contrastVeriCode();
                break;
        }
    }

    /**
     * Switches between three states. A value of 1 shows the email panel and highlights the email
     * tab, and 2 does the same for the phone panel. Any other value (contrastVeriCode passes 3)
     * hides both tabs and both panels and shows the new-password panel, which the user cannot
     * leave from here.
     */
    private void showTopTitle(int i) {
        if (i == 1) {
            llEmail.setVisibility(View.VISIBLE);
            llPhone.setVisibility(View.GONE);
            tvSelectEmail.setBackgroundColor(getResources().getColor(R.color.main_text_color));
            tvSelectEmail.setTextColor(getResources().getColor(R.color.main_text_second_color));
            tvSelectMobile.setBackgroundResource(R.drawable.red_round_shape);
            tvSelectMobile.setTextColor(getResources().getColor(R.color.main_text_color));
        } else if (i == 2) {
            llEmail.setVisibility(View.GONE);
            llPhone.setVisibility(View.VISIBLE);
            tvSelectEmail.setBackgroundResource(R.drawable.red_round_shape);
            tvSelectEmail.setTextColor(getResources().getColor(R.color.main_text_color));
            tvSelectMobile.setBackgroundColor(getResources().getColor(R.color.main_text_color));
            tvSelectMobile.setTextColor(getResources().getColor(R.color.main_text_second_color));
        } else {
            llTopTitle.setVisibility(View.GONE);
            llPhone.setVisibility(View.GONE);
            llEmail.setVisibility(View.GONE);
            llResetPw.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the phone and code as typed, not trimmed, to be checked by the server. On a success
     * code it moves to the password panel. Otherwise it shows the server's code text, and
     * transport errors show the get-code failure tip.
     */
    private void contrastVeriCode() {
        dimissDialog();

        if (! NetworkUtil.isNetworkConnected(ForgetPasswordActivity.this)) {
            showTipDialog(getString(R.string.http_network_failed));
        } else {

            String phone = etRegPhone.getText().toString();
            String verifyCode = etRegVerify.getText().toString();

            ContrastVeriCode contrastVeriCode = new ContrastVeriCode(phone,verifyCode);

            showBigLoadingProgress(null);
            RequestManager.getInstance().contrastVeriCode(contrastVeriCode, new HttpResponseListener() {
                @Override
                public void onResponseSuccess(int code, BaseObtainBean baseObtainBean) {
                    dismissLoadingDialog();
                    if (HttpCode.isSuccess(code)) {
                        showTopTitle(3);
                    } else {
                        showTipDialog(HttpCode.getInstance(GlobalApp.getAppContext()).getCodeString(code));
                    }
                }

                @Override
                public void onResponseError(int code, BasePostBean basePostBean, Throwable throwable) {
                    dismissLoadingDialog();
                    showTipDialog(getString(R.string.get_verfi_code_fail));
                }
            });
        }
    }

    /**
     * Final step of the phone flow. It sends the phone, the verified code and the new password
     * together, and closes the activity after a success code. Any failure, from the server code or
     * from transport, shows the same reset_passwd_failed tip.
     */
    private void sendResetPassword() {
        if (! NetworkUtil.isNetworkConnected(ForgetPasswordActivity.this)) {
            showTipDialog(getString(R.string.http_network_failed));
        } else {
            String phone = etRegPhone.getText().toString();
            String verifyCode = etRegVerify.getText().toString();
            // The password is taken untrimmed here, while checkPassword validated a trimmed copy.
            String newPasswd = etResetPw.getText().toString();

            showBigLoadingProgress(null);
            ResetPassword resetPassword = new ResetPassword(phone, verifyCode, newPasswd);
            RequestManager.getInstance().resetPassword(resetPassword, new HttpResponseListener() {
                @Override
                public void onResponseSuccess(int code, BaseObtainBean baseObtainBean) {
                    dismissLoadingDialog();
                    if (HttpCode.isSuccess(code)) {
                        // finish() is called before the toast, so the toast is shown as the screen
                        // closes.
                        finish();
                        showToast(getString(R.string.successful));
                    } else {
                        showTipDialog(getString(R.string.reset_passwd_failed));
                    }
                }

                @Override
                public void onResponseError(int code, BasePostBean basePostBean, Throwable throwable) {
                    dismissLoadingDialog();
                    showTipDialog(getString(R.string.reset_passwd_failed));
                }
            });
        }
    }

    /**
     * Shows a confirm dialog naming the phone number. Only the positive button sends the code
     * request, and the countdown starts only on a success code, so a failed request leaves the
     * button usable.
     */
    private void getVerifyCode() {
        dimissDialog();

        if (! NetworkUtil.isNetworkConnected(ForgetPasswordActivity.this)) {
            showTipDialog(getString(R.string.http_network_failed));
        } else {
            // The phone is captured as final so the click listener sends exactly the number shown
            // in the tip, even if the field changes while the dialog is open.
            final String phone = etRegPhone.getText().toString();
            String tipStr = String.format(getString(R.string.get_verify_code_tip), phone);

            showTipDialogCancleAndPositive(tipStr, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dimissDialog();
                    showBigLoadingProgress(null);
                    // The same 112 type that getForgetPassword uses for accounts without "@".
                    GetVeriCode getVeriCode = new GetVeriCode(phone, 112);

                    RequestManager.getInstance().getVeriCode(getVeriCode, new HttpResponseListener() {
                        @Override
                        public void onResponseSuccess(int code, BaseObtainBean baseObtainBean) {
                            dismissLoadingDialog();
                            if (HttpCode.isSuccess(code)) {
                                getVerifyCodeTimeCount.start();
                                showToast(getString(R.string.get_verfi_code_success));
                            } else {
                                showTipDialog(getString(R.string.get_verfi_code_fail));
                            }
                        }

                        @Override
                        public void onResponseError(int code, BasePostBean basePostBean, Throwable throwable) {
                            dismissLoadingDialog();
                            showTipDialog(getString(R.string.get_verfi_code_fail));
                        }
                    });

                }
            });
        }
    }

    /**
     * Submit for the new-password panel, which only becomes visible after contrastVeriCode
     * succeeds.
     */
    @OnClick(R.id.btn_reset_sumbit)
    public void onClick() {
        if (checkPassword()) {
            sendResetPassword();
        }
    }

    /**
     * Validates the trimmed new password and its repeat in order: non-empty, 6 to 20 characters
     * inclusive, repeat non-empty, then an exact match. For example, "abc12" (5 characters) stops
     * at the length tip before the repeat is looked at.
     */
    private boolean checkPassword() {
        String newPwStr = etResetPw.getText().toString().trim();
        String againNewPwStr = etResetPwRepeat.getText().toString().trim();
        if (TextUtils.isEmpty(newPwStr)) {
            showTipDialog(getString(R.string.new_password_null));
            return false;
        }

        if (newPwStr.length() < 6 || newPwStr.length() > 20) {
            showTipDialog(getString(R.string.password_length_over));
            return false;
        }

        if (TextUtils.isEmpty(againNewPwStr)) {
            showTipDialog(getString(R.string.confirm_password_null));
            return false;
        }

        if (! newPwStr.equals(againNewPwStr)) {
            showTipDialog(getString(R.string.confirm_password_error));
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check and the nulling make this block run at most once per instance.
        if (getVerifyCodeTimeCount != null) {
            getVerifyCodeTimeCount.cancel();
            getVerifyCodeTimeCount.onFinish();
            getVerifyCodeTimeCount = null;
        }
    }
}
