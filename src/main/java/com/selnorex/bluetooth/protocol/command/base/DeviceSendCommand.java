package com.selnorex.bluetooth.protocol.command.base;

/**
 * A packet the band sent on its own: a CommandConstant.FUNCTION_* and its value.
 */
public class DeviceSendCommand {

    private final byte function;
    private final byte value;

    public DeviceSendCommand(byte function, byte value) {
        this.function = function;
        this.value = value;
    }

    public byte getFunction() {
        return function;
    }

    public byte getValue() {
        return value;
    }
}
