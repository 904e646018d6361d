/*
 * Pulls stored heart-rate or mood/tiredness records from the device, one 11-byte reply at a time,
 * into the shared heart list held by GlobalDataManager. Each reply is decoded and added unless its
 * index is already present. Index 1, outside a refetch, clears the list and starts the data timer.
 * On the end-of-data reply, parse81BytesArray sorts the list and looks for gaps between indices.
 * When there are 1 to 20 gaps it passes them to setMisIndexs, and buildMisCommand makes a findType
 * 1 refetch for one missing index.
 */
package com.selnorex.bluetooth.protocol.command.data;

import com.selnorex.bluetooth.bean.HeartData;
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
 * 获取设备全部心率数据|心情和疲劳度数据
 *
 * <p>
 *     作用：用来从设备上获取保存的心率和心情|疲劳度数据
 * </p>
 */
public class GetHeartData extends BaseIndexCommand {

    private static final String TAG = GetHeartData.class.getSimpleName();

    /**
     * 心率数据
     */
    public static final byte TYPE_HEART_RATE = 0;
    /**
     * 心情疲劳度
     */
    public static final byte TYPE_MOOD_TIRED = 1;

    /**
     * 需要转换时间
     */
    private boolean isNeedChangeTime = true;

    /**
     * Used for the log label and for buildMisCommand; decoding uses the type byte inside each
     * reply instead.
     */
    private byte queryType;

    /**
     * @param iResultCallback 命令结果回调接口
     * @param queryType       请求类型 TYPE_HEART_RATE,TYPE_MOOD_TIRED
     * @param iIndex          索引值,序号
     */
    public GetHeartData(CommandResultCallback iResultCallback , int findType, byte queryType, int iIndex) {
        // Index variant, which sends a timestamp of 0. Because this overload takes an int, a call
        // with an int index resolves here rather than to the long timestamp constructor.
        super(iResultCallback, CommandConstant.COMMANDCODE_GET_HEART_DATA, findType, queryType, iIndex, 0);
        BluetoothLogger.i(TAG,"心率按照下标取,index=" + iIndex);
        this.queryType = queryType;
    }

    /**
     * @param iResultCallback 命令结果回调接口
     * @param queryType       请求类型 TYPE_HEART_RATE,TYPE_MOOD_TIRED
     * @param iIndex          索引值,序号
     */
    public GetHeartData(CommandResultCallback iResultCallback , int findType, byte queryType, int iIndex,long iDate) {
        super(iResultCallback, CommandConstant.COMMANDCODE_GET_HEART_DATA, findType, queryType, iIndex, iDate);
        BluetoothLogger.i(TAG,"心率按照下标或者时间戳取,index=" + iIndex+",timeStamp="+iDate+",findType="+findType);
        this.queryType = queryType;
    }

    /**
     * @param iResultCallback 命令结果回调接口
     * @param queryType       请求类型 TYPE_HEART_RATE,TYPE_MOOD_TIRED
     * @param iDate           时间戳
     */
    public GetHeartData(CommandResultCallback iResultCallback , int findType, byte queryType, long iDate) {
        // Timestamp variant, which sends an index of 0; a long argument selects this overload.
        super(iResultCallback, CommandConstant.COMMANDCODE_GET_HEART_DATA, findType, queryType, 0, iDate);
        BluetoothLogger.i(TAG,"心率按照时间戳取,timeStamp="+iDate);
        this.queryType = queryType;
    }

    /**
     * 设置需要转换时间
     *
     * @param needChangeTime the needChangeTime to set
     */
    public void setNeedChangeTime(boolean needChangeTime) {
        isNeedChangeTime = needChangeTime;
    }

    public byte getQueryType() {
        return queryType;
    }

