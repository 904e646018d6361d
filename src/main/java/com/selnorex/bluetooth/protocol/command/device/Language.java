/*
 * Sends a one-byte SET choosing the band's language.
 */
package com.selnorex.bluetooth.protocol.command.device;

import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

/**
 * Sets the band's language: 0x00 English, 0x01 Chinese.
 */
public class Language extends BaseCommand {

    public Language(CommandResultCallback iResultCallback, byte language) {
        super(iResultCallback, CommandConstant.COMMANDCODE_LANGUAGE, CommandConstant.ACTION_SET);
        // The byte is not checked against the listed values; whatever is passed is sent.
        byte[] content = {language};
        super.setContentLen(BaseUtil.intToByteArray(content.length, 2));
        super.setContent(content);
    }
}
