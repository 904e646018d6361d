/*
 * Carries the profile fields the edit request sends. userInfoId is fixed by the constructor and
 * has no setter, and the two unit fields can be set but not read here. Age is not stored; it is
 * worked out from the birthday on demand.
 */
package cn.selnorex.netlib.bean.account;

import cn.selnorex.netlib.bean.base.BasePostBean;

/** Request of account/edit: the profile; height in cm, weight in kg, birthday "yyyy-MM-dd". */
public class AccountEdit extends BasePostBean {

    private int userInfoId;
    private String userName;
    private String birthday;
    private float height;
    private int heightUnit;
    private float weight;
    private int weightUnit;
    private int sex;

    public AccountEdit(int userInfoId) {
        this.userInfoId = userInfoId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setHeightUnit(int heightUnit) {
        this.heightUnit = heightUnit;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setWeightUnit(int weightUnit) {
        this.weightUnit = weightUnit;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /** Whole years from the birthday to today; 0 while it is unknown. */
    public int getAge() {
        // A throwaway UserInfoBean reuses its birthday parsing, so the same rules hold: a null or
        // unparseable birthday gives 0, and a future one is clamped to 0.
        UserInfoBean userInfoBean = new UserInfoBean();
        userInfoBean.setBirthday(birthday);
        return userInfoBean.getAge();
    }
}
