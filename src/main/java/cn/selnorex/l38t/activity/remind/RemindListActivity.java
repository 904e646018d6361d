/*
 * Lists the reminders cached in the local database and keeps them in step with a paired watch over
 * Bluetooth. On open it draws the cached rows and sends the phone's current time. When that
 * DateTime command succeeds, it queries the watch's reminders, and the result of that query
 * replaces the whole local table. Switching a row on or off, or deleting a row, sends a
 * RemindSetting command and keeps a copy of the row in sendRemindData; the shared callback saves
 * that copy to the database, or deletes it, once the watch confirms. All commands report to the
 * one iResultCallback, which tells them apart by command class, action and operation code.
 */
package cn.selnorex.l38t.activity.remind;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

public class RemindListActivity extends BaseActivity{

    @BindView(R.id.lv_remind_notes)
    ListView lvRemindNotes;

    @BindView(R.id.btn_addReminder)
    Button btnAddReminder;

    @BindView(R.id.tv_edit)
    TextView tvEdit;

    //是否有本地缓存的数据
    @BindView(R.id.ll_no_remind_notes)
    LinearLayout llNoRemindNotes;

    @BindView(R.id.ll_reminds)
    LinearLayout llReminds;

    @BindView(R.id.tv_main_bar_title)
    TextView tvMainBarTitle;

    @BindView(R.id.tv_remind_tips4)
    TextView tvRemindTips4;//温馨提示4的文字内容要根据屏幕变化而变化

    //存放提醒数据的列表
    private List<RemindData> mRemindNotesDataList;
    private RemindNotesAdapter mRemindNotesAdapter;

    /**
     * init() already starts the time-then-query chain from onCreate, so the first resume skips
     * querying to avoid a second sync; later resumes, such as returning from
     * NewEditRemindActivity, re-read the watch.
     */
    private int resumeTime=0;//第一次执行onResume()不做任何事情，第二次执行onResume()的时候，才向手表询问提醒数据。

