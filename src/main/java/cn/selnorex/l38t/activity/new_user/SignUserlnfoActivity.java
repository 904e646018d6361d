/*
 * Collects the new user's profile through a paged wizard and saves it to the server. The children
 * of llContent are the pages, and step indexes the one shown. Next requires a non-empty name, then
 * moves to the next page; past the last page it validates and sends an AccountEdit for the
 * userInfoId taken from the intent. showContent stores the birthday when page 2 opens and the
 * weight when page 3 opens, so each value comes from the page just left, while height is read at
 * submit time. On success the stored UserInfoBean is updated, unit and goal are reset and the main
 * screen opens. Back returns one page, or from the first page confirms and goes to LoginActivity.
 */
package cn.selnorex.l38t.activity.new_user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.UI.show.HeightView;
import cn.selnorex.l38t.UI.show.WeightView;
import cn.selnorex.l38t.UI.show.YearMonthDayView;
import cn.selnorex.l38t.UI.showView.CircleImageView;
import cn.selnorex.l38t.activity.NewMainActivity;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.config.AccountConfig;
import cn.selnorex.l38t.config.AppConfig;
import cn.selnorex.l38t.config.GoalConfig;
import cn.selnorex.netlib.util.DateUtil;
import cn.selnorex.l38t.utils.EditorInputFilter;
import cn.selnorex.netlib.bean.account.AccountEdit;
import cn.selnorex.netlib.bean.account.UserInfoBean;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import cn.selnorex.netlib.util.NetworkUtil;

public class SignUserlnfoActivity extends BaseActivity
{
    @BindView(R.id.tv_title_tip) TextView tvTitleTip;
    @BindView(R.id.tv_title) TextView tvTitle;
    @BindView(R.id.ll_content) LinearLayout llContent;
    @BindView(R.id.civ_male) CircleImageView civMale;
    @BindView(R.id.civ_female) CircleImageView civFemale;
    @BindView(R.id.et_name) EditText etName;
    @BindView(R.id.ymdv) YearMonthDayView ymdv;
    @BindView(R.id.weightView) WeightView weightView;
    @BindView(R.id.heightView) HeightView heightView;
    @BindView(R.id.tv_male) TextView tvMale;    // 男性
    @BindView(R.id.tv_female) TextView tvFemale;   // 女性

