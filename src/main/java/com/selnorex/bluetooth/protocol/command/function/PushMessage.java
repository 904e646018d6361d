/*
 * Packs a phone event into one content array: the type byte, the title's length byte, the title's
 * UTF-8 bytes, then the text's UTF-8 bytes. The total length goes before the content as two
 * little-endian bytes. title and text must be non-null.
 */
package com.selnorex.bluetooth.protocol.command.function;

import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

import java.nio.charset.StandardCharsets;

/**
 * Shows a phone event on the band: [type][title length][title][text], UTF-8 (the title cut to 255
 * bytes). The type is the event's switch number (SwitchSetting).
 */
public class PushMessage extends BaseCommand {

    public static final byte TYPE_INCOMING_CALL = 4;
    public static final byte TYPE_MISSED_CALL = 5;
    public static final byte TYPE_SMS = 6;
    public static final byte TYPE_SOCIAL = 7;
    public static final byte TYPE_MAIL = 8;
    public static final byte TYPE_CALENDAR = 9;

    public PushMessage(CommandResultCallback iResultCallback, byte type, String title, String text) {
        super(iResultCallback, CommandConstant.COMMANDCODE_PUSH_MESSAGE, CommandConstant.ACTION_SET);
        byte[] titleBytes = title.getBytes(StandardCharsets.UTF_8);
        byte[] textBytes = text.getBytes(StandardCharsets.UTF_8);
        // Caps the title at 255 bytes so its length fits the single length byte. A 300-byte title
        // keeps only its first 255 bytes, and the cut can fall inside a multi-byte character.
        int titleLen = Math.min(titleBytes.length, 255);
        // The text is not capped. For example, a 2-byte title and a 5-byte text give 2 + 2 + 5 = 9
        // content bytes, with content[1] = 2 and the text starting at index 4.
        byte[] content = new byte[2 + titleLen + textBytes.length];
        content[0] = type;
        content[1] = (byte) titleLen;
        System.arraycopy(titleBytes, 0, content, 2, titleLen);
        System.arraycopy(textBytes, 0, content, 2 + titleLen, textBytes.length);
        super.setContentLen(BaseUtil.intToByteArray(content.length, 2));
        super.setContent(content);
    }
}
