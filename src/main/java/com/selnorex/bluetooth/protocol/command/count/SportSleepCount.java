/*
 * Asks the device how many sport or sleep records it holds and stores the answer. The constructor
 * builds the request body from a one-byte query type followed by the timestamp bytes, with a
 * two-byte length. parse80BytesArray then reads the reply and keeps the count in countTotal. It
 * passes the count to GlobalVarManager through the sport or sleep setter, chosen by the reply's
 * own type byte.
 */
package com.selnorex.bluetooth.protocol.command.count;

import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;
import com.selnorex.bluetooth.utils.BluetoothLogger;
import com.selnorex.bluetooth.utils.HTagUtils;

/**
 * 作用: 查询的运动和睡眠的总条数.
 * 根据QueryType的值设置运动总条数, 睡眠总条数.
 */
public class SportSleepCount extends BaseCommand {

    /**
     * 运动数据
     */
    public static final byte SPORT_TYPE = 0;
    /**
     * 睡眠数据
     */
    public static final byte SLEEP_TYPE = 1;

    /**
     * 查询类型
     */
    private byte queryType;

    /**
     * 数据总数
     */
    private long countTotal = 0;

    /**
     * @param iResultCallback 命令结果回调接口
     * @param queryType       查询的数据类型
     * @param iDate           时间戳
     */
    public SportSleepCount(CommandResultCallback iResultCallback , byte queryType , long iDate) {
        super(iResultCallback, CommandConstant.COMMANDCODE_TOTAL_SPORT_SLEEP_COUNT, CommandConstant.ACTION_CHECK);

        // The body holds the query type at offset 0 and the timestamp bytes from offset 1. An
        // N-byte timestamp therefore gives an N+1 byte body, and N+1 is the value written into the
        // two-byte length field.
        byte[] timeContent = BaseUtil.longToByte(iDate);
        byte[] content70 = new byte[1 + timeContent.length];
        content70[0] = queryType;
        System.arraycopy(timeContent, 0, content70, 1, timeContent.length);

        byte[] contentLen = BaseUtil.intToByteArray(content70.length , 2);// 两个字节的长度
        super.setContentLen(contentLen);
        super.setContent(content70);

        this.queryType = queryType;
    }

    /**
     * 获取查询的数据类型
     *
     * @return the queryType
     */
    public byte getQueryType() {
        return queryType;
    }

    /**
     * 获取数据总数
     *
     * @return the countTotal
     */
    public long getCountTotal() {
        return countTotal;
    }

    @Override
    public int parse80BytesArray(int len, byte[] pValue) {
        HTagUtils.d("设备端的运动睡眠条数的数据为 -->  " + BaseUtil.byteArray2StringWithSpaces(pValue));
        int ret = -1;

        if (len >= 1) {
            int type = pValue[0];
            // The count spans offset 1 to the last byte of the array. A negative result leaves
            // countTotal at its previous value, which starts at 0.
            long countStamp = BaseUtil.bytesToLong(pValue, 1, pValue.length - 1);
            if (countStamp >= 0) {
                countTotal = countStamp;
            }

            // The type comes from the reply, not from queryType. A type other than 0 or 1 stores
            // nothing in GlobalVarManager but still returns 0, while an empty reply returns -1.
            if (type == SPORT_TYPE) {
                BluetoothLogger.d(TAG, "运动数据条数=" + countStamp);
                GlobalVarManager.getInstance().setSportCount(countTotal);
            } else if (type == SLEEP_TYPE) {
                BluetoothLogger.d(TAG, "睡眠数据条数=" + countStamp);
                GlobalVarManager.getInstance().setSleepCount(countTotal);
            }

            ret = 0;
        }

        return ret;
    }
}
