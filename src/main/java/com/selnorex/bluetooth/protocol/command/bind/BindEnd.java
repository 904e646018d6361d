package com.selnorex.bluetooth.protocol.command.bind;

import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

/**
 * Ends binding; mode 0x01 keeps the band bound to the user written by BindStart.
 */
public class BindEnd extends BaseCommand {

    public BindEnd(CommandResultCallback iResultCallback, byte mode) {
        super(iResultCallback, CommandConstant.COMMANDCODE_BIND_END, CommandConstant.ACTION_SET);
        byte[] content = {mode};
        super.setContentLen(BaseUtil.intToByteArray(content.length, 2));
        super.setContent(content);
    }
}