    @Override
    public int parse80BytesArray(int len, byte[] pValue) {
        super.parse80BytesArray(len,pValue);

        HTagUtils.d("设备端心率数据 -->  " + BaseUtil.byteArray2StringWithSpaces(pValue));

        int ret = -1;

        // Only 11-byte replies are decoded: byte 0 is the type, bytes 1-2 the index, 3-6 the
        // device timestamp in seconds and 7-10 the value. Any other length returns -1, after the
        // base class has already seen the reply.
        if (len==11) {
            // 0:心率或1:心情疲劳度
            String typeString = "心率";
            if (queryType == TYPE_MOOD_TIRED) {
                typeString = "心情疲劳度";
            }

            int type = pValue[0];
            // 数据下标
            int index = (int) BaseUtil.bytesToLong(pValue, 1, 2);

            // 设备时间戳
            long timeStamp = BaseUtil.bytesToLong(pValue, 3, 6);
            long localTimeStamp = timeStamp;
            // With conversion off, the stored local timestamp equals the device timestamp.
            if (isNeedChangeTime) {
                // 设置为本地时间戳
                localTimeStamp = BluetoothDateUtil.getLocalTimeStamp(timeStamp);
            }
            // 心率值|心情疲劳度值
            byte[] valueBytes = new byte[4];
            System.arraycopy(pValue, 7, valueBytes, 0, valueBytes.length);
            int heartRateValue = 0;
            int moodValue = 0;
            int tiredValue = 0;
            // If the type byte is neither 0 nor 1, all three values stay 0, but the record is
            // still stored.
            if (type == TYPE_HEART_RATE) {// 心率
                heartRateValue = BaseUtil.byteArrayToInt(valueBytes,0,false);
            } else if (type == TYPE_MOOD_TIRED) {// 心情疲劳度
                // 2字节心情
                byte[] value = new byte[2];
                value[0] = valueBytes[0];
                value[1] = valueBytes[1];
                moodValue = BaseUtil.byteArrayToInt(value);
                // 2字节疲劳度
                value = new byte[2];
                value[0] = valueBytes[2];
                value[1] = valueBytes[3];
                tiredValue = BaseUtil.byteArrayToInt(value);
            }

            // 按照索引取,指定掉包索引取数据
            if (findType==1&&findIndex>0){
                index = findIndex;
            }else if (index==1){
                // 第一条就清空数据
                GlobalDataManager.getInstance().getHeartDatas().clear();
                // 开始记录数据的时间
                startDataCounter();
            }
            BluetoothLogger.d(TAG,"查询返回 : " + typeString + "数据(索引号:" + index
                    + " 设备时间撮(" + timeStamp + "),本地时间=" + BluetoothDateUtil.dateToDefaultTimeZoneSec(BluetoothDateUtil.timeStampToDate(localTimeStamp * 1000l))
                    + " 类型:" + type + " heartRateValue:" + heartRateValue + " tiredValue:" + tiredValue
                    + " moodValue:" + moodValue + ")");
            // Duplicate indices are ignored, so a refetched record that has already arrived adds
            // nothing.
            if (!checkExit(index)) {
                HeartData heartData = new HeartData();
                heartData.type = type;
                heartData.id = index;
                heartData.time_stamp = timeStamp;
                heartData.local_time_stamp = localTimeStamp;
                heartData.heartRate_value = heartRateValue;
                heartData.mood_value = moodValue;
                heartData.tired_value = tiredValue;
                GlobalDataManager.getInstance().getHeartDatas().add(heartData);
            }

            // 3 is returned, and the timer restarted, while more replies are expected. 0 ends the
            // command, either once a single refetched index has arrived or once parse81BytesArray
            // has set isEnd. Every findType other than a findType 1 call with a positive findIndex
            // follows the isEnd rule.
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
        for (HeartData bean : GlobalDataManager.getInstance().getHeartDatas()) {
            if (null != bean && bean.id == index) {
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
        ArrayList indexs = checkIndexNo(GlobalDataManager.getInstance().getHeartDatas());
        int ret;
        // Example: ids 1, 2, 5 miss 3 and 4, so those are stored through setMisIndexs and 5 is
        // returned. More than 20 gaps returns 0 and nothing is refetched; no gaps also returns 0.
        if (null!=indexs&&indexs.size()!=0){
            for (Object index : indexs) {
                BluetoothLogger.i(TAG,"丢包索引号="+index);
            }
            if (null != indexs && indexs.size() <= 20) {
                // 设置缺失信息
                setMisIndexs(indexs);
                ret = 5;
            } else {
                ret = 0;
            }
        }else {
            BluetoothLogger.i(TAG,"获取完所有心率数据!!!");
            ret = 0;
        }

        return ret;
    }

    @Override
    public GetHeartData buildMisCommand(int index) {
        // Builds a refetch for one missing index with findType 1, the same callback and query
        // type, and timestamp 0.
        return new GetHeartData(this.getResultCallback(),1,getQueryType(),index);
    }

    /**
     * 集合index排序
     */
    public class IndexComparator implements Comparator<HeartData> {
        @Override
        public int compare(HeartData o1, HeartData o2) {
            return o1.id - o2.id;
        }
    }

    /**
     * 排序后查找缺失的索引号
     */
    public ArrayList checkIndexNo(LinkedList<HeartData> heartDatas) {
        ArrayList indexs = new ArrayList();
        // Fewer than two records yield no gaps. Only gaps between the smallest and largest stored
        // ids are found, so ids 3 and 4 report nothing below 3. The shared list is sorted in
        // place; checkEnd passes that same list, so the walk sees ascending ids.
        if (null!=heartDatas&&heartDatas.size()>1){
            // 读取索引号是否连续
            Collections.sort(GlobalDataManager.getInstance().getHeartDatas(), new IndexComparator());
            int index = heartDatas.get(0).id;
            for (int i = 1; i <= heartDatas.size() - 1; i++) {
                int sid = heartDatas.get(i).id;
                // 差值
                int dis = sid - index;
                // Example: ids 2 then 6 give dis 4 and add 3, 4 and 5; a repeated id gives dis 0
                // and adds nothing.
                if (dis != 1) {
                    for (int m = 1; m <= dis - 1; m++) {
                        indexs.add(index + m);
                    }
                }
                index = heartDatas.get(i).id;
            }
        }
        return indexs;
    }

    @Override
    public int parse81BytesArray(byte status) {
        // The status byte is not read. Any end reply marks the stream finished, stops the timer
        // and returns the checkEnd result.
        isEnd = true;
        finishDataCounter();
        return checkEnd();
    }

}
