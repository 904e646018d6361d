package com.selnorex.bluetooth.protocol.command.bind;

import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

/**
 * Mode 0x01 starts binding; mode 0x00 writes the user's id into the band, in uidBits bits.
 */
public class BindStart extends BaseCommand {

    public BindStart(CommandResultCallback iResultCallback, byte mode, long uid) {
        this(iResultCallback, mode, uid, 0x20);
    }

    public BindStart(CommandResultCallback iResultCallback, byte mode, long uid, int uidBits) {
        super(iResultCallback, CommandConstant.COMMANDCODE_BIND_START, CommandConstant.ACTION_SET);
        byte[] content = new byte[1 + uidBits / 8];
        content[0] = mode;
        System.arraycopy(BaseUtil.intToByteArray((int) uid, uidBits / 8), 0, content, 1, uidBits / 8);
        super.setContentLen(BaseUtil.intToByteArray(content.length, 2));
        super.setContent(content);
    }
}
