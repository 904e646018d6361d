package com.selnorex.bluetooth.protocol.command.base;

import com.selnorex.bluetooth.app.BluetoothApplicationContext;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.protocol.PackRecevieHelper;
import com.selnorex.bluetooth.utils.BaseUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A query for records the band streams, content [findType][queryType][index, 2 bytes][time stamp,
 * 4 bytes]. findType 1 asks for the one record numbered index in the band's last stream of this
 * kind; any other findType streams every record from the time stamp on, numbered from 1, then an
 * end frame. Records missing from a stream are fetched again one by one (onDataMis); the caller
 * hears once, from the last of them.
 */
public abstract class BaseIndexCommand extends BaseCommand {

    protected int findType;
    protected int findIndex;
    protected boolean isEnd;
    private ArrayList<Integer> misIndexs = new ArrayList<>();

    public BaseIndexCommand(CommandResultCallback resultCallback, byte commandCode, int findType, int index, long timeStamp) {
        this(resultCallback, commandCode, findType, (byte) 0, index, timeStamp);
    }

    public BaseIndexCommand(CommandResultCallback resultCallback, byte commandCode, int findType, byte queryType, int index, long timeStamp) {
        super(resultCallback, commandCode, CommandConstant.ACTION_CHECK);
        this.findType = findType;
        this.findIndex = index;
        byte[] content70 = new byte[8];
        content70[0] = (byte) findType;
        content70[1] = queryType;
        System.arraycopy(BaseUtil.intToByteArray(index, 2), 0, content70, 2, 2);
        System.arraycopy(BaseUtil.longToByte(timeStamp), 0, content70, 4, 4);
        setContentLen(BaseUtil.intToByteArray(content70.length, 2));
        setContent(content70);
    }

    public BaseIndexCommand(CommandResultCallback resultCallback, byte commandCode, byte action) {
        super(resultCallback, commandCode, action);
    }

    /**
     * Restarts the wait for the next record.
     */
    protected void startDataCounter() {
        PackRecevieHelper.getInstance().startTimer();
    }

    protected void finishDataCounter() {
        PackRecevieHelper.getInstance().finishTimer();
    }

    protected void setMisIndexs(ArrayList<Integer> misIndexs) {
        this.misIndexs = misIndexs;
    }

    /**
     * The query for one missing record; reminders are not fetched again.
     */
    public BaseIndexCommand buildMisCommand(int index) {
        return null;
    }

    /** None when nothing is to be fetched again (reminders): the stream with gaps then fails. */
    @Override
    public CommandResultCallback getDataMisResultCallback() {
        return misIndexs.isEmpty() ? null : getResultCallback();
    }

    @Override
    public void onDataMis() {
        List<BaseCommand> commands = new ArrayList<>();
        for (int i = 0; i < misIndexs.size(); i++) {
            BaseIndexCommand command = buildMisCommand(misIndexs.get(i));
            command.misDataCommand = true;
            command.misDataCommandEnd = i == misIndexs.size() - 1;
            commands.add(command);
        }
        AppsBluetoothManager.getInstance(BluetoothApplicationContext.getInstance().getAppContext()).sendCommands(commands);
    }
}
