/*
 * Base of every command. A subclass passes its code and action and sets content and length, and
 * the sender calls buildCommand to get the bytes. Subclasses override whichever parse hook fits
 * their reply and return 0 for success. The defaults fail a 0x80 reply and pass a 0x81 only on
 * status 0. onSuccess and onFail then tell the callback, if one was given.
 */
package com.selnorex.bluetooth.protocol.command.base;

/**
 * One command to the band: builds its frame (see CommandConstant), parses the reply and tells the
 * caller's callback.
 */
public abstract class BaseCommand {

    protected String TAG = getClass().getSimpleName();

    private final CommandResultCallback resultCallback;
    private final byte commandCode;
    private final byte action;
    /**
     * The default length {0, 0} with empty content gives a bare 5-byte header; subclasses replace
     * both.
     */
    private byte[] contentLen = {0, 0};
    private byte[] content = new byte[0];
    private byte[] respContent;
    /**
     * Set by BaseIndexCommand.onDataMis on re-fetch queries; the End flag marks the last of them.
     */
    boolean misDataCommand;
    boolean misDataCommandEnd;

    public interface CommandResultCallback {
        void onSuccess(BaseCommand command);

        void onFail(BaseCommand command);
    }

    public BaseCommand(CommandResultCallback resultCallback, byte commandCode, byte action) {
        this.resultCallback = resultCallback;
        this.commandCode = commandCode;
        this.action = action;
    }

    protected void setContentLen(byte[] contentLen) {
        this.contentLen = contentLen;
    }

    protected void setContent(byte[] content) {
        this.content = content;
    }

    public byte[] buildCommand() {
        // The length bytes are copied as set, not derived from content, so a subclass must keep
        // the two in step. Example: BatteryPower's one-byte content yields a 6-byte frame starting
        // 0xAB 0x05 0x70.
        byte[] frame = new byte[5 + content.length];
        frame[0] = CommandConstant.FRAME_HEAD;
        frame[1] = commandCode;
        frame[2] = action;
        frame[3] = contentLen[0];
        frame[4] = contentLen[1];
        System.arraycopy(content, 0, frame, 5, content.length);
        return frame;
    }

    /**
     * Returns the class name, so every instance of one command class shares the same sign.
     */
    public String getCommandSign() {
        return getClass().getName();
    }

    public byte getAction() {
        return action;
    }

    /**
     * A command that reads the whole reply frame itself returns its result here; -3 leaves it to
     * parse80BytesArray / parse81BytesArray.
     */
    public int praseResponseContent(byte[] frame) {
        return -3;
    }

    public int parse80BytesArray(int len, byte[] content) {
        return -1;
    }

    public int parse81BytesArray(byte status) {
        return status == 0 ? 0 : -1;
    }

    public void setRespContent(byte[] respContent) {
        this.respContent = respContent;
    }

    public CommandResultCallback getResultCallback() {
        return resultCallback;
    }

    /**
     * Non-null for commands that can fetch records missing from a stream again (BaseIndexCommand).
     */
    public CommandResultCallback getDataMisResultCallback() {
        return null;
    }

    public boolean isMisDataCommand() {
        return misDataCommand;
    }

    public boolean isMisDataCommandEnd() {
        return misDataCommandEnd;
    }

    /**
     * With a null callback, nothing is notified.
     */
    public void onSuccess() {
        if (resultCallback != null) {
            resultCallback.onSuccess(this);
        }
    }

    public void onFail() {
        if (resultCallback != null) {
            resultCallback.onFail(this);
        }
    }

    public void onDataMis() {
    }
}
