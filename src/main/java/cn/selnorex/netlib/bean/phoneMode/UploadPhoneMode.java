/*
 * Describes the phone, customer and key app times for an upload request. Fields can be filled one
 * by one through setters. Alternatively, initReportInfo fills the phone, customer and time fields
 * in one pass from Build, NetLibConstant and the millisecond values kept by PhoneModeConfig.
 * appName and accountId are never touched there and stay as the caller set them.
 */
package cn.selnorex.netlib.bean.phoneMode;

import android.os.Build;
import android.text.TextUtils;

import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.config.PhoneModeConfig;
import cn.selnorex.netlib.constant.NetLibConstant;
import cn.selnorex.netlib.util.DateUtil;

import java.util.Date;

public class UploadPhoneMode extends BasePostBean {
    /**
     * Placeholder written wherever a Build value is null or empty.
     */
    private static final String UNKNOWN = "unknown";
    /**
     * App名称
     */
    private String appName;

    /**
     * 用户id
     */
    private String accountId;

    /**
     * 客户代码
     */
    private String customerCode;

    /**
     * 手机品牌(型号)
     */
    private String phoneBrand;

    /**
     * 手机版本
     */
    private String phoneSys;

    /**
     * 手机Rom
     */
    private String phoneRom;

    /**
     * 安装时间
     */
    private String installTime;

    /**
     * 同步时间
     */
    private String synchroTime;

    /**
     * 数据报告时间
     */
    private String dataReportTime;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public String getPhoneBrand() {
        return phoneBrand;
    }

    public void setPhoneBrand(String phoneBrand) {
        this.phoneBrand = phoneBrand;
    }

    public String getPhoneSys() {
        return phoneSys;
    }

    public void setPhoneSys(String phoneSys) {
        this.phoneSys = phoneSys;
    }

    public String getPhoneRom() {
        return phoneRom;
    }

    public void setPhoneRom(String phoneRom) {
        this.phoneRom = phoneRom;
    }

    public String getInstallTime() {
        return installTime;
    }

    public void setInstallTime(String installTime) {
        this.installTime = installTime;
    }

    public String getSynchroTime() {
        return synchroTime;
    }

    public void setSynchroTime(String synchroTime) {
        this.synchroTime = synchroTime;
    }

    public String getDataReportTime() {
        return dataReportTime;
    }

    public void setDataReportTime(String dataReportTime) {
        this.dataReportTime = dataReportTime;
    }

    /**
     * Brand and system are written as value(detail): brand X with model Y gives X(Y), and an empty
     * model gives X(unknown). The three times are read as epoch milliseconds and formatted by
     * DateUtil.dateToSec. If an exception is thrown, the fields assigned before it keep their new
     * values and the rest keep their old ones.
     */
    public void initReportInfo() {
        try {
            phoneBrand = getIsUnknownInfo(Build.BRAND) + "(" + getIsUnknownInfo(Build.MODEL) + ")";
            phoneSys = getIsUnknownInfo(Build.VERSION.RELEASE) + "(" + getIsUnknownInfo(Build.VERSION.INCREMENTAL) + ")";
            phoneRom = getIsUnknownInfo(Build.DISPLAY);
            customerCode = NetLibConstant.DEFAULT_CUSTOMER_CODE;
            installTime = DateUtil.dateToSec(new Date(PhoneModeConfig.getInstallTime()));
            synchroTime = DateUtil.dateToSec(new Date(PhoneModeConfig.getSynchroTime()));
            dataReportTime = DateUtil.dateToSec(new Date(PhoneModeConfig.getDataReportTime()));
        } catch (Exception e) {
        }
    }

    /**
     * TextUtils.isEmpty treats null and the empty string alike, so both become UNKNOWN.
     */
    private String getIsUnknownInfo(String info) {
        return TextUtils.isEmpty(info) ? UNKNOWN : info;
    }
}
