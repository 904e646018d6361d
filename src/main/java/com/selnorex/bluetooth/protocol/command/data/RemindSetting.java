/*
 * Builds reminder commands for the device: queries that fetch reminders by index or timestamp, and
 * a setting command that encodes add, modify, single delete or delete-all into a byte payload.
 * Each reply goes through parse80BytesArray, which decodes six fixed bytes plus optional UTF-8
 * text into a RemindData appended to the shared GlobalDataManager list. That list is reset when it
 * is empty or the reply is reminder 1. parse81BytesArray marks the transfer ended and checks the
 * list for gaps in reminder ids.
 */
package com.selnorex.bluetooth.protocol.command.data;

import com.selnorex.bluetooth.bean.RemindData;
import com.selnorex.bluetooth.manage.GlobalDataManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.BaseIndexCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;
import com.selnorex.bluetooth.utils.BluetoothLogger;
import com.selnorex.bluetooth.utils.HTagUtils;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 提醒设置和获取
 * 
 * 
 */
public class RemindSetting extends BaseIndexCommand {
    private final static String TAG = RemindSetting.class.getSimpleName();
    /**
     * Operation byte of the setting command built here; the query constructors leave it at 0,
     * which getOpeartion then reports.
     */
    private byte opeartion;


    /**
     * 通过时间戳和索引号获取提醒数据
     * @param resultCallback
     */
    public RemindSetting(BaseCommand.CommandResultCallback resultCallback, int findType, int index, long timeStamp) {
        // findType selects index or timestamp lookup in the base class; the narrower constructors
        // pass 0 for the key they do not use.
        super(resultCallback, CommandConstant.COMMANDCODE_REMIND_SETTING, findType, index, timeStamp);

        BluetoothLogger.i(TAG, "提醒按照下标或者时间戳取,index=" + index + ",timeStamp=" + timeStamp + ",findType=" + findType);
    }

    /**
     * 通过索引号获取提醒数据
     * @param resultCallback
     */
    public RemindSetting(BaseCommand.CommandResultCallback resultCallback, int findType, int index) {
        super(resultCallback, CommandConstant.COMMANDCODE_REMIND_SETTING, findType, index, 0);

        BluetoothLogger.i(TAG, "提醒按照下标取,index=" + index);
    }

    /**
     * 通过时间戳获取提醒数据
     * @param resultCallback
     */
    public RemindSetting(BaseCommand.CommandResultCallback resultCallback, int findType, long timeStamp) {
        super(resultCallback, CommandConstant.COMMANDCODE_REMIND_SETTING, findType, 0, timeStamp);

        BluetoothLogger.i(TAG, "提醒按照时间戳取,timeStamp=" + timeStamp);
    }

