/*
 * Queries the battery with a one-byte request and stores the answer in GlobalVarManager rather
 * than on the command.
 */
package com.selnorex.bluetooth.protocol.command.device;

import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

/**
 * Reads the battery: one byte, 0-100 (%), 255 while charging.
 */
public class BatteryPower extends BaseCommand {

    public BatteryPower(CommandResultCallback iResultCallback) {
        super(iResultCallback, CommandConstant.COMMANDCODE_BATTERY_POWER, CommandConstant.ACTION_CHECK);
        byte[] content70 = {0x00};
        super.setContentLen(BaseUtil.intToByteArray(content70.length, 2));
        super.setContent(content70);
    }

    @Override
    public int parse80BytesArray(int len, byte[] contents) {
        if (len < 1) {
            return -1;
        }
        // & 0xff widens the signed byte, so the charging value 255 is stored as 255, not -1. An
        // empty reply returns -1 above and leaves the stored value as it was.
        GlobalVarManager.getInstance().setBatteryPower(contents[0] & 0xff);
        return 0;
    }
}
