/*
 * Requests sports records from the device and turns each 22-byte reply into a SportsData entry in
 * the shared GlobalDataManager list. Replies arrive through parse80BytesArray one record at a
 * time. In a full fetch, record 1 clears the list, and any record whose sid is already present is
 * skipped. When the device signals the end, parse81BytesArray sorts the list by sid and collects
 * gaps in the numbering. buildMisCommand builds a findType 1 command that fetches one such index.
 */
package com.selnorex.bluetooth.protocol.command.data;

import com.selnorex.bluetooth.bean.SportsData;
import com.selnorex.bluetooth.manage.GlobalDataManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.BaseIndexCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.utils.BaseUtil;
import com.selnorex.bluetooth.utils.BluetoothDateUtil;
import com.selnorex.bluetooth.utils.BluetoothLogger;
import com.selnorex.bluetooth.utils.HTagUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * 获取运动数据
 *
 */
public class GetSportData extends BaseIndexCommand {
	private static final String TAG = GetSportData.class.getSimpleName();

	/**
	 * Payload length of one record: bytes 0-1 hold the record number and 2-5 the timestamp, then
	 * four 4-byte fields for steps, calorie, distance and duration end at byte 21. Any other
	 * length is ignored and parse80BytesArray returns -1.
	 */
	private static final int SportsDataPackageLen = 22;
	/**
	 * When true, the device timestamp is converted with BluetoothDateUtil.getLocalTimeStamp into
	 * sport_local_time_stamp; when false, both timestamp fields hold the raw value.
	 */
	private boolean isNeedChangeTime = true;

	/**
	 * 通过索引或者时间戳获取运动数据
	 * 
	 * 
	 * @param resultCallback
	 */
	public GetSportData(BaseCommand.CommandResultCallback resultCallback,int findType, int index,
						long timeStamp) {
		super(resultCallback, CommandConstant.COMMANDCODE_GET_SPORTDATA,findType,index,timeStamp);

		BluetoothLogger.i(TAG, "运动按照下标或者时间戳取,index=" + index + ",timeStamp="
				+ timeStamp+",findType="+findType);
	}

	/**
	 * 通过索引号获取运动数据
	 * 
	 * @param resultCallback
	 * @param index
	 */
	public GetSportData(BaseCommand.CommandResultCallback resultCallback,int findType,int index) {
		super(resultCallback, CommandConstant.COMMANDCODE_GET_SPORTDATA,findType,index,0);

		BluetoothLogger.i(TAG, "运动按照下标取,index=" + index);
	}

	/**
	 * 通过时间戳获取运动数据
	 * 
	 * @param resultCallback
	 * @param timeStamp
	 */
	public GetSportData(BaseCommand.CommandResultCallback resultCallback,int findType,long timeStamp) {
		super(resultCallback, CommandConstant.COMMANDCODE_GET_SPORTDATA,findType,0,timeStamp);

		BluetoothLogger.i(TAG, "运动按照时间戳取,timeStamp=" + timeStamp);
	}