    /**
     * 设置提醒
     * @param iResultCallback 回调 
     * @param len 长度
     * @param operation 0:新增 1:修改 2:删除某一条 3:全部删除
     *  @param remindType 提醒类型
     *  @param remindHour 小时
     *  @param remindMin 分钟
     *  @param remindCircle 周期
     *  @param remindSwitchStatus 开关状态
     *  @param remindContent 自定义提醒内容 
     */
    public RemindSetting(BaseCommand.CommandResultCallback iResultCallback,
                        int len,
                        byte operation,
                        byte remindType,
                        byte remindHour,
                        byte remindMin,
                        byte remindCircle,
                        byte remindSwitchStatus,
                        byte[] remindContent,
                        byte remindTypeOld,
                        byte remindHourOld,
                        byte remindMinOld,
                        byte remindCircleOld,
                        byte remindSwitchStatusOld) 
    {
        // After the text adjustment below, len must be at least 6 for operations 0 to 2, 11 for
        // modify and 1 for delete-all, otherwise the fixed writes go past the end of content.
        super(iResultCallback, CommandConstant.COMMANDCODE_REMIND_SETTING, CommandConstant.ACTION_SET);
        // Callers count the text in len; only a custom add or modify sends it.
        if (remindContent != null && (operation > 1 || remindType != CommandConstant.REMINDTYPE_CUSTOM && remindTypeOld != CommandConstant.REMINDTYPE_CUSTOM)) len -= remindContent.length;

        // Two-byte length field for the payload. Example: modifying a custom reminder with 4 text
        // bytes takes len 15. Bytes 0-5 then hold the operation and new values, 6-10 the old
        // values and 11-14 the text. The same call with those 4 text bytes but no custom type
        // becomes len 11.
        byte[] contentLen = BaseUtil.intToByteArray(len, 2);
        byte[] content = new byte[len];
        
        opeartion = operation;

        // Delete-all sends only the operation byte; any further bytes of content stay zero.
        if (operation == 3) {
            content[0] = operation; // 操作属性
            BluetoothLogger.i(TAG, "设置 : 准备设置(全部删除)!!!");
        } else {
            content[0] = operation; // 操作属性
            content[1] = remindType;
            content[2] = remindHour;
            content[3] = remindMin;
            content[4] = remindCircle;
            content[5] = remindSwitchStatus;
            
            switch (operation)
            {
                case 0:
                {
                	// For an add, custom text follows the five reminder bytes directly at offset
                	// 6.
                	if(remindType==CommandConstant.REMINDTYPE_CUSTOM || remindTypeOld==CommandConstant.REMINDTYPE_CUSTOM)
                	{                 		
	                    if(remindContent!=null)
	                    {
	                    	System.arraycopy(remindContent, 0, content, 6, remindContent.length);
	                    }
                	}
                    BluetoothLogger.i(TAG, "设置 : 准备设置(新增)!!!");
                    break;
                }
                case 1:
                {
                    // A modify carries the old reminder's five values in bytes 6-10, so custom
                    // text starts at offset 11 instead.
                    content[6] = remindTypeOld;
                    content[7] = remindHourOld;
                    content[8] = remindMinOld;
                    content[9] = remindCircleOld;
                    content[10] = remindSwitchStatusOld;

                    if(remindType==CommandConstant.REMINDTYPE_CUSTOM || remindTypeOld==CommandConstant.REMINDTYPE_CUSTOM)
                    {                 		
                        if(remindContent!=null)
                        {
                            System.arraycopy(remindContent, 0, content, 11, remindContent.length);
                        }
                    }
                    BluetoothLogger.i(TAG, "设置 : 准备设置(修改)!!!");
                    break;
                }
                // A single delete sends the operation and the reminder's five values, with no
                // text.
                case 2:
                    BluetoothLogger.i(TAG, "设置 : 准备设置(单条删除)!!!");
                    break;
            }

        }

        super.setContentLen(contentLen);
        super.setContent(content);
    }

