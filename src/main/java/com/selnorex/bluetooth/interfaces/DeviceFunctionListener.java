package com.selnorex.bluetooth.interfaces;

import com.selnorex.bluetooth.protocol.command.base.DeviceSendCommand;

/**
 * Told of each packet the band sends on its own (find phone, camera shutter, music keys).
 */
public interface DeviceFunctionListener {
    void onFunction(DeviceSendCommand command);
}