	public void setNeedChangeTime(boolean needChangeTime){
		isNeedChangeTime = needChangeTime;
	}
	@Override
	public int parse80BytesArray(int len, byte[] content) {
		super.parse80BytesArray(len, content);
		HTagUtils.d("设备端运动数据 -->  "+BaseUtil.byteArray2StringWithSpaces(content));
		int ret = -1;
		if (len == SportsDataPackageLen) {
			int index = (int) BaseUtil.bytesToLong(content, 0, 1);// 数据记录编号

			long timeStamp = BaseUtil.bytesToLong(content, 2, 5);// 时间戳
			int sportStep = (int) BaseUtil.bytesToLong(content, 6, 9);// 步数
			int sportCalorie = (int) BaseUtil.bytesToLong(content, 10, 13);// 卡路里
			int sportDistance = (int) BaseUtil.bytesToLong(content, 14, 17);// 距离
			int sportTimeTotal = (int) BaseUtil.bytesToLong(content, 18, 21);// 运动时长

			// 时间戳
			long localTimeStamp = timeStamp;
			if (isNeedChangeTime) {
				localTimeStamp = BluetoothDateUtil.getLocalTimeStamp(timeStamp);
			}

			// A single-index fetch (findType 1 with a positive findIndex, as buildMisCommand
			// creates) files the record under the requested index instead of the number in the
			// packet, and leaves the list intact.
			if (findType == 1 && findIndex > 0) {
				index = findIndex;
			} else {
				// In any other fetch, record 1 marks a fresh transfer, so earlier records are
				// dropped before the new run is stored.
				if (index == 1) {
					GlobalDataManager.getInstance().getSportsDatas().clear();
					startDataCounter();
				}
			}

			// localTimeStamp is in seconds, so it is multiplied by 1000 for the date conversion in
			// this log line.
			BluetoothLogger.i(TAG,
					"查询返回 : 运动数据(索引值:" + index + " 设备时间撮=" + timeStamp
							+ ",本地时间戳=" + localTimeStamp + "),本地时间=" + BluetoothDateUtil.dateToDefaultTimeZoneSec(BluetoothDateUtil.timeStampToDate(localTimeStamp*1000))
							+" 步数:" + sportStep + "步"
							+" 卡路里:" + sportCalorie + "卡"
							+" 距离:" + sportDistance + "米"
							+" 运动时长:" + sportTimeTotal + "秒");

			// Records are matched by sid, so a resent packet or a refetched gap that arrives twice
			// adds only one entry.
			if (!checkExit(index)) {
				SportsData sportsData = new SportsData();
				sportsData.sid = index;
				sportsData.sport_time_stamp = timeStamp;
				sportsData.sport_local_time_stamp = localTimeStamp;
				sportsData.sport_steps = sportStep;
				sportsData.sport_cal = sportCalorie;
				sportsData.sport_distance = sportDistance;
				sportsData.sport_timeTotal = sportTimeTotal;

				GlobalDataManager.getInstance().getSportsDatas().add(sportsData);
			}

			// 3 is returned while more packets are still expected, and 0 once this command is
			// finished.
			ret = 3;

			// An index fetch ends after its one record. Otherwise the transfer ends only after
			// parse81BytesArray has set isEnd, and until then the data counter is restarted for
			// each packet.
			if (findType == 1 && findIndex > 0) {
				BluetoothLogger.i(TAG, "获取完索引号" + index + "的数据!!!");
				finishDataCounter();
				ret = 0;
			} else if (findType == 0) {
				if (!isEnd) {
					BluetoothLogger.i(TAG, "还在接数据...");
					startDataCounter();
				} else {
					finishDataCounter();
					ret = 0;
				}
			} else {
				if (!isEnd) {
					BluetoothLogger.i(TAG, "还在接数据...");
					startDataCounter();
				} else {
					finishDataCounter();
					ret = 0;
				}
			}

		}

		return ret;
	}

	private boolean checkExit(int id) {
		boolean flag = false;
		for (SportsData bean : GlobalDataManager.getInstance().getSportsDatas()) {
			if (bean != null && bean.sid == id) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * No missing sids gives 0. From 1 to 20 missing sids are stored with setMisIndexs and 5 is
	 * returned. More than 20 also give 0, so those records are not requested. Example: sids 1,2,6
	 * give gaps 3,4,5 and return 5.
	 */
	private int checkEnd() {
		int ret = 3;
		ArrayList<Integer> indexs = checkIndexNo(GlobalDataManager.getInstance().getSportsDatas());
        if(indexs==null || indexs.size()==0)
        {

            BluetoothLogger.i(TAG, "获取完所有运动数据!!!");
            ret = 0;
        }
        else
        {
            for (Integer index : indexs)
            {
                BluetoothLogger.i(TAG, "丢包索引号=" + index);
            }

            if (indexs != null && indexs.size() <= 20)
            {
                setMisIndexs(indexs);
                ret = 5;
            }
            else
            {
                ret = 0;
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
	public ArrayList checkIndexNo(LinkedList<SportsData> list) {
		ArrayList indexs = new ArrayList();
		int index;
		int queueLenth;
		// Fewer than two records give an empty result.
		if (list != null && (queueLenth = list.size()) > 1) {
			// Sorting the shared list in place by ascending sid makes neighbour differences
			// meaningful. With sids 1,2,5 the walk below adds 3 and 4, while equal neighbours
			// (difference 0) add nothing.
			Collections.sort(GlobalDataManager.getInstance().getSportsDatas(),new IndexComparator());

			index = list.get(0).sid;

			for (int i = 1; i <= queueLenth - 1; i++) {
				int sid = list.get(i).sid;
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

	/**
	 * Orders by ascending sid by subtracting one id from the other.
	 */
	public class IndexComparator implements Comparator<SportsData> {
		@Override
		public int compare(SportsData arg0, SportsData arg1) {
			return arg0.sid - arg1.sid;
		}
	}
	@Override
	public GetSportData buildMisCommand(int findIndex) {
		// Builds a single-index fetch for one missing sid, reusing this command's callback.
		return new GetSportData(getResultCallback(),1,findIndex);
	}
	@Override
	public int parse81BytesArray(byte retCode) {
		// isEnd is set before the gap check, so any later data packet finishes the transfer
		// instead of restarting the counter.
		isEnd = true;
		return checkEnd();
	}
}
