/*
 * Packs sex, age and height into one byte each at offsets 0-2, and weight into two little-endian
 * bytes at offsets 3-4, in an array of the caller's length.
 */
package com.selnorex.bluetooth.protocol.command.user;

import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

/**
 * Tells the band about its wearer: sex, age, height (cm), weight (kg x 10, 2 bytes).
 */
public class UserInfo extends BaseCommand {

    /**
     * len must be at least 5. The casts keep only the low 8 bits, so a height of 175 is stored as
     * 0xAF; a weight of 700 is stored as BC 02.
     */
    public UserInfo(CommandResultCallback iResultCallback, int len, int sex, int age, int height, int weight) {
        super(iResultCallback, CommandConstant.COMMANDCODE_USER_INFO, CommandConstant.ACTION_SET);
        byte[] content = new byte[len];
        content[0] = (byte) sex;
        content[1] = (byte) age;
        content[2] = (byte) height;
        System.arraycopy(BaseUtil.intToByteArray(weight, 2), 0, content, 3, 2);
        super.setContentLen(BaseUtil.intToByteArray(len, 2));
        super.setContent(content);
    }
}
