/*
 * Sends the caller's option bytes unchanged as a SET.
 */
package com.selnorex.bluetooth.protocol.command.device;

import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

/**
 * Sets the band's screen options, one byte each.
 */
public class DeviceUserHabit extends BaseCommand {

    public DeviceUserHabit(CommandResultCallback iResultCallback, byte[] option) {
        super(iResultCallback, CommandConstant.COMMANDCODE_USER_HABIT, CommandConstant.ACTION_SET);
        // The array is sent as is and its length sets the header, so the order and size of the
        // options are up to the caller.
        super.setContentLen(BaseUtil.intToByteArray(option.length, 2));
        super.setContent(option);
    }
}