    /**
     * Index of the visible child of llContent, starting at 0; onClick and onBackPressed keep it
     * between 0 and the last child index.
     */
    private int step = 0;
    /**
     * Starts at 1 to match the selectSex(1) call in initView, so the stored value and the
     * highlighted choice agree from the start.
     */
    private int sex = 1;    // sex = 1 女，sex = 0男
    private int userInfoId;// 用户信息id, 用于请求数据用
    /**
     * Set only in showContent case 2, so it stays null until page 2 has been opened, and
     * checkPostData rejects it while empty.
     */
    private String birthday;
    /**
     * Set only in showContent case 3, so it stays 0 until page 3 has been opened, which
     * checkPostData rejects.
     */
    private float weight;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_sign_userinfo);

        initView();
        init();
    }

    private void initView()
    {
        setTitle(getString(R.string.title_sign_up));
        // Page 0 is shown before selectSex, and selectSex only recolours views, so the order does
        // not matter.
        showContent(step);

        selectSex(1);
        EditorInputFilter.setEditorFilter(etName, 50, true, true, false, false);
    }

    private void init()
    {
        if (getIntent() != null && getIntent().getExtras() != null)// 获取用户信息id, 用于请求数据用
        {
            // If the extras lack the key, getInt returns 0 and that id is sent in the AccountEdit.
            userInfoId = getIntent().getExtras().getInt("userInfoId");
        }

        // The two listeners link the views, so a unit change on either one is also applied to the
        // other.
        heightView.setChangeUnitListener(new HeightView.ChangeUnitListener()
        {
            @Override
            public void changeUnit(int unit)
            {
                weightView.setUnit(unit, false);
            }
        });

        weightView.setChangeUnitListener(new WeightView.ChangeUnitListener()
        {
            @Override
            public void changeUnit(int unit)
            {
                heightView.setUnit(unit, false);
            }
        });
    }

    private void showContent(int step)
    {
        // Every page is hidden and only the one at index step is shown again; with an out-of-range
        // step, all pages stay hidden.
        for (int i = 0; i < llContent.getChildCount(); i++)
        {
            llContent.getChildAt(i).setVisibility(View.GONE);
            if (i == step)
            {
                llContent.getChildAt(step).setVisibility(View.VISIBLE);
            }
        }
        switch (step)
        {
            case 0:
                tvTitle.setText(getString(R.string.select_sex_title));
                break;
            case 1:
                tvTitle.setText(getString(R.string.select_bri_title));
                break;
            case 2:
                // Opening page 2 stores the date picked on page 1; going back to page 1 and
                // changing the date takes effect only when page 2 opens again.
                birthday = DateUtil.dateToStr(ymdv.getSelectedDate(), "yyyy-MM-dd");
                tvTitle.setText(getString(R.string.select_weight_title));
                break;
            case 3:
                // Opening page 3 stores the weight picked on page 2; height is not captured here
                // but read in saveDataToServer.
                weight = weightView.getWeightValue();
                tvTitle.setText(getString(R.string.select_height_title));
                break;
        }
    }

    @OnClick({R.id.btn_next, R.id.civ_male, R.id.civ_female})
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_next:
                // The name is required before every page change, not just on the page holding the
                // name field.
                String name = etName.getText().toString().trim();
                if (TextUtils.isEmpty(name))
                {
                    showToast(getString(R.string.reg_name_null));
                    return;
                }
                // Increment first, then test: with 4 pages, Next on step 3 makes step 4, which
                // fails the test, so step goes back to 3 and the data is sent, leaving the last
                // page shown in case a retry is needed.
                step++;
                if (step < llContent.getChildCount())
                {
                    showContent(step);
                }
                else
                {
                    step--;
                    saveDataToServer();
                }
                break;
            case R.id.civ_male:
                selectSex(0);
                break;
            case R.id.civ_female:
                selectSex(1);
                break;
        }
    }

    /**
     * Stops at the first failing field with a toast; height and weight must be strictly positive
     * and the birthday non-empty.
     */
    private boolean checkPostData(String name, float height, float weight, String birthday)
    {
        if (TextUtils.isEmpty(name))
        {
            showToast(getString(R.string.reg_name_null));
            return false;
        }
        if (height <= 0)
        {
            showToast(getString(R.string.reg_height_null));
            return false;
        }
        if (weight <= 0)
        {
            showToast(getString(R.string.reg_weight_null));
            return false;
        }
        if (TextUtils.isEmpty(birthday))
        {
            showToast(getString(R.string.reg_birthday_null));
            return false;
        }

        return true;
    }

    private void saveDataToServer()
    {
        String name = etName.getText().toString().trim();
        float height = heightView.getHeightValue();
        if (checkPostData(name, height, weight, birthday))
        {
            // The inner block only groups the setters; both units are fixed at 1, the same value
            // editSuccess stores through AppConfig.setLocalUnit.
            AccountEdit accountEdit = new AccountEdit(userInfoId);
            {
                accountEdit.setBirthday(birthday);
                accountEdit.setHeight(height);
                accountEdit.setHeightUnit(1);
                accountEdit.setWeight(weight);
                accountEdit.setWeightUnit(1);
                accountEdit.setSex(sex);
                accountEdit.setUserName(name);

                Log.d(TAG, "userName=" + name + ",birthday=" + birthday + ",sex=" + sex + ",unit=1,height=" + height + ",weight=" + weight);
            }

            sendToServer(accountEdit);
        }
    }

    private void sendToServer(final AccountEdit accountEdit)
    {
        // With no connection, only a tip is shown and the user stays on the last page.
        if (!NetworkUtil.isNetworkConnected(this))
        {
            showTipDialog(getString(R.string.http_network_failed));
            return;
        }
        showBigLoadingProgress(null);
        // Both callbacks dismiss the loading indicator first; on failure HttpCode turns the code
        // into the tip and the wizard stays open so Next can resend.
        RequestManager.getInstance().accountEdit(accountEdit, new HttpResponseListener()
        {
            @Override
            public void onResponseSuccess(int code, BaseObtainBean obtainBean)
            {
                dismissLoadingDialog();
                if (HttpCode.isSuccess(code))
                {
                    editSuccess(accountEdit);
                }
                else
                {
                    String tip = HttpCode.getInstance(SignUserlnfoActivity.this).getCodeString(code);
                    showTipDialog(tip);
                }
            }

            @Override
            public void onResponseError(int code, BasePostBean basePostBean, Throwable throwable)
            {
                dismissLoadingDialog();
                String tip = HttpCode.getInstance(SignUserlnfoActivity.this).getCodeString(code);
                showTipDialog(tip);
            }
        });
    }

    private void editSuccess(AccountEdit accountEdit)
    {
        // Updated only if a bean is stored, which SignUpActivity.regSuccess does through
        // AccountConfig.setUserInfoBean before opening this screen.
        UserInfoBean userInfoBean = AccountConfig.getUserInfoBean();
        if (userInfoBean != null)
        {
            userInfoBean.setUserName(accountEdit.getUserName());
            userInfoBean.setBirthday(accountEdit.getBirthday());
            userInfoBean.setHeight(accountEdit.getHeight());
            userInfoBean.setHeightUnit(1);
            userInfoBean.setWeight(accountEdit.getWeight());
            userInfoBean.setWeightUnit(1);
            userInfoBean.setSex(accountEdit.getSex());

            AccountConfig.setUserInfoBean(userInfoBean);// 修改本地用户信息
        }

        AppConfig.setLocalUnit(1);// 设置本地的单位
        GoalConfig.setLocalUserGoal(null);    // 默认目标
        startActivity(NewMainActivity.class);
        // Finishing drops the wizard so back from the main screen does not return to it.
        finish();
    }

    private void selectSex(int sex)
    {
        this.sex = sex;
        // 1 highlights the female choice; any other value, including 0, highlights the male one.
        if (sex == 1)
        {
            civFemale.setBorderColor(getResources().getColor(R.color.activity_main_color));// 女
            civMale.setBorderColor(getResources().getColor(R.color.circle_sex_bg_color));//男

            tvFemale.setTextColor(getResources().getColor(R.color.activity_main_color));
            tvMale.setTextColor(getResources().getColor(R.color.activity_tip_color));
        }
        else
        {
            civFemale.setBorderColor(getResources().getColor(R.color.circle_sex_bg_color));//女
            civMale.setBorderColor(getResources().getColor(R.color.activity_main_color));//男

            tvFemale.setTextColor(getResources().getColor(R.color.activity_tip_color));
            tvMale.setTextColor(getResources().getColor(R.color.activity_main_color));
        }
    }

    @Override
    public void onBackPressed()
    {
        // Going back reruns showContent, which refreshes the stored birthday or weight again when
        // it lands on page 2 or 3.
        if (step > 0)
        {
            step--;
            showContent(step);
        }
        else
        {
            showTipDialogCancleAndPositive(getString(R.string.exit_sign_app), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dimissDialog();
                    Intent mIntent = new Intent(SignUserlnfoActivity.this, LoginActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the task, so LoginActivity becomes its only
                    // activity and back cannot return to the wizard.
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mIntent);
                    finish();
                }
            });
        }
    }
}
