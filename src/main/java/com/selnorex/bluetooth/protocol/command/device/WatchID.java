/*
 * Asks for the band id with one zero placeholder byte. parse80BytesArray decodes the first len
 * bytes as US-ASCII into GlobalVarManager and returns 0, or -1 when len is below 1.
 */
package com.selnorex.bluetooth.protocol.command.device;

import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

import java.nio.charset.StandardCharsets;

/**
 * Reads the band's own id, ASCII text.
 */
public class WatchID extends BaseCommand {

    public WatchID(CommandResultCallback iResultCallback) {
        super(iResultCallback, CommandConstant.COMMANDCODE_WATCH_ID, CommandConstant.ACTION_CHECK);
        byte[] content70 = {0x00};
        super.setContentLen(BaseUtil.intToByteArray(content70.length, 2));
        super.setContent(content70);
    }

    @Override
    public int parse80BytesArray(int len, byte[] contents) {
        if (len < 1) {
            return -1;
        }
        // Only the first len bytes are decoded, so any bytes past len in contents are ignored; len
        // must not exceed contents.length.
        GlobalVarManager.getInstance().setWatchID(new String(contents, 0, len, StandardCharsets.US_ASCII));
        return 0;
    }
}
