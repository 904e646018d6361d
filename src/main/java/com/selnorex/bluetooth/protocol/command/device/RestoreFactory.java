package com.selnorex.bluetooth.protocol.command.device;

import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;

/**
 * Returns the band to its factory state: unbound, no records, no reminders, default settings.
 */
public class RestoreFactory extends BaseCommand {

    public RestoreFactory(CommandResultCallback iResultCallback) {
        super(iResultCallback, CommandConstant.COMMANDCODE_RESTORE_FACTORY, CommandConstant.ACTION_SET);
    }
}
