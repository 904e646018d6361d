/*
 * Builds the band's unit command in two forms: a read that sends one zero placeholder byte, and a
 * set that sends the given unit byte. Both go through the private constructor, which frames a
 * one-byte content with a two-byte length. parse80BytesArray stores the first parsed byte in
 * GlobalVarManager.
 */
package com.selnorex.bluetooth.protocol.command.device;

import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

/**
 * Reads or sets the band's unit: 0 metric, 1 imperial.
 */
public class Unit extends BaseCommand {

    public Unit(CommandResultCallback iResultCallback) {
        this(iResultCallback, CommandConstant.ACTION_CHECK, (byte) 0x00);
    }

    public Unit(CommandResultCallback iResultCallback, byte unit) {
        this(iResultCallback, CommandConstant.ACTION_SET, unit);
    }

    private Unit(CommandResultCallback iResultCallback, byte action, byte unit) {
        super(iResultCallback, CommandConstant.COMMANDCODE_UNIT, action);
        byte[] content = {unit};
        super.setContentLen(BaseUtil.intToByteArray(content.length, 2));
        super.setContent(content);
    }

    @Override
    public int parse80BytesArray(int len, byte[] contents) {
        // With no content byte it returns -1, and the unit stored in GlobalVarManager stays as it
        // was.
        if (len < 1) {
            return -1;
        }
        GlobalVarManager.getInstance().setUnit(contents[0]);
        return 0;
    }
}
