/*
 * Holds a request bean for a feedback entry tagged PHONE_OTA, and a Builder that flattens the
 * details of a firmware update attempt into one line of text. Callers fill the bean through its
 * setters. The Builder's fields are separate from the bean's, and build returns a String rather
 * than a PhoneOTA, so linking the two is left to the caller.
 */
package cn.selnorex.netlib.bean.phoneMode;

import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.util.DateUtil;

import java.util.Date;

public class PhoneOTA extends BasePostBean {

    private int userInfoId;
    /**
     * The defaults are customerId 1, feedCode PHONE_OTA and answerType 0; each is kept unless its
     * setter changes it.
     */
    private int customerId = 1;
    private String opiNion ;
    private String feedCode = "PHONE_OTA";
    private int answerType = 0;
    private String logName;
    private String email;

    public int getUserInfoId() {
        return userInfoId;
    }

    public void setUserInfoId(int userInfoId) {
        this.userInfoId = userInfoId;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getOpiNion() {
        return opiNion;
    }

    public void setOpiNion(String opiNion) {
        this.opiNion = opiNion;
    }

    public String getFeedCode() {
        return feedCode;
    }

    public void setFeedCode(String feedCode) {
        this.feedCode = feedCode;
    }

    public int getAnswerType() {
        return answerType;
    }

    public void setAnswerType(int answerType) {
        this.answerType = answerType;
    }

    public String getLogName() {
        return logName;
    }

    public void setLogName(String logName) {
        this.logName = logName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Produces debug text listing every field. String fields are quoted and show null when unset.
     */
    @Override
    public String toString() {
        return "PhoneOTA{" +
                "userInfoId=" + userInfoId +
                ", customerId=" + customerId +
                ", opiNion='" + opiNion + '\'' +
                ", feedCode='" + feedCode + '\'' +
                ", answerType=" + answerType +
                ", logName='" + logName + '\'' +
                ", email='" + email + '\'' +
                '}';
    }

    /**
     * Collects update-attempt details. Each setter returns this so calls can be chained, and build
     * only reads the fields, so it can be called more than once.
     */
    public static class Builder {

        private String fileUrl;  //下载的文件名
        private boolean downloadedFile; //是否有下载文件
        private boolean startDfu; //true dfu升级 false 文件更新
        private int scanDeviceTimes; //扫描手环的次数
        private boolean foundDevice;  //是否发现手环
        private int progress;  //升级的进度
        private String errorMsg;  //升级错误描述
        private boolean isSuccess; //是否升级成功
        private String reportTime; //上传的时间


        public Builder setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
            return this;
        }

        public Builder setDownloadedFile(boolean downloadedFile) {
            this.downloadedFile = downloadedFile;
            return this;
        }

        public Builder setStartDfu(boolean startDfu) {
            this.startDfu = startDfu;
            return this;
        }

        /**
         * The matching getter lets a caller count attempts, for example
         * setScanDeviceTimes(getScanDeviceTimes() + 1) after each scan.
         */
        public Builder setScanDeviceTimes(int times) {
            this.scanDeviceTimes = times;
            return this;
        }

        public int getScanDeviceTimes() {
            return this.scanDeviceTimes;
        }

        public Builder setFoundDevice(boolean foundDevice) {
            this.foundDevice = foundDevice;
            return this;
        }

        public Builder setProgress(int progress) {
            this.progress = progress;
            return this;
        }

        public Builder setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
            return this;
        }

        /**
         * Marking success clears any error text set earlier, so a successful report prints
         * errorMsg=null, while false keeps the message. Order matters: calling setErrorMsg after
         * setSuccess(true) puts text back.
         */
        public Builder setSuccess(boolean success) {
            isSuccess = success;
            if(isSuccess) {
                errorMsg = null;
            }
            return this;
        }

        public Builder setReportTime(String reportTime) {
            this.reportTime = reportTime;
            return this;
        }

        /**
         * Writes every field as key=value pairs in a fixed order, each pair ending with ';'. Unset
         * objects print as null, except reportTime, which falls back to the current time formatted
         * by DateUtil.dateToSec. Example: a builder given only setProgress(40) and
         * setSuccess(true) yields
         * fileUrl=null;downloadedFile=false;startDfu=false;scanDeviceTimes=0;foundDevice=false;progress=40;errorMsg=null;isSuccess=true;reportTime=
         * followed by the current time and ';'.
         */
        public String build() {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("fileUrl=").append(fileUrl).append(";");
            stringBuffer.append("downloadedFile=").append(downloadedFile).append(";");
            stringBuffer.append("startDfu=").append(startDfu).append(";");
            stringBuffer.append("scanDeviceTimes=").append(scanDeviceTimes).append(";");
            stringBuffer.append("foundDevice=").append(foundDevice).append(";");
            stringBuffer.append("progress=").append(progress).append(";");
            stringBuffer.append("errorMsg=").append(errorMsg).append(";");
            stringBuffer.append("isSuccess=").append(isSuccess).append(";");
            stringBuffer.append("reportTime=").append(reportTime != null ? reportTime : DateUtil.dateToSec(new Date())).append(";");
            return stringBuffer.toString();
        }
    }
}