    /**
     * Holds a copy rather than the adapter's row, so a change to its switch value does not touch
     * the row on screen until the database is reloaded.
     */
    private RemindData sendRemindData;//正在发送的提醒数据
    /**
     * Shared by the DateTime command and every RemindSetting, so each branch must check the
     * command class, and for RemindSetting the action or operation, before acting.
     */
    BaseCommand.CommandResultCallback iResultCallback = new BaseCommand.CommandResultCallback()
    {

        @Override public void onSuccess(BaseCommand command)
        {
            if (command instanceof DateTime)
            {
                getRemindDatas();//同步时间后再获取提醒数据
            }else
            if (command instanceof RemindSetting)
            {
                dismissLoadingDialog();
                //操作类型：1为设置，2为删除
                if(((RemindSetting)command).getOpeartion()==1)
                {
                    //添加到数据库
                    RemindDataModel.saveOrUpdate(sendRemindData);
                    sendRemindData=null;
                    showToast(getString(R.string.setting_success));
                }else if(((RemindSetting)command).getOpeartion()==2)
                {
                    //删除此数据
                    RemindDataModel.findRemindDataModel(sendRemindData).delete();
                    sendRemindData=null;
                    showToast(getString(R.string.setting_success));
                }
                // The query from getRemindDatas lands here; the table is emptied first so
                // reminders no longer on the watch do not linger, then refilled from the list
                // GlobalDataManager collected.
                if(command.getAction()==CommandConstant.ACTION_CHECK)
                {
                    //同步提醒到手机
                    RemindDataModel.deleteAll();
                    RemindDataModel.saveAllRemindDataList(GlobalDataManager.getInstance().getRemindDatas());
                    showToast(getString(R.string.remind_sync_ok));
                }
                // The cached rows are drawn when the screen opens; this redraws them after every
                // successful RemindSetting.
                showLocalDBdata();//更新本地数据
            }
        }

        // A failed DateTime only dismisses the dialog, so no query follows and the cached rows
        // stay as drawn at start.
        @Override public void onFail(BaseCommand command)
        {
            dismissLoadingDialog();
            if (command instanceof RemindSetting)
            {
                if(command.getAction()==CommandConstant.ACTION_CHECK)
                {
                    showToast(getString(R.string.remind_sync_failed));
                }else
                if(((RemindSetting)command).getOpeartion()==1)
                {
                    //开关提醒失败
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(tbTemp!=null)
                                tbTemp.setChecked(!tbTemp.isChecked());
                        }
                    });
                    showToast(getString(R.string.setting_failed));
                }else if(((RemindSetting)command).getOpeartion()==2)
                {
                    showToast(getString(R.string.setting_failed));
                }
            }
        }
    };
    /**
     * initView runs before init because init's database refresh writes into these bound views.
     */
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_list);
        initView();
        init();
    }

    private void initView(){
        rlBar.setVisibility(View.GONE);
        tvEdit.setVisibility(View.GONE);
        tvMainBarTitle.setText(getString(R.string.title_reminds));

        //提醒列表
        lvRemindNotes.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The edit link's text doubles as the mode flag; only while it reads "save",
                // meaning delete buttons are shown, does tapping a row open the editor with that
                // reminder.
                String txt=tvEdit.getText().toString();
                if(tvEdit.getVisibility()==View.VISIBLE && txt.equals(getString(R.string.save))){
                    Intent mIntent=new Intent(RemindListActivity.this, NewEditRemindActivity.class);
                    mIntent.putExtra("editRemindData",(RemindData)mRemindNotesAdapter.getItem(position));
                    startActivity(mIntent);
                }
            }
        });

        // The fourth tip differs depending on whether the paired device has a screen.
        if(AppUtil.isDeviceHaveScreen())
        {
            tvRemindTips4.setText(getString(R.string.reminder_tips4_screen));
        }else
        {
            tvRemindTips4.setText(getString(R.string.reminder_tips4));
        }

            btnAddReminder.setBackgroundResource(R.mipmap.bg_add_remind_selnorex);
    }

    /**
     * The list must exist before showLocalDBdata, because that method calls clear on it before
     * replacing it.
     */
    private void init(){
        mRemindNotesDataList=new ArrayList<>();
        showLocalDBdata();
        if(AppUtil.checkBluetooth(this)) {
            setDateTime();
        }
    }

    /**
     * Copies field by field so the caller can change the copy's switch value without altering the
     * original row held by the adapter.
     */
    private RemindData copyRemindData(RemindData remindData)
    {
        RemindData copy=new RemindData();
        copy.remind_id=remindData.remind_id;
        copy.remind_type=remindData.remind_type;
        copy.remind_time_hours=remindData.remind_time_hours;
        copy.remind_time_minutes=remindData.remind_time_minutes;
        copy.remind_text=remindData.remind_text;
        copy.remind_week=remindData.remind_week;
        copy.remind_set_ok=remindData.remind_set_ok;
        return copy;
    }
    /**
     * 开、关 提醒
     * @param remindData
     * @param nowSwitch
     */
    private void procCloseOpenRemind(RemindData remindData, byte nowSwitch)
    {
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).clearCommandBlockingDeque();
        if(remindData !=null) {
            showBigLoadingProgress(getString(R.string.setting));
            // Hour and minute each go out as a single byte, taken from index 3 of the helper's
            // converted array.
            byte remindHour = RemindHelper.intToByteArray(remindData.remind_time_hours)[3];
            byte remindMin = RemindHelper.intToByteArray(remindData.remind_time_minutes)[3];
            byte remindCycle = 0;
            // The weekday string is converted and only the first resulting byte is kept as the
            // repeat cycle.
            remindCycle = RemindHelper.binaryStr2Bytes(remindData.remind_week)[0];
            byte remindSwitchStatus = (byte) remindData.remind_set_ok;
            byte remindType = (byte) remindData.remind_type;
            // Operation 1 with a fixed length of 11: the old type, hour, minute, cycle and switch
            // come first with no text, then the same values again with only the switch replaced by
            // nowSwitch.
            RemindSetting remindSetting = new RemindSetting(iResultCallback,
                    11, (byte) 1,
                    remindType, remindHour, remindMin, remindCycle, remindSwitchStatus, null,
                    remindType,remindHour,remindMin,remindCycle,nowSwitch);
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(remindSetting);
            // The copy carries the requested switch state, so the database save in onSuccess
            // records the new state, not the old one.
            sendRemindData = copyRemindData(remindData);
            sendRemindData.remind_set_ok = nowSwitch;
        }
    }

    private void deleteRemind(RemindData remindData)
    {
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).clearCommandBlockingDeque();
        if(remindData!=null)
        {
            showBigLoadingProgress(getString(R.string.setting));
            byte remindHour = RemindHelper.intToByteArray(remindData.remind_time_hours)[3];
            byte remindMin=RemindHelper.intToByteArray(remindData.remind_time_minutes)[3];
            byte remindCycle=0;
            remindCycle=RemindHelper.binaryStr2Bytes(remindData.remind_week)[0];
            byte remindSwitchStatus=(byte)remindData.remind_set_ok;
            byte remindType=(byte)remindData.remind_type;
            byte[] remindContent=null;
            // Length starts at 6 and grows by the UTF-8 byte count of the text: "abc" gives 9, and
            // two CJK characters at 3 bytes each give 12; empty text keeps 6 and sends no content.
            int len=6;
            if(!TextUtils.isEmpty(remindData.remind_text))
            {
                try {
                    remindContent=remindData.remind_text.getBytes("utf-8");
                    len+=remindContent.length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // Operation 2 deletes; unlike a switch change, the old and new fields are identical
            // and the text is included.
            RemindSetting remindSetting=new RemindSetting(iResultCallback,len,
                    (byte) 2,remindType,remindHour,remindMin,remindCycle,remindSwitchStatus,
                    remindContent,remindType,remindHour,remindMin,remindCycle,remindSwitchStatus);
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(remindSetting);
            // The copy is what onSuccess uses to find the database row to remove.
            sendRemindData=copyRemindData(remindData);
        }
    }

    /**
     * 获取手表的提醒数据
     */
    private void getRemindDatas(){
        // Without Bluetooth nothing is sent and no progress dialog is shown, so the cached rows
        // remain.
        if(AppUtil.checkBluetooth(this))
        {
            showBigLoadingProgress(getString(R.string.remind_syncting));
            RemindSetting remindSetting=new RemindSetting(iResultCallback,0,0);
            // Emptying the shared list first keeps entries from an earlier query out of the list
            // that onSuccess writes to the database.
            if(GlobalDataManager.getInstance().getRemindDatas()!=null)
            {
                GlobalDataManager.getInstance().getRemindDatas().clear();
            }
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(remindSetting);
        }
    }

    private void setDateTime()
    {
        showBigLoadingProgress(getString(R.string.remind_syncting));
        // Calendar months count from 0, hence the +1: March reads as 2 and is sent as 3.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        BluetoothLogger.d(TAG, "设置设备的时间=" + DateUtil.dateToSec(calendar.getTime()));
        DateTime cmmand = new DateTime(iResultCallback, 7,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(cmmand);
    }

    /**
     * 显示本地缓存的提醒数据
     */
    private void showLocalDBdata(){
        // Each refresh also resets the edit link to "edit" and hides the delete buttons, so a
        // confirmed delete ends edit mode; with zero rows, only the empty view is shown.
        int count=RemindDataModel.getAllCount();
        if(count>0)
        {
            mRemindNotesDataList.clear();
            mRemindNotesDataList=RemindDataModel.findAllRemindDatas();
            // The adapter is built once with the toggle listener and delete callback; later
            // refreshes only hand it the newly read list.
            if(mRemindNotesAdapter==null)
            {
                mRemindNotesAdapter=new RemindNotesAdapter(this,mRemindNotesDataList,itemToggleButtonClick,false);
                mRemindNotesAdapter.setRemindNotesAdapterDelButton(false);
                mRemindNotesAdapter.setRemindNotesAdapterDelListener(new RemindNotesAdapter.RemindNotesAdapterDelListener() {
                    @Override
                    public void onDel(RemindData remindData) {
                        deleteRemind(remindData);
                    }
                });
                lvRemindNotes.setAdapter(mRemindNotesAdapter);
            }else{
                mRemindNotesAdapter.setRemindNotesAdapterDelButton(false);
                mRemindNotesAdapter.setRemindNotesDataList(mRemindNotesDataList);
            }
            llNoRemindNotes.setVisibility(View.GONE);
            lvRemindNotes.setVisibility(View.VISIBLE);
            llReminds.setVisibility(View.VISIBLE);
            tvEdit.setVisibility(View.VISIBLE);
            tvEdit.setText(getString(R.string.edit));
        }else {
            llNoRemindNotes.setVisibility(View.VISIBLE);
            llReminds.setVisibility(View.GONE);
            tvEdit.setVisibility(View.GONE);
        }
    }

    /**
     * The last switch the user tapped, kept so cancel, missing Bluetooth or a failed command can
     * flip it back.
     */
    private ToggleButton tbTemp=null;
    /**
     * 显示 开、关 闹钟提醒的确认对话框
     */
    private void showCloseOpenRemindDialog(final ToggleButton toggleButton){
        // By the time the dialog shows, the switch has already flipped, so confirm reads its
        // current checked state as the requested value (1 on, 0 off) and cancel undoes the flip.
        if(AppUtil.checkBluetooth(this)) {
            showTipDialogCancleAndPositive(
                    getString(R.string.sync_to_device),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dimissDialog();
                            RemindData remindData = (RemindData) toggleButton.getTag();
                            byte nowSwitch = 0;
                            if (toggleButton.isChecked()) {
                                nowSwitch = 1;
                            }
                            procCloseOpenRemind(remindData, nowSwitch);
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dimissDialog();
                            if(tbTemp!=null)
                            {
                               tbTemp.setChecked(!tbTemp.isChecked());
                            }
                        }
                    });
        }else
        {
            // Without Bluetooth the tap is undone at once and no dialog appears.
            if(tbTemp!=null)
            {
                tbTemp.setChecked(!tbTemp.isChecked());
            }
        }
    }

    /**
     * The adapter attaches this to each row's switch; the switch's tag carries the RemindData that
     * the dialog sends.
     */
    private View.OnClickListener itemToggleButtonClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tbTemp=((ToggleButton)v);
            showCloseOpenRemindDialog((ToggleButton)v);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime++;
        // Querying needs a bound device and is skipped on the first resume, which follows
        // onCreate's own sync.
        if(AppUtil.haveBindDevice() && resumeTime>1) {
            getRemindDatas();
        }
    }

    @OnClick({R.id.btn_addReminder, R.id.tv_edit})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.btn_addReminder://新增提醒事项
                if(AppUtil.checkBluetooth(this))
                {
                    // At most 10 reminders, counted from the local database rather than the watch.
                    if(RemindDataModel.getAllCount()<10) {
                        startActivity(NewEditRemindActivity.class);
                    }else
                    {
                        showToast(getString(R.string.remind_num_over));
                    }
                }
                break;
            case R.id.tv_edit:
                String txt=tvEdit.getText().toString();
                // Toggles between browsing ("edit") and edit mode ("save"), which shows the delete
                // buttons and lets a row tap open the editor.
                if(txt.equals(getString(R.string.edit)))
                {
                    tvEdit.setText(getString(R.string.save));
                    mRemindNotesAdapter.setRemindNotesAdapterDelButton(true);
                }else if(txt.equals(getString(R.string.save)))
                {
                    tvEdit.setText(getString(R.string.edit));
                    mRemindNotesAdapter.setRemindNotesAdapterDelButton(false);
                }
                break;
        }
    }

    /**
     * The bar's return button goes through onBackPressed, so both ways out stop Bluetooth command
     * processing first.
     */
    @OnClick(R.id.rl_bar_return)
    public void onClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Command processing in the Bluetooth manager is stopped before the screen closes.
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).killCommandRunnable();
        super.onBackPressed();
        finish();
    }
}
