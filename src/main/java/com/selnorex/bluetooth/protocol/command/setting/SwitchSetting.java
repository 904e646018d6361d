/*
 * A read sends one zero placeholder byte. A set sends mode, first and second bytes in an array of
 * the caller's length. parse80BytesArray keeps the first three parsed bytes for getStateContent.
 * It publishes the first two bytes as the switch state, and bit 2 of that state as the sport/sleep
 * mode, to GlobalVarManager.
 */
package com.selnorex.bluetooth.protocol.command.setting;

import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

import java.util.Arrays;

/**
 * Reads the band's switches (3 bytes, switch n = bit n, see GlobalVarManager) or sets them:
 * [0x01][switch][on/off] one switch, [0x00][byte 0][byte 1] switches 0-15.
 */
public class SwitchSetting extends BaseCommand {

    /**
     * Null until parse80BytesArray succeeds; after that it always holds exactly three bytes.
     */
    private byte[] stateContent;

    public SwitchSetting(CommandResultCallback iResultCallback) {
        super(iResultCallback, CommandConstant.COMMANDCODE_SWITCH_SETTING, CommandConstant.ACTION_CHECK);
        byte[] content70 = {0x00};
        super.setContentLen(BaseUtil.intToByteArray(content70.length, 2));
        super.setContent(content70);
    }

    public SwitchSetting(CommandResultCallback iResultCallback, int len, byte mode, byte first, byte second) {
        super(iResultCallback, CommandConstant.COMMANDCODE_SWITCH_SETTING, CommandConstant.ACTION_SET);
        // len must be at least 3 or the writes below go out of bounds. Any bytes past index 2 stay
        // zero.
        byte[] content = new byte[len];
        content[0] = mode;
        content[1] = first;
        content[2] = second;
        super.setContentLen(BaseUtil.intToByteArray(len, 2));
        super.setContent(content);
    }

    public byte[] getStateContent() {
        return stateContent;
    }

    @Override
    public int parse80BytesArray(int len, byte[] contents) {
        if (len < 2) {
            return -1;
        }
        // Arrays.copyOf pads with zeros, so a two-byte content gives a third byte of 0.
        stateContent = Arrays.copyOf(contents, 3);
        // Only bytes 0 and 1 form the state, little-endian. For example, 05 01 gives 0x0105 = 261,
        // so no switch held in the third byte enters the state.
        int state = (int) BaseUtil.bytesToLong(contents, 0, 1);
        GlobalVarManager.getInstance().setSwitchState(state);
        // Takes bit 2 of the state: 261 is binary 1 0000 0101, which gives 1.
        GlobalVarManager.getInstance().setSportSleepMode(state >> 2 & 1);
        return 0;
    }
}
