/*
 * Mostly plain fields with getters and setters; userInfoId has only a getter, and the two unit
 * fields have only setters. BMI and age are computed from the stored fields on each call rather
 * than stored: BMI from height and weight, and age from the birthday against the current date.
 */
package cn.selnorex.netlib.bean.account;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The account's profile, as login and register return it in resMap.userInfo. Height in cm,
 * weight in kg, sex 0 male / 1 female, birthday "yyyy-MM-dd".
 */
public class UserInfoBean implements Serializable {

    private int userInfoId;
    private String userName;
    private String birthday;
    private float height;
    private int heightUnit;
    private float weight;
    private int weightUnit;
    private int sex;
    private String iconUrl;

    public int getUserInfoId() {
        return userInfoId;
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

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /** Weight over height squared, one decimal; 0 while either is unknown. */
    public float getBMI() {
        if (height <= 0 || weight <= 0) {
            return 0;
        }
        // Centimetres are turned into metres first; for example 175 cm and 70 kg give 70 / 3.0625
        // = 22.857, which times 10 rounds to 229, so 22.9.
        float metre = height / 100f;
        return Math.round(weight / (metre * metre) * 10) / 10f;
    }

    /** Whole years from the birthday to today; 0 while it is unknown. */
    public int getAge() {
        Calendar birth = Calendar.getInstance();
        try {
            // A null birthday makes parse throw, and a string that does not parse as the pattern
            // throws ParseException; both land in the catch and give 0.
            birth.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(birthday));
        } catch (Exception e) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // The year difference is cut by one while today's day of the year is still before the
        // birthday's; for example a birthday on day 200, today on day 150 and 30 years apart gives
        // 29.
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return Math.max(age, 0);
    }
}
