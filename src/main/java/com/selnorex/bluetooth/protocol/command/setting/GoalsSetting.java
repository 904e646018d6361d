/*
 * Either reads all five goals or sets one. A read sends one zero placeholder byte; a set sends six
 * bytes: type, the value as four little-endian bytes, and the on byte. parse80BytesArray unpacks a
 * read into five 4-byte little-endian values and hands them to GlobalVarManager in a single call.
 */
package com.selnorex.bluetooth.protocol.command.setting;

import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

/**
 * Reads the five goals or sets one: [type][value, 4 bytes][on]. Types: 0 steps (in hundreds),
 * 1 calories, 2 distance, 3 sleep (h), 4 active minutes; a read gives them in that order.
 */
public class GoalsSetting extends BaseCommand {

    public GoalsSetting(CommandResultCallback iResultCallback) {
        super(iResultCallback, CommandConstant.COMMANDCODE_GOALS_SETTING, CommandConstant.ACTION_CHECK);
        byte[] content70 = {0x00};
        super.setContentLen(BaseUtil.intToByteArray(content70.length, 2));
        super.setContent(content70);
    }

    public GoalsSetting(CommandResultCallback iResultCallback, byte type, int value, byte on) {
        super(iResultCallback, CommandConstant.COMMANDCODE_GOALS_SETTING, CommandConstant.ACTION_SET);
        byte[] content = new byte[6];
        content[0] = type;
        // The value is written at offsets 1-4 as given, with no scaling, so 8000 becomes 40 1F 00
        // 00. A steps goal therefore has to be passed already in hundreds.
        System.arraycopy(BaseUtil.intToByteArray(value, 4), 0, content, 1, 4);
        content[5] = on;
        super.setContentLen(BaseUtil.intToByteArray(content.length, 2));
        super.setContent(content);
    }

    @Override
    public int parse80BytesArray(int len, byte[] contents) {
        // Fewer than 20 bytes cannot hold five 4-byte values, so it returns -1 and stores nothing.
        if (len < 20) {
            return -1;
        }
        // Steps come back in hundreds and are multiplied by 100: bytes 50 00 00 00 read as 80 and
        // are stored as 8000. The other four values are stored as read.
        GlobalVarManager.getInstance().setGoalsValues((int) BaseUtil.bytesToLong(contents, 0, 3) * 100,
                (int) BaseUtil.bytesToLong(contents, 4, 7), (int) BaseUtil.bytesToLong(contents, 8, 11),
                (int) BaseUtil.bytesToLong(contents, 12, 15), (int) BaseUtil.bytesToLong(contents, 16, 19));
        return 0;
    }
}