    @Override
    public int parse80BytesArray(int len, byte[] content) {
        HTagUtils.d("设备端提醒数据 -->  "+BaseUtil.byteArray2StringWithSpaces(content));
        int ret = -1;
        // Replies shorter than 6 bytes are ignored and return -1. Bytes 0-3 and 5 are read
        // unsigned, so 0xFF gives 255 rather than -1.
        if(len>=6){
            int remindId = content[0] & 0xFF;// 数据记录编号
            int remindType = content[1] & 0xFF;
            int remindTimeHours = content[2] & 0xFF;
            int remindTimeMinutes = content[3] & 0xFF;
            byte remind_week = content[4];
            int remind_set_ok = content[5] & 0xFF;
            String remindContent = "";
            try
            {
                // Any bytes after the sixth are the reminder text, decoded as UTF-8. A decoding
                // failure leaves the text empty, and the record is still kept.
                if(len>6)
                {
                    remindContent = new String(content, 6, len-6, "UTF-8");
                }                
            }
            catch(Exception e)
            {

            }
            // The list is replaced rather than cleared when it is missing, empty, or the reply is
            // reminder 1, so a full transfer starts over from id 1.
            if(GlobalDataManager.getInstance().getRemindDatas()==null
                    || GlobalDataManager.getInstance().getRemindDatas().size()==0 || remindId==1)
            {             
                GlobalDataManager.getInstance().setRemindDatas(new LinkedList<RemindData>());
            }

            RemindData remindData = new RemindData();
            remindData.remind_id = remindId;
            remindData.remind_type = remindType;
            remindData.remind_time_hours = remindTimeHours;
            remindData.remind_time_minutes = remindTimeMinutes;
            // The week byte is kept as a string made from characters 1 to 7 of its binary form,
            // dropping the first character.
            remindData.remind_week = BaseUtil.bytes2BinaryStr(new byte[] {remind_week}).substring(1, 8);
            remindData.remind_set_ok = remind_set_ok;
            BluetoothLogger.i(TAG, "remindContent.len :"+remindContent.length());

            if(remindContent!="")
            {
                remindData.remind_text = remindContent;
            }
            // Hours above 24 or minutes above 60 reject the record with -1, and it is not added.
            // The list reset above has already happened by this point.
            if(!(remindTimeHours<=24 && remindTimeHours>=0) || !(remindTimeMinutes>=0 && remindTimeMinutes<=60))
            {
                BluetoothLogger.i(TAG, "获取提醒数据异常!!");
                ret = -1;
            }
            else
            {
                // Unlike the sports command, there is no duplicate check here, so a repeated id is
                // appended again.
                GlobalDataManager.getInstance().getRemindDatas().add(remindData);

                ret = 3;//返回继续接收
                BluetoothLogger.i(TAG, "提醒:索引值(" + remindId + ") 类型(" + remindType + ") 时(" + remindTimeHours + ") 分(" + remindTimeMinutes + ") 周期(" + remindData.remind_week + ") 开关(" + remindData.remind_set_ok+") " +"自定义内容("+remindContent+")");

                // An index fetch returns 0 after one record. Otherwise 3 is returned until
                // parse81BytesArray sets isEnd, then 0. No data counter is started or stopped in
                // this class.
                if (findType == 1 && findIndex > 0) {
                    //如果是索引号取数据的形式，读完数据之后就结束
                    BluetoothLogger.i(TAG, "获取完索引号" + remindId + "的数据!!!");
                    ret = 0;
                } else if (findType == 0) {
                    if (!isEnd) {
                        //判断是否设备端传输结束
                        BluetoothLogger.i(TAG, "还在接数据...");
                    } else {
                        ret = 0;
                    }
                } else {
                    if (!isEnd) {
                        //判断是否设备端传输结束
                        BluetoothLogger.i(TAG, "还在接数据...");
                    } else {
                        ret = 0;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Returns 0 when the ids have no gaps and 5 when any are missing, logging each missing id.
     * Unlike the sports command, there is no upper limit, and the missing ids are not stored with
     * setMisIndexs.
     */
    private int checkEnd() {
        int ret = 5;
        ArrayList<Integer> indexs = checkIndexNo(GlobalDataManager.getInstance().getRemindDatas());
        if(indexs==null || indexs.size()==0)
        {

            BluetoothLogger.i(TAG, "获取完所有提醒数据!!!");
            ret = 0;
        }
        else
        {
            for (Integer index : indexs)
            {
                BluetoothLogger.i(TAG, "丢包索引号=" + index);
            }
        }

        return ret;
    }
    /**
     * 核对序号
     * 
     * @param list
     * @return
     */
    public ArrayList checkIndexNo(LinkedList<RemindData> list) {
        // Unlike the sport version, this does not sort, so the list must already be in ascending
        // id order. Ids strictly between neighbours are gaps: 1,4 gives 2,3. An equal or
        // descending pair adds nothing, and fewer than two entries give an empty list.
        ArrayList indexs = new ArrayList();
        int index;
        int queueLenth;
        if (list != null && (queueLenth = list.size()) > 1) {
            index = list.get(0).remind_id;

            for (int i = 1; i <= queueLenth - 1; i++) {
                int sid = list.get(i).remind_id;
                int dis = sid - index;
                if(dis!=1){
                    for(int m=1;m<=dis-1;m++){
                        indexs.add(index+m);
                    }
                }
                index = sid;
            }
        }
        return indexs;
    }

    @Override
    public int parse81BytesArray(byte retCode) {
        // isEnd is set before the gap check, so any reply packet that arrives later ends the
        // transfer with 0.
        isEnd = true;
        return checkEnd();
    }

    public byte getOpeartion() {
    	return opeartion;
	}
}
