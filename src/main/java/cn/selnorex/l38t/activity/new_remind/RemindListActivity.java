/*
 * Keeps a local database of reminders in step with a connected Bluetooth device and shows it as a
 * list. Each resume with a bound device clears the shared reminder list and asks the device for
 * its reminders. A successful reply replaces every local row and redraws the list. Toggling a
 * reminder's switch or deleting one sends a RemindSetting command, and a copy of the edited
 * reminder waits in sendRemindData. That copy is written to or removed from the database only when
 * the single callback reports success. The text of tvEdit doubles as the mode flag: showing "save"
 * means delete mode.
 */
package cn.selnorex.l38t.activity.new_remind;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.adapter.RemindNotesAdapter;
import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.l38t.constant.AppUtil;
import cn.selnorex.l38t.model.database.RemindDataModel;
import com.selnorex.bluetooth.utils.BluetoothLogger;
import cn.selnorex.l38t.utils.RemindHelper;
import cn.selnorex.netlib.util.DateUtil;

import com.selnorex.bluetooth.bean.RemindData;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.manage.GlobalDataManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.protocol.command.data.RemindSetting;
import com.selnorex.bluetooth.protocol.command.device.DateTime;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * describe :消息提醒列表
 */
public class RemindListActivity extends BaseActivity
{

    /**
     * The text of tvEdit, edit or save, is compared against string resources elsewhere to tell
     * normal mode from delete mode, so its label must stay one of those two strings.
     */
    @BindView (R.id.tv_main_bar_title)      TextView   tvMainBarTitle;
    @BindView (R.id.ll_no_remind_notes)     LinearLayout llNoRemindNotes;
    @BindView (R.id.lv_remind_notes)        ListView   lvRemindNotes;
    @BindView (R.id.ll_reminds)             LinearLayout llReminds;
    @BindView (R.id.tv_edit)                TextView   tvEdit;
    @BindView (R.id.tv_remind_tips4)        TextView   tvRemindTips4;

    private List<RemindData> mRemindNotesDataList;
    private RemindNotesAdapter mRemindNotesAdapter;

    private int resumeTime = 0;


