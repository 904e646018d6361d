/*
 * Pulls stored sleep records from the device, one 7-byte reply at a time, into the shared sleep
 * list held by GlobalDataManager. Each reply is decoded and added unless its index is already
 * stored. Index 1, outside a refetch, clears the list and starts the data timer. On the
 * end-of-data reply, parse81BytesArray checks the sorted indices for gaps. When there are 1 to 20
 * gaps it passes them to setMisIndexs, and buildMisCommand makes a findType 1 refetch for one of
 * them.
 */
package com.selnorex.bluetooth.protocol.command.data;

import com.selnorex.bluetooth.bean.SleepData;
import com.selnorex.bluetooth.manage.GlobalDataManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.BaseIndexCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;
import com.selnorex.bluetooth.utils.BluetoothDateUtil;
import com.selnorex.bluetooth.utils.BluetoothLogger;
import com.selnorex.bluetooth.utils.HTagUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * 获取设备全部睡眠数据
 *
 * <p>
 *     作用：用来从设备上获取保存的睡眠数据
 * </p>
 */
public class GetSleepData extends BaseIndexCommand {

    /**
     * 需要转换时间
     */
    private boolean isNeedChangeTime = true;

    /**
     * @param iResultCallback 命令结果回调接口
     * @param iIndex          下标,序号
     */
    public GetSleepData(CommandResultCallback iResultCallback,int findType, int iIndex) {
        // Index variant, which sends a timestamp of 0. An int argument picks this overload over
        // the long timestamp one, and buildMisCommand calls it that way.
        super(iResultCallback, CommandConstant.COMMANDCODE_GET_SLEEPDATA, findType, iIndex, 0);
        BluetoothLogger.i(TAG,"睡眠按照下标取,index=" + iIndex);
    }

    /**
     * @param iResultCallback 命令结果回调接口
     * @param iIndex          下标,序号
     */
    public GetSleepData(CommandResultCallback iResultCallback,int findType, int iIndex,long iDate) {
        super(iResultCallback, CommandConstant.COMMANDCODE_GET_SLEEPDATA, findType, iIndex, iDate);
        BluetoothLogger.i(TAG,"睡眠按照下标或者时间戳取,index=" + iIndex+",timeStamp="+iDate+",findType="+findType);
    }

    /**
     * @param iResultCallback 命令结果回调接口
     * @param iDate           时间戳
     */
    public GetSleepData(CommandResultCallback iResultCallback,int findType, long iDate) {
        // Timestamp variant, which sends an index of 0.
        super(iResultCallback, CommandConstant.COMMANDCODE_GET_SLEEPDATA, findType, 0, iDate);
        BluetoothLogger.i(TAG,"睡眠按照时间戳取,timeStamp="+iDate);
    }

    /**
     * 设置需要转换时间
     *
     * @param needChangeTime the needChangeTime to set
     */
    public void setNeedChangeTime(boolean needChangeTime) {
        isNeedChangeTime = needChangeTime;
    }

    @Override
    public int parse80BytesArray(int len, byte[] pValue) {
        super.parse80BytesArray(len,pValue);

        HTagUtils.d("设备端睡眠数据 -->  " + BaseUtil.byteArray2StringWithSpaces(pValue));

        int ret = -1;

        // Only 7-byte replies are decoded: bytes 0-1 are the index, 2-5 the device timestamp in
        // seconds and byte 6 the sleep type. Other lengths return -1.
        if (len==7) {
            // 数据下标
            int index = (int) BaseUtil.bytesToLong(pValue, 0, 1);

            // 设备时间戳
            long timeStamp = BaseUtil.bytesToLong(pValue, 2, 5);
            long localTimeStamp = timeStamp;
            // When conversion is off, the stored local timestamp equals the device timestamp.
            if (isNeedChangeTime) {
                // 设置为本地时间戳

                localTimeStamp = BluetoothDateUtil.getLocalTimeStamp(timeStamp);
            }

            int sleepType = pValue[6];
            // 按照索引取,指定掉包索引取数据
            if (findType==1&&findIndex>0){
                index = findIndex;
            }else if (index==1){
                // 第一条就清空数据
                GlobalDataManager.getInstance().getSleepDatas().clear();
                // 开始记录数据的时间
                startDataCounter();
            }
            BluetoothLogger.i(TAG,"查询返回 : 睡眠数据(索引号:" + index
                            + " 设备时间撮(" + timeStamp + "),本地时间="
                            + BluetoothDateUtil.dateToDefaultTimeZoneSec(BluetoothDateUtil.timeStampToDate(localTimeStamp * 1000l)) +
                            " 类型:" + sleepType + ")");
            HTagUtils.d("查询返回 : 睡眠数据(索引号:" + index
                        + " 设备时间撮(" + timeStamp + "),本地时间="
                        + BluetoothDateUtil.dateToDefaultTimeZoneSec(BluetoothDateUtil.timeStampToDate(localTimeStamp * 1000l)) +
                        " 类型:" + sleepType + ")");

            // Records whose index is already stored are skipped.
            if (!checkExit(index)) {
                SleepData sleepData = new SleepData();
                sleepData.sleep_id = index;
                sleepData.sleep_time_stamp = timeStamp;
                sleepData.sleep_local_time_stamp = localTimeStamp;
                sleepData.sleep_type = sleepType;
                GlobalDataManager.getInstance().getSleepDatas().add(sleepData);
            }

            // 3 asks for more replies and restarts the timer. 0 finishes the command, either after
            // one refetched index or after isEnd has been set. findType 0, and every other
            // findType without a positive findIndex, follow the same isEnd rule.
            ret = 3;
            // 按照索引取,指定掉包索引取数据
            if (findType==1&&findIndex>0){
                BluetoothLogger.i(TAG,"获取完索引号"+index+"的数据!!!");
                finishDataCounter();
                ret = 0;
            }else if (findType==0){
                if (isEnd) {
                    finishDataCounter();
                    ret = 0;
                }else {
                    BluetoothLogger.i(TAG, "还在接数据...");
                    startDataCounter();
                }
            }else {
                if (isEnd) {
                    finishDataCounter();
                    ret = 0;
                }else {
                    BluetoothLogger.i(TAG, "还在接数据...");
                    startDataCounter();
                }
            }
        }

        return ret;
    }

