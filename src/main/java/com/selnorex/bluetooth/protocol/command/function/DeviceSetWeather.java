package com.selnorex.bluetooth.protocol.command.function;

import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;

/**
 * Shows the weather on the band: kind (0 sunny, 1 cloudy, 2 thunderstorm, 3 snow, 4 rain,
 * 5 other), temperature (signed), scale (0 C, 1 F).
 */
public class DeviceSetWeather extends BaseCommand {

    public DeviceSetWeather(CommandResultCallback iResultCallback, byte weather, byte temp, byte tempType) {
        super(iResultCallback, CommandConstant.COMMANDCODE_WEATHER, CommandConstant.ACTION_SET);
        byte[] content = {weather, temp, tempType};
        super.setContentLen(BaseUtil.intToByteArray(content.length, 2));
        super.setContent(content);
    }
}
