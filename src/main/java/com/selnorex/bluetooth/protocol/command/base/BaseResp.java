package com.selnorex.bluetooth.protocol.command.base;

/**
 * What PackRecevieHelper makes of a packet: the step reached and, at the end, the whole frame.
 */
public class BaseResp {

    private final int step;
    private final byte[] resp;

    public BaseResp(int step, byte[] resp) {
        this.step = step;
        this.resp = resp;
    }

    public int getStep() {
        return step;
    }

    public byte[] getResp() {
        return resp;
    }
}