    /**
     * 判断索引号是否存在
     *
     * @param index 索引号
     * @return 是否已存在
     */
    private boolean checkExit(int index) {
        boolean flag = false;
        for (SleepData bean : GlobalDataManager.getInstance().getSleepDatas()) {
            if (null != bean && bean.sleep_id == index) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 功能：校验取数据是否需要结束
     *
     * @return 0:结束;5:需要补取丢包数据
     */
    private int checkEnd() {
        // 校验完整性
        ArrayList indexs = checkIndexNo(GlobalDataManager.getInstance().getSleepDatas());
        int ret;
        if (null!=indexs&&indexs.size()!=0){
            for (Object index : indexs) {
                BluetoothLogger.i(TAG,"丢包索引号="+index);
            }
            // One to twenty missing indices are saved with setMisIndexs and return 5; for example,
            // ids 1, 3, 4 miss only 2. More than twenty missing, or none, return 0.
            if (null != indexs && indexs.size() <= 20) {
                // 设置缺失信息
                setMisIndexs(indexs);
                ret = 5;
            } else {
                ret= 0;
            }
        }else {
            BluetoothLogger.i(TAG,"获取完所有睡眠数据!!!");
            ret= 0;
        }

        return ret;
    }

    @Override
    public GetSleepData buildMisCommand(int index) {
        // Refetch command for a single missing index, with findType 1 and the same callback.
        return new GetSleepData(this.getResultCallback(),1,index);
    }

    /**
     * 集合index排序
     */
    public class IndexComparator implements Comparator<SleepData> {
        @Override
        public int compare(SleepData o1, SleepData o2) {
            return o1.sleep_id - o2.sleep_id;
        }
    }

    /**
     * 排序后查找缺失的索引号
     */
    public ArrayList checkIndexNo(LinkedList<SleepData> sleepDatas) {
        ArrayList indexs = new ArrayList();
        // At least two records are needed, and gaps below the smallest stored id are not found.
        // The shared list is sorted in place; checkEnd passes that same list, so the walk sees
        // ascending ids.
        if (null!=sleepDatas&&sleepDatas.size()>1){
            // 读取索引号是否连续
            Collections.sort(GlobalDataManager.getInstance().getSleepDatas(), new IndexComparator());
            int index = sleepDatas.get(0).sleep_id;
            for (int i = 1; i <= sleepDatas.size() - 1; i++) {
                int sid = sleepDatas.get(i).sleep_id;
                // 差值
                int dis = sid - index;
                // Example: ids 7 then 10 add 8 and 9; equal ids give a difference of 0 and add
                // nothing.
                if (dis != 1) {
                    for (int m = 1; m <= dis - 1; m++) {
                        indexs.add(index + m);
                    }
                }
                index = sleepDatas.get(i).sleep_id;
            }
        }
        return indexs;
    }

    @Override
    public int parse81BytesArray(byte status) {
        // The status byte is ignored. Only isEnd is set here, without a call to finishDataCounter,
        // and checkEnd then decides between 0 and 5.
        isEnd = true;
        return checkEnd();
    }

}
