package com.selnorex.bluetooth.protocol.command.bind;

import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

/**
 * Mode 0x01 starts binding; mode 0x00 writes the user's id into the band, in uidBits bits. A read
 * (no mode) gets the id of the user the band is bound to, 0 for none.
 */
public class BindStart extends BaseCommand {

    private long uid;

    public BindStart(CommandResultCallback iResultCallback) {
        super(iResultCallback, CommandConstant.COMMANDCODE_BIND_START, CommandConstant.ACTION_CHECK);
        byte[] content70 = {0x00};
        super.setContentLen(BaseUtil.intToByteArray(content70.length, 2));
        super.setContent(content70);
    }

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

    @Override
    public int parse80BytesArray(int len, byte[] contents) {
        if (len < 4) {
            return -1;
        }
        uid = BaseUtil.bytesToLong(contents, 0, 3);
        return 0;
    }

    public long getUid() {
        return uid;
    }
}
