/*
 * Requests the device's summary totals and copies them into GlobalVarManager. The request body is
 * a single zero byte with a two-byte length of 1. The reply is read as consecutive four-byte
 * words, and each word's position chooses which setter receives it.
 */
package com.selnorex.bluetooth.protocol.command.data;

import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;
import com.selnorex.bluetooth.utils.BluetoothLogger;
import com.selnorex.bluetooth.utils.HTagUtils;

/**
 * 设备汇总数据
 *
 */
public class DeviceDisplaySportSleep extends BaseCommand {

    public DeviceDisplaySportSleep(CommandResultCallback iResultCallback) {
        super(iResultCallback, CommandConstant.COMMANDCODE_DEVICE_DISPLAY_SPORT_SLEEP, CommandConstant.ACTION_CHECK);

        byte[] content70 = new byte[]{0x00};
        byte[] contentLen = BaseUtil.intToByteArray(content70.length , 2);// 两个字节的长度
        super.setContentLen(contentLen);
        super.setContent(content70);
    }

    @Override
    public int parse80BytesArray(int len, byte[] pValue) {
        HTagUtils.d("设备端汇总数据 --> " + BaseUtil.byteArray2StringWithSpaces(pValue));
        int ret = -1;

        // A reply must be a positive multiple of 4 bytes, or -1 is returned. Trailing words may be
        // absent: a 12-byte reply sets only steps, calories and distance, and a 28-byte reply sets
        // all seven fields. Any word past position 6 is ignored.
        if (len > 0 && (len % 4) == 0) {
            int number = len / 4;

            for (int i = 0; i < number; i++) {
                // Word i occupies offsets 4i to 4i+3, so for i = 2 that is offsets 8 to 11. The
                // long result is cast to int.
                int value = (int)BaseUtil.bytesToLong(pValue, i * 4, (i * 4) + 3);
                switch (i) {
                    case 0:
                        BluetoothLogger.i(TAG, "步数=" + value);
                        HTagUtils.d("步数 --> " + value);
                        GlobalVarManager.getInstance().setDeviceDisplayStep(value);
                        break;
                    case 1:
                        BluetoothLogger.i(TAG, "卡路里=" + value);
                        HTagUtils.d("卡路里 --> " + value);
                        GlobalVarManager.getInstance().setDeviceDisplayCalorie(value);
                        break;
                    case 2:
                        BluetoothLogger.i(TAG, "距离=" + value);
                        HTagUtils.d("距离 --> " + value);
                        GlobalVarManager.getInstance().setDeviceDisplayDistance(value);
                        break;
                    case 3:
                        BluetoothLogger.i(TAG, "睡眠时间=" + value);
                        HTagUtils.d("睡眠时间 --> " + value);
                        GlobalVarManager.getInstance().setDeviceDisplaySleep(value);
                        break;
                    case 4:
                        BluetoothLogger.i(TAG, "运动时间=" + value);
                        HTagUtils.d("运动时间 --> " + value);
                        GlobalVarManager.getInstance().setDeviceDisplaySport(value);
                        break;
                    case 5:
                        BluetoothLogger.i(TAG, "心率值(次/分钟)=" + value);
                        HTagUtils.d("心率值（次/分钟） --> " + value);
                        GlobalVarManager.getInstance().setDeviceDisplayHeartRate(value);
                        break;
                    case 6:
                        // Position 6 is split in two: its first two bytes give mood and its last
                        // two give tiredness. In a 28-byte reply, mood comes from offsets 24 to 25
                        // and tiredness from offsets 26 to 27.
                        int mood = (int)BaseUtil.bytesToLong(pValue, i * 4, (i * 4) + 1);
                        int tired = (int)BaseUtil.bytesToLong(pValue, (i * 4) + 2, (i * 4) + 3);
                        GlobalVarManager.getInstance().setDeviceDisplayMood(mood);
                        GlobalVarManager.getInstance().setDeviceDisplayTired(tired);
                        BluetoothLogger.i(TAG, "情绪和疲劳度(高2字节为疲劳度, 低2字节),mood=" + mood + ",tired=" + tired);
                        break;
                }
            }

            // Success returns 0 even when fewer than seven words arrive, as long as the length
            // check passed.
            ret = 0;
        }
        return ret;
    }
}