    /**
     * The layout must be set before initView runs, because the bound views are used there.
     */
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_remind_list);
        initView();
        init();

    }

    private void initView()
    {
        rlBar.setVisibility(View.GONE);
        tvEdit.setVisibility(View.GONE);
        tvMainBarTitle.setText(getString(R.string.title_reminds));

        // Tapping a row opens the editor only in delete mode, which is when tvEdit is visible and
        // reads "save". The screen then drops back to normal mode.
        lvRemindNotes.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override public void onItemClick(AdapterView<?> parent, final View view, final int position, long id)
            {
                String txt = tvEdit.getText().toString();
                if(tvEdit.getVisibility() == View.VISIBLE && txt.equals(getString(R.string.save)))
                {
                    //进入修改页面
                    Intent mIntent = new Intent(RemindListActivity.this, NewEditRemindActivity.class);
                    // The extra key "editRemindData" carries the tapped row's RemindData, taken
                    // from the adapter by list position.
                    mIntent.putExtra("editRemindData", (RemindData)mRemindNotesAdapter.getItem(position));
                    startActivity(mIntent);
                    showRemindDel(false);
                }
            }
        });

        // Devices with a screen get a different fourth tip text.
        if(AppUtil.isDeviceHaveScreen())
        {
            tvRemindTips4.setText(getString(R.string.reminder_tips4_screen));
        }else
        {
            tvRemindTips4.setText(getString(R.string.reminder_tips4));
        }
    }

    private void init()
    {
        mRemindNotesDataList = new ArrayList<>();

        if(!AppUtil.checkBluetooth(this))
        {
            return;
        }
    }

    /**
     * A copy of the reminder being sent. The success callback writes it to the database or deletes
     * its row, then sets it back to null.
     */
    private RemindData sendRemindData;

    /**
     * Handles results for every command this screen sends, choosing the branch by the command's
     * class and by the operation code of a RemindSetting.
     */
    BaseCommand.CommandResultCallback iResultCallback = new BaseCommand.CommandResultCallback()
    {
        @Override public void onSuccess(BaseCommand command)
        {
            // If a clock sync succeeds, a reminder read from the device follows.
            if(command instanceof DateTime)
            {
                //时间同步成功
                getRemindDatas();
            }else if(command instanceof RemindSetting)
            {
                dismissLoadingDialog();
                // Operation 1 is the switch change sent by procCloseOpenRemind, so the copy with
                // the new switch state is saved to the database.
                if(((RemindSetting)command).getOpeartion() == 1)
                {
                    RemindDataModel.saveOrUpdate(sendRemindData);
                    sendRemindData = null;
                    showToast(getString(R.string.setting_success));
                    showLocalDBdata();
                }else if(((RemindSetting)command).getOpeartion() == 2)
                {
                    // Operation 2 is the delete sent by deleteRemind, so the matching database row
                    // is removed.
                    RemindDataModel.findRemindDataModel(sendRemindData).delete();
                    sendRemindData = null;
                    showToast(getString(R.string.setting_success));
                    showLocalDBdata();
                    // Delete mode is shown again after the redraw, because showLocalDBdata resets
                    // the edit label to "edit".
                    showRemindDel(true);
                }
                // A check action means the device sent back its full list. Local rows are all
                // dropped first, so reminders removed on the device do not linger.
                if(command.getAction() == CommandConstant.ACTION_CHECK)
                {
                    //用设备的提醒数据替换本地数据
                    RemindDataModel.deleteAll();
                    RemindDataModel.saveAllRemindDataList(GlobalDataManager.getInstance().getRemindDatas());
                    showLocalDBdata();
                }
            }

        }

        // A failure closes the loading dialog and reports the error. A failed switch change also
        // undoes the toggle on screen.
        @Override public void onFail(BaseCommand command)
        {
            dismissLoadingDialog();
            if(command instanceof RemindSetting)
            {
                // A failed check leaves the local database untouched and only reports that the
                // sync failed.
                if(command.getAction() == CommandConstant.ACTION_CHECK)
                {
                    showToast(getString(R.string.remind_sync_failed));
                }else if(((RemindSetting)command).getOpeartion() == 1)
                {
                    // The toggle has already flipped its own state when tapped, so flipping it
                    // again restores what the device still holds. This is posted with
                    // runOnUiThread so the view is changed on the UI thread.
                    runOnUiThread(new Runnable()
                    {
                        @Override public void run()
                        {
                            if(tbTemp != null)
                            {
                                tbTemp.setChecked(!tbTemp.isChecked());
                            }
                        }
                    });

                    showToast(getString(R.string.setting_failed));
                }else if(((RemindSetting)command).getOpeartion() == 2)
                {
                    showToast(getString(R.string.setting_failed));
                }
            }
        }
    };

    /**
     * The last toggle the user tapped. It is flipped back on cancel, on failure, or when Bluetooth
     * is unavailable.
     */
    private ToggleButton tbTemp = null;
    private View.OnClickListener itemToggleButtonClick = new View.OnClickListener()
    {

        @Override public void onClick(View v)
        {
            // The tapped toggle is kept here so the callback and the dialog can undo it later.
            tbTemp = (ToggleButton)v;
            showCloseOpenRemindDialog((ToggleButton)v);
        }
    };

    /**
     * 修改开关
     */
    private void procCloseOpenRemind(RemindData remindData, byte nowSwitch)
    {
        // Queued commands are cleared first, so this change is the next command sent. Nothing is
        // sent for a null reminder.
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).clearCommandBlockingDeque();

        if(remindData != null)
        {
            showBigLoadingProgress(getString(R.string.setting));

            // Hour and minute each go out as element 3 of the array from RemindHelper. The week
            // string becomes the first byte of its conversion.
            byte remindHour = RemindHelper.intToByteArray(remindData.remind_time_hours)[3];
            byte remindMin = RemindHelper.intToByteArray(remindData.remind_time_minutes)[3];
            byte remindCycle = RemindHelper.binaryStr2Bytes(remindData.remind_week)[0];
            byte remindSwitchStatus = (byte) remindData.remind_set_ok;
            byte remindType = (byte) remindData.remind_type;

            // current remind values first, then the same remind with the new switch state
            RemindSetting remindSetting = new RemindSetting(iResultCallback, 11 , (byte) 1, remindType, remindHour, remindMin,  remindCycle,    remindSwitchStatus, null, remindType,    remindHour ,        remindMin ,           remindCycle ,      nowSwitch);
            // The command carries the reminder's current values, then the same values with
            // nowSwitch as the new state. It is sent with a fixed length of 11 and no text.
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(remindSetting);

            // Only a copy takes the new switch value, so the row object in the adapter is not
            // changed before the device confirms.
            sendRemindData = copyRemindData(remindData);
            sendRemindData.remind_set_ok = nowSwitch;
        }

    }

    /**
     * Field-by-field copy, so later changes to the copy leave the original untouched.
     */
    private RemindData copyRemindData(RemindData remindData)
    {
        RemindData copy = new RemindData();
        copy.remind_id = remindData.remind_id;
        copy.remind_type = remindData.remind_type;
        copy.remind_time_hours = remindData.remind_time_hours;
        copy.remind_time_minutes = remindData.remind_time_minutes;
        copy.remind_text = remindData.remind_text;
        copy.remind_week = remindData.remind_week;
        copy.remind_set_ok = remindData.remind_set_ok;

        return copy;
    }

    /**
     * 删除
     */
    private void deleteRemind(RemindData remindData)
    {
        // Pending commands are dropped before the delete is queued, as in procCloseOpenRemind.
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).clearCommandBlockingDeque();

        if(remindData != null)
        {
            showBigLoadingProgress(getString(R.string.setting));
            byte remindHour = RemindHelper.intToByteArray(remindData.remind_time_hours)[3];
            byte remindMin = RemindHelper.intToByteArray(remindData.remind_time_minutes)[3];
            byte remindCycle = RemindHelper.binaryStr2Bytes(remindData.remind_week)[0];
            byte remindSwitchStatus = (byte) remindData.remind_set_ok;
            byte remindType = (byte) remindData.remind_type;
            byte[] remindContent = null;
            // The length starts at 6 for the fixed fields and grows by the UTF-8 byte count of the
            // text. For example, "Run" is 3 bytes, giving 9, and a two-character Chinese text is 6
            // bytes, giving 12.
            int len = 6;
            // With empty text, or if encoding fails, the content stays null and the length stays
            // 6, because the length grows only after getBytes succeeds.
            if(!TextUtils.isEmpty(remindData.remind_text))
            {
                try
                {
                    remindContent = remindData.remind_text.getBytes("utf-8");
                    len += remindContent.length;
                } catch(UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
            }

            // length, operation, type, hour, minute, cycle, switch, content, then the same remind again
            RemindSetting remindSetting = new RemindSetting(iResultCallback, len , (byte) 2, remindType, remindHour, remindMin,  remindCycle,    remindSwitchStatus, remindContent,
                                            remindType, remindHour ,    remindMin ,           remindCycle , remindSwitchStatus);
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(remindSetting);

            // The copy lets the success branch find the database row to delete.
            sendRemindData = copyRemindData(remindData);
        }
    }

    /**
     * Nothing is sent when the Bluetooth check fails.
     */
    private void getRemindDatas()
    {
        if(AppUtil.checkBluetooth(this))
        {
            showBigLoadingProgress(getString(R.string.remind_syncting));

            /*
            get mode：0x00
            start operation：0x00

            mode (+is called setting)
            0x00: get all remind
            0x01: start udpate remind。after update OK ，returned command 0x0b0c0200
            0x02: 删除所有消息提醒通知
            0x03: 设备结束更新消息提醒通知, 设备会返回指令0x0b0c0200

            start operation 有效数据
            0x00: 表示是某条消息提醒的开始
            0x01: 表示该次指令不是某条消息提醒的结束，后面还有新的指令
            0x02: 表示该次指令是某条消息提醒的结束，后面再来的指令就是另一条提醒内容
            0x03: 表示该次指令不仅是最后一条提醒，后面不再有新指令
             */

            RemindSetting remindSetting = new RemindSetting(iResultCallback, 0, 0);
            // The global reminder list is emptied before the request, so the ACTION_CHECK branch
            // saves only what the device sends now.
            if (GlobalDataManager.getInstance().getRemindDatas() != null) {
                GlobalDataManager.getInstance().getRemindDatas().clear();
            }
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(remindSetting);
        }
    }

    /**
     * 设置日期时间
     */
    private void setDateTime()
    {
        // Shows the sync dialog, then sends the phone's current date and time to the device.
        showBigLoadingProgress(getString(R.string.remind_syncting));

        // 获取手机时间
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so one is added for the device. For example, March reads 2
        // and is sent as 3.
        calendar.setTime(new Date());
        BluetoothLogger.d(TAG, "设置设备的时间=" + DateUtil.dateToSec(calendar.getTime()));

        // 将手机时间同步给设备
        DateTime dateTime = new DateTime(iResultCallback, 7, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));

        // 发送同步命令
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(dateTime);
    }

    /**
     * Rebuilds the list from the database. With no rows it shows the empty layout and hides the
     * edit button.
     */
    private void showLocalDBdata()
    {
        int count = RemindDataModel.getAllCount();
        if(count > 0)
        {
            mRemindNotesDataList.clear();
            // The field now points at the list freshly loaded from the database.
            mRemindNotesDataList = RemindDataModel.findAllRemindDatas();

            // The adapter is created only on first load. Later loads pass it the new list and hide
            // its delete buttons.
            if(mRemindNotesAdapter == null)
            {
                mRemindNotesAdapter = new RemindNotesAdapter(this, mRemindNotesDataList, itemToggleButtonClick, false);
                mRemindNotesAdapter.setRemindNotesAdapterDelButton(false);

                // A delete tap asks for confirmation before the delete command is sent to the
                // device.
                mRemindNotesAdapter.setRemindNotesAdapterDelListener(new RemindNotesAdapter.RemindNotesAdapterDelListener()
                {
                    @Override public void onDel(final RemindData remindData)
                    {

                        showTipDialogCancleAndPositive(getString(R.string.sync_to_device), new View.OnClickListener()
                        {
                            @Override public void onClick(View v)
                            {
                                dimissDialog();
                                deleteRemind(remindData);
                            }

                        });
                    }
                });


                lvRemindNotes.setAdapter(mRemindNotesAdapter);
            }else
            {
                mRemindNotesAdapter.setRemindNotesAdapterDelButton(false);
                mRemindNotesAdapter.setRemindNotesDataList(mRemindNotesDataList);
            }

            // The edit label is reset to "edit" on every non-empty load, which leaves delete mode.
            llNoRemindNotes.setVisibility(View.GONE);
            lvRemindNotes.setVisibility(View.VISIBLE);
            llReminds.setVisibility(View.VISIBLE);
            tvEdit.setVisibility(View.VISIBLE);
            tvEdit.setText(getString(R.string.edit));
        }else
        {
            llNoRemindNotes.setVisibility(View.VISIBLE);
            llReminds.setVisibility(View.GONE);
            tvEdit.setVisibility(View.GONE);
        }
    }


    /**
     * 是否对数据进行同步，弹框
     */
    private void showCloseOpenRemindDialog(final ToggleButton toggleButton)
    {
        // Without Bluetooth no dialog is shown, and the toggle is flipped back at once.
        if(AppUtil.checkBluetooth(this))
        {
            showTipDialogCancleAndPositive(getString(R.string.sync_to_device), new View.OnClickListener()
             {
                 @Override public void onClick(View v)
                 {
                     dimissDialog();
                     // The reminder comes from the toggle's tag. The switch value is 1 if the
                     // toggle is now checked and 0 otherwise.
                     RemindData remindData = (RemindData)toggleButton.getTag();
                     byte nowSwitch = 0;
                     if(toggleButton.isChecked())
                     {
                         nowSwitch = 1;
                     }

                     procCloseOpenRemind(remindData, nowSwitch);
                 }
             }, new View.OnClickListener()
             {
                 // Cancelling undoes the toggle the user just flipped.
                 @Override public void onClick(View v)
                 {
                     dimissDialog();
                     if(tbTemp != null)
                     {
                         tbTemp.setChecked(!tbTemp.isChecked());
                     }

                 }
             });
        }else
        {
            if(tbTemp != null)
            {
                tbTemp.setChecked(!tbTemp.isChecked());
            }
        }

    }



    /**
     * Each resume with a bound device re-reads the reminders from the device. This includes coming
     * back from the editor, so new or edited reminders appear.
     */
    @Override protected void onResume()
    {
        super.onResume();
        resumeTime++;
        if(AppUtil.haveBindDevice() && resumeTime >= 1)
        {
            //若已绑定，进来的同步数据
            getRemindDatas();
        }
    }

    /**
     * 是否显示删除按钮
     */
    private void showRemindDel(boolean isShowEdl)
    {
        // Switches the label between "save" and "edit" and shows or hides the adapter's delete
        // buttons to match. The adapter must already exist.
        if(isShowEdl)
        {
            tvEdit.setText(getString(R.string.save));
            mRemindNotesAdapter.setRemindNotesAdapterDelButton(true);
        }else
        {
            tvEdit.setText(getString(R.string.edit));
            mRemindNotesAdapter.setRemindNotesAdapterDelButton(false);
        }

    }


    /**
     * Handles the back, add and edit buttons.
     */
    @OnClick ({R.id.rl_back, R.id.btn_addReminder, R.id.tv_edit})
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.btn_addReminder:
                if(AppUtil.checkBluetooth(this))
                {
                    // At most 10 local reminders are allowed. With 10 already stored, a toast is
                    // shown and the editor does not open.
                    if(RemindDataModel.getAllCount() < 10)
                    {
                        startActivity(NewEditRemindActivity.class);
                    }else
                    {
                        showToast(getString(R.string.remind_num_over));
                    }
                }
                break;
            case R.id.rl_back:
                onBackPressed();
                break;
            case R.id.tv_edit:
                String txt = tvEdit.getText().toString();
                // The current label decides the switch: "edit" enters delete mode and "save"
                // leaves it.
                if(txt.equals(getString(R.string.edit)))
                {
                    showRemindDel(true);
                }else if(txt.equals(getString(R.string.save)))
                {
                    showRemindDel(false);
                }
                break;
        }
    }

    /**
     * Pending command runnables are stopped so none run after the screen closes.
     */
    @Override public void onBackPressed()
    {
        //杀掉所有的runnable
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).killCommandRunnable();
        super.onBackPressed();
        finish();

    }
}
