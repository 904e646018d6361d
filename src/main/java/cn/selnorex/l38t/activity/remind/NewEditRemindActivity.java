/*
 * Lets the user create a reminder, or edit one passed in the intent, and sends it to the Bluetooth
 * device as a RemindSetting command. The reminder is stored locally only after the device reports
 * success. onResume fills the form once, either from the intent's RemindData or from the current
 * time. After that, the radio group, the week toggles and the time popup feed remindType, the week
 * string and tvTime. Saving goes through a confirm dialog and a Bluetooth check into
 * buildSendRemind, which validates with sendPreCheck, keeps the built reminder in sendToRemindData
 * and sends it; iResultCallback then saves or discards that reminder.
 */
package cn.selnorex.l38t.activity.remind;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.l38t.constant.AppUtil;
import cn.selnorex.l38t.listeners.EditTextByteLimitWatcher;
import cn.selnorex.l38t.model.database.RemindDataModel;
import com.selnorex.bluetooth.utils.BluetoothLogger;
import cn.selnorex.l38t.utils.RemindHelper;
import cn.selnorex.l38t.utils.TimeWheelPopupWindow;

import com.selnorex.bluetooth.bean.RemindData;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.protocol.command.data.RemindSetting;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

/**
 * Keeps the form state shared by the view callbacks and the device result: editRemindData decides
 * add or edit, remindType holds the chosen code, and sendToRemindData holds the reminder waiting
 * for the device's answer.
 */
public class NewEditRemindActivity extends BaseActivity
{
    /*
    提醒类型
    吃饭-0
    吃药-1
    睡觉-3
    起床-4
    运动-5
    自定义-7
    休息-8
     */

    @BindView(R.id.ll_week)
    LinearLayout llWeek;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.rp_remainds_type)
    RadioGroup rpRemaindsType;
    @BindView(R.id.ll_note)
    LinearLayout llNote;
    @BindView(R.id.tv_note_left)
    TextView tvNoteLeft;
    @BindView(R.id.et_note)
    EditText etNote;
    @BindView(R.id.radiobutton6)
    RadioButton radiobutton6;

    private RemindData editRemindData;
    /**
     * -1 means no type has been chosen, and sendPreCheck refuses to send while it stays -1; it
     * changes only in setRemindType, when a radio button gets checked.
     */
    private int remindType = -1;
    // 时间选择
    private TimeWheelPopupWindow wheelWindow;
    /**
     * Hour and minute picked on the time wheels; showTimeDialog reloads both from tvTime each time
     * it opens, so values scrolled and then cancelled are dropped.
     */
    private int mCurrentHourItem = 0;
    private int mCurrentMinItem = 0;
    private boolean isShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_remind);
        setTitle(getString(R.string.title_reminds));
        initView();
    }

    private void initView()
    {
        llNote.setVisibility(View.GONE);
        // The custom type, radiobutton6, is hidden on devices without a screen, so there the user
        // can only pick preset types.
        if (!AppUtil.isDeviceHaveScreen())
        {
            radiobutton6.setVisibility(View.GONE);
        }
        else
        {
            radiobutton6.setVisibility(View.VISIBLE);
        }

        // Checking a button, whether by the user or by choiceNoteType when an edit loads, lands
        // here and sets remindType.
        rpRemaindsType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                setRemindType(checkedId);
            }
        });

        // The 20-byte UTF-8 limit matches the counter kept by textWatcher, which is handed to this
        // watcher.
        etNote.addTextChangedListener(new EditTextByteLimitWatcher(etNote, textWatcher, 20, "utf-8"));
    }

    /**
     * 设置提醒类型
     *
     * @param checkedId : selectId
     */
    private void setRemindType(int checkedId)
    {
        // Maps each radio button id to the device's type code, e.g. radiobutton1 gives 8; an
        // unknown id leaves remindType as it was.
        switch (checkedId)
        {
            case R.id.radiobutton:
            {
                remindType = 5;
                break;
            }
            case R.id.radiobutton1:
            {
                remindType = 8;
                break;
            }
            case R.id.radiobutton2:
            {
                remindType = 3;
                break;
            }
            case R.id.radiobutton3:
            {
                remindType = 0;
                break;
            }
            case R.id.radiobutton4:
            {
                remindType = 1;
                break;
            }
            case R.id.radiobutton5:
            {
                remindType = 4;
                break;
            }
            case R.id.radiobutton6:
            {
                remindType = CommandConstant.REMINDTYPE_CUSTOM;
                break;
            }
            default:
                break;
        }

        // Without a screen, the note row stays hidden as initView left it, so the custom-type
        // handling is skipped.
        if (AppUtil.isDeviceHaveScreen())
        {
            doSelectRemindType(remindType);
        }
    }

    /**
     * 选择提醒类型
     *
     * @param remindType : remindType
     */
    private void doSelectRemindType(int remindType)
    {
        // Choosing custom shows the note field and fills in the default custom label only if the
        // field is blank, so text the user typed earlier is kept; any other type hides the field.
        if (remindType == CommandConstant.REMINDTYPE_CUSTOM)
        {
            llNote.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(etNote.getText().toString().trim()))
            {
                etNote.setText(getString(R.string.remind_type_custom));
            }
        }
        else
        {
            llNote.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Runs on the first resume only, so the fields are loaded from the intent's reminder, or set
        // to the current time, once; what the user picked survives a pause.
        if (isShown)
        {
            return;
        }
        isShown = true;
        // The extra editRemindData marks edit mode; when it is absent the field stays null and
        // later code treats the save as an add.
        editRemindData = (RemindData) getIntent().getSerializableExtra("editRemindData");
        if (editRemindData != null)
        {
            showRemindDataView(editRemindData);
        }
        else
        {
            // A new reminder starts at the current hour and minute, e.g. 14 and 7 show as "14:07".
            mCurrentHourItem = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            mCurrentMinItem = Calendar.getInstance().get(Calendar.MINUTE);
            setTextViewTime(mCurrentHourItem, mCurrentMinItem);
        }
    }

    /**
     * 展示提醒控件
     *
     * @param remindData : remindData
     */
    private void showRemindDataView(RemindData remindData)
    {
        // Checking the radio button inside choiceNoteType fires the group listener, so remindType
        // is set here as well as the note text.
        choiceNoteType(remindData);
        String weekString = remindData.remind_week;
        // The week is applied only when the stored string has exactly seven characters and llWeek
        // has as many children; otherwise the toggles stay as laid out.
        if (!TextUtils.isEmpty(weekString) && weekString.trim().length() == 7
                && llWeek.getChildCount() == weekString.trim().length())
        {
            int totalIndex = llWeek.getChildCount() - 1;
            for (int i = 0; i <= weekString.trim().length() - 1; i++)
            {
                // Character i maps to child count-1-i, the same reversed order getWeekString
                // writes, so "0000001" checks only the first child.
                ToggleButton btn = (ToggleButton) llWeek.getChildAt(totalIndex - i);
                if (btn != null)
                {

                    if (weekString.substring(i, i + 1).equals("1"))
                    {
                        btn.setChecked(true);
                    }
                    else
                    {
                        btn.setChecked(false);
                    }
                }
            }
        }

        mCurrentHourItem = remindData.remind_time_hours;
        mCurrentMinItem = remindData.remind_time_minutes;
        setTextViewTime(mCurrentHourItem, mCurrentMinItem);
    }

    /**
     * 选择类型
     *
     * @param remindData : remindData
     */
    private void choiceNoteType(RemindData remindData)
    {
        // Preset types overwrite the note with their own label; a type not matched here leaves the
        // note and the radio group unchanged, so remindType stays -1.
        if (remindData.remind_type == 5)
        {
            etNote.setText(getString(R.string.remind_type_sport));
            ((RadioButton) findViewById(R.id.radiobutton)).setChecked(true);
        }
        else if (remindData.remind_type == 8)
        {
            etNote.setText(getString(R.string.remind_type_break));
            ((RadioButton) findViewById(R.id.radiobutton1)).setChecked(true);
        }
        else if (remindData.remind_type == 3)
        {
            etNote.setText(getString(R.string.remind_type_sleep));
            ((RadioButton) findViewById(R.id.radiobutton2)).setChecked(true);
        }
        else if (remindData.remind_type == 0)
        {
            etNote.setText(getString(R.string.remind_type_eat));
            ((RadioButton) findViewById(R.id.radiobutton3)).setChecked(true);
        }
        else if (remindData.remind_type == 1)
        {
            etNote.setText(getString(R.string.remind_type_medicine));
            ((RadioButton) findViewById(R.id.radiobutton4)).setChecked(true);
        }
        else if (remindData.remind_type == 4)
        {
            etNote.setText(getString(R.string.remind_type_wake_up));
            ((RadioButton) findViewById(R.id.radiobutton5)).setChecked(true);
        }
        else if (remindData.remind_type == CommandConstant.REMINDTYPE_CUSTOM)
        {
            // A custom reminder shows its saved text, or the default custom label when that text
            // is empty.
            if (!TextUtils.isEmpty(remindData.remind_text))
            {
                etNote.setText("" + remindData.remind_text);
            }
            else
            {
                etNote.setText("" + getString(R.string.remind_type_custom));
            }

            ((RadioButton) findViewById(R.id.radiobutton6)).setChecked(true);
        }
    }

    /**
     * 构建发送提醒
     */
    private void buildSendRemind()
    {
        // Nothing is built or sent when a check fails; sendPreCheck has already shown the reason
        // as a toast.
        if (sendPreCheck())
        {
            RemindData remindData = new RemindData();
            // An edit keeps the stored id and on/off state, so a stored id above 0 makes
            // sendRemindToDevice issue an update; a new reminder gets id -1 and is switched on.
            if (editRemindData != null)
            {
                remindData.remind_id = editRemindData.remind_id;
                remindData.remind_set_ok = editRemindData.remind_set_ok;
            }
            else
            {
                remindData.remind_id = -1; //默认-1
                remindData.remind_set_ok = 1; //开启 1
            }

            // The time is read back from tvTime rather than from mCurrentHourItem, so wheel values
            // that were scrolled but cancelled are not sent.
            int[] timeIndex = getTextTime(tvTime.getText().toString());
            // sendPreCheck rejected -1, and remindType leaves -1 only through a radio selection,
            // so the lookup of the checked button below finds one.
            remindData.remind_type = remindType;
            // The note text is sent for every type; a preset type whose note is filled sends its own
            // label, as an edit loads it, not a text left from the type picked before.
            remindData.remind_text = remindType == CommandConstant.REMINDTYPE_CUSTOM || TextUtils.isEmpty(etNote.getText())
                    ? etNote.getText().toString() : ((RadioButton) findViewById(rpRemaindsType.getCheckedRadioButtonId())).getText().toString();
            remindData.remind_time_hours = timeIndex[0];
            remindData.remind_time_minutes = timeIndex[1];
            remindData.remind_week = getWeekString();

            // Either branch of iResultCallback closes this loading dialog.
            showBigLoadingProgress(getString(R.string.setting));
            // Kept in a field because the callback, not this method, saves it to RemindDataModel
            // once the device confirms.
            sendToRemindData = remindData;
            sendRemindToDevice(remindData);
        }
    }

    private RemindData sendToRemindData;

    /**
     * 发送提醒
     *
     * @param remindData : remindData
     */
    private void sendRemindToDevice(RemindData remindData)
    {
        // The base length is 6 for an add and 11 for an update, plus the note's UTF-8 byte count
        // below; e.g. an update with a 6-byte note gives 17.
        int len = 6;
        byte operation;
        // An id of 0 or below, including the -1 given to new reminders, is sent as an add (0x00).
        if (remindData.remind_id > 0)
        {
            // 更新
            operation = 0x01;
            len = 11;
        }
        else
        {
            operation = 0x00;
        }

        byte oldRemindType; //原提醒类型（编辑时为修改前的值）
        byte newRemindType; //真正设置的提醒类型

        // Codes 0 to 6 and 8 pass through unchanged; any other value, including the custom code,
        // is sent as REMINDTYPE_CUSTOM. Old and new start equal, and old is replaced below when
        // editing.
        if (remindData.remind_type == 0)
        {
            oldRemindType = 0;
            newRemindType = 0;
        }
        else if (remindData.remind_type == 1)
        {
            oldRemindType = 1;
            newRemindType = 1;
        }
        else if (remindData.remind_type == 2)
        {
            oldRemindType = 2;
            newRemindType = 2;
        }
        else if (remindData.remind_type == 3)
        {
            oldRemindType = 3;
            newRemindType = 3;
        }
        else if (remindData.remind_type == 4)
        {
            oldRemindType = 4;
            newRemindType = 4;
        }
        else if (remindData.remind_type == 5)
        {    //运动
            newRemindType = 5;
            oldRemindType = 5;
        }
        else if (remindData.remind_type == 6)
        {
            oldRemindType = 6;
            newRemindType = 6;
        }
        else if (remindData.remind_type == 8)
        {
            oldRemindType = 8;
            newRemindType = 8;
        }
        else
        {
            oldRemindType = CommandConstant.REMINDTYPE_CUSTOM;
            newRemindType = CommandConstant.REMINDTYPE_CUSTOM;
        }

        // For an add, the old fields simply repeat the new values.
        byte oldRemindHour = RemindHelper.intToByteArray(remindData.remind_time_hours)[3];
        byte oldRemindMin = RemindHelper.intToByteArray(remindData.remind_time_minutes)[3];
        // 根据周得到一个字节
        byte oldRemindCycle = RemindHelper.binaryStr2Bytes(remindData.remind_week)[0];
        byte oldRemindSwitchStatus = (byte) remindData.remind_set_ok;

        // These values come from the intent's copy, which this screen only reads, so they still
        // match the reminder as stored before the edit.
        if (editRemindData != null)
        {
            // 编辑时使用修改前的值
            oldRemindType = (byte) editRemindData.remind_type;
            oldRemindHour = RemindHelper.intToByteArray(editRemindData.remind_time_hours)[3];
            oldRemindMin = RemindHelper.intToByteArray(editRemindData.remind_time_minutes)[3];
            oldRemindCycle = RemindHelper.binaryStr2Bytes(editRemindData.remind_week)[0];
            oldRemindSwitchStatus = (byte) editRemindData.remind_set_ok;
        }

        byte[] contentBytes = null;
        // An empty note sends null content and leaves len unchanged.
        if (!TextUtils.isEmpty(remindData.remind_text))
        {
            try
            {
                contentBytes = remindData.remind_text.getBytes("utf-8");
                len += contentBytes.length;
            }
            catch (UnsupportedEncodingException e)
            {
                // Java guarantees UTF-8 support, so this branch is not expected to run.
                e.printStackTrace();
            }
        }

        byte newRemindHour = RemindHelper.intToByteArray(remindData.remind_time_hours)[3];
        byte newRemindMin = RemindHelper.intToByteArray(remindData.remind_time_minutes)[3];
        byte newRemindCycle = RemindHelper.binaryStr2Bytes(remindData.remind_week)[0];
        byte newRemindSwitchStatus = (byte) remindData.remind_set_ok;

        // The outcome arrives through iResultCallback, which decides whether the reminder is saved
        // locally.
        RemindSetting remindSetting = new RemindSetting(iResultCallback, len, operation, oldRemindType, oldRemindHour, oldRemindMin, oldRemindCycle, oldRemindSwitchStatus, contentBytes, newRemindType, newRemindHour, newRemindMin, newRemindCycle, newRemindSwitchStatus);
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(remindSetting);
    }

    private boolean sendPreCheck()
    {
        // Only the first failing rule shows a toast: the type and note checks exclude each other,
        // and each later check runs only while ok is still true.
        boolean ok = true;
        if (remindType == -1)
        {
            ok = false;
            showToast(getString(R.string.select_remind_type));
        }

        if (remindType == CommandConstant.REMINDTYPE_CUSTOM)
        {
            if (TextUtils.isEmpty(etNote.getText().toString().trim()))
            {
                ok = false;
                showToast(getString(R.string.remind_content_null));
            }
        }

        if (ok)
        {
            // With seven toggles, "0000000" means no day is selected.
            if (getWeekString().equals("0000000"))
            { // 如果没有设置星期则不让设置
                ok = false;
                showToast(getString(R.string.select_remind_day));
            }
        }

        if (ok)
        {
            if (editRemindData == null)
            { // 如果是增加的话
                // Only adds are capped: with 10 or more stored reminders a new one is refused,
                // while edits pass.
                int allCount = RemindDataModel.getAllCount();
                if (allCount >= 10)
                {
                    ok = false;
                    showToast(getString(R.string.remind_num_over_max));
                }
            }
        }

        if (ok)
        {
            boolean flag;
            // The clash check uses the time shown in tvTime. An edit is checked against the stored
            // reminder and an add against the chosen week string; a false result blocks sending.
            int[] timeIndex = getTextTime(tvTime.getText().toString());
            if (editRemindData != null)
            { // 编辑提醒
                flag = RemindDataModel.checkRemindHaveSameTime(editRemindData, timeIndex[0], timeIndex[1]);
            }
            else
            {
                flag = RemindDataModel.checkTime(getWeekString(), timeIndex[0], timeIndex[1]);
            }

            if (!flag)
            {
                ok = false;
                showToast(getString(R.string.remind_time_same));
            }
        }
        return ok;
    }

    private void setTextViewTime(int hour, int mins)
    {
        // Zero-pads both parts, e.g. 9 and 5 give "09:05", the form getTextTime splits back.
        tvTime.setText(String.format("%02d", hour) + ":" + String.format("%02d", mins));
    }

    /**
     * 这个星期是个二进制格式，记住；
     *
     * @return week string
     */
    private String getWeekString()
    {
        // Builds the string from the last child to the first, so the first child becomes the last
        // character; e.g. with only the first toggle on, the result is "0000001". Every child is
        // cast to ToggleButton.
        StringBuffer strRemindWeek = new StringBuffer();
        int count = llWeek.getChildCount();
        for (int i = count - 1; i >= 0; i--)
        { // 倒序遍历
            ToggleButton toggleButton = (ToggleButton) llWeek.getChildAt(i);
            if (toggleButton.isChecked())
            {
                strRemindWeek.append("1");
            }
            else
            {
                strRemindWeek.append("0");
            }
        }
        BluetoothLogger.i(TAG, "周日、六、五、四、三、二、一：" + strRemindWeek.toString().trim());
        return strRemindWeek.toString().trim();
    }

    @OnClick({R.id.tv_time, R.id.btn_save})
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tv_time:
            { // 选择提醒时间
                showTimeDialog();
                break;
            }

            case R.id.btn_save:
            { // 提交
                // The reminder is sent only after the user confirms and AppUtil.checkBluetooth
                // passes; otherwise nothing changes.
                showTipDialogCancleAndPositive(getString(R.string.sync_to_device), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dimissDialog();
                        if (AppUtil.checkBluetooth(NewEditRemindActivity.this))
                        {
                            buildSendRemind();
                        }
                    }
                });
                break;
            }
        }
    }

    /**
     * show the time selector dialog
     */
    private void showTimeDialog()
    {
        // Only one popup exists at a time, so an open one is closed first.
        if (wheelWindow != null)
        {
            wheelWindow.dismiss();
            wheelWindow = null;
        }
        // The wheels start from the time shown, so a cancelled pick never carries into the next
        // opening.
        int[] timeItem = getTextTime(tvTime.getText().toString());
        mCurrentHourItem = timeItem[0];
        mCurrentMinItem = timeItem[1];

        wheelWindow = new TimeWheelPopupWindow(this, 6, mCurrentHourItem, mCurrentMinItem, new OnWheelScrollListener()
        {
            @Override
            public void onScrollingStarted(WheelView wheel)
            {

            }

            @Override
            public void onScrollingFinished(WheelView wheel)
            {
                // Wheels are told apart by tag: the one tagged "1001" sets the hour and "1002"
                // sets the minute, each using its current item index as the value.
                if (!TextUtils.isEmpty(wheel.getTag().toString()) && wheel.getTag().toString().equals("1001"))
                {
                    mCurrentHourItem = wheel.getCurrentItem();
                }
                else if (!TextUtils.isEmpty(wheel.getTag().toString()) && wheel.getTag().toString().equals("1002"))
                {
                    mCurrentMinItem = wheel.getCurrentItem();
                }
            }
        }, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.timeWheelSave:
                    {
                        Log.d(TAG, "当前选择时间:" + mCurrentHourItem + ":" + mCurrentMinItem);
                        // Only saving copies the picked values into tvTime, which is what
                        // buildSendRemind and sendPreCheck read.
                        setTextViewTime(mCurrentHourItem, mCurrentMinItem);
                        wheelWindow.dismiss();
                        break;
                    }

                    case R.id.timeWheelCancel:
                    {
                        // Cancel leaves tvTime unchanged.
                        wheelWindow.dismiss();
                        break;
                    }
                }
            }
        });

        wheelWindow.showAtLocation((View) findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * String 2 int[]
     *
     * @param txt : txt
     * @return int[]
     */
    public static int[] getTextTime(String txt)
    {
        int[] times;
        // Returns {0, 0} for null, empty or malformed text; e.g. "07:05" gives {7, 5}. Non-numeric
        // parts make Integer.parseInt throw NumberFormatException.
        if (txt == null || "".equals(txt))
        {
            times = new int[]{0, 0};
        }
        else
        {
            String[] values = txt.split(":");
            if (values != null && values.length == 2 && !TextUtils.isEmpty(values[0]) && !TextUtils.isEmpty(values[1]))
            {
                int hour = Integer.parseInt(values[0]);
                int min = Integer.parseInt(values[1]);
                times = new int[]{hour, min};
            }
            else
            {
                times = new int[]{0, 0};
            }
        }
        return times;
    }

    /**
     * listen the text change
     */
    private TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            try
            {
                // Counts UTF-8 bytes, not characters, e.g. "abc" shows 3/20; a count above 20
                // leaves the previous counter text.
                int size = s.toString().getBytes("utf-8").length;
                if (size <= 20)
                {
                    tvNoteLeft.setText(size + "/20");
                }
            }
            catch (UnsupportedEncodingException e)
            {
            }
        }
    };

    BaseCommand.CommandResultCallback iResultCallback = new BaseCommand.CommandResultCallback()
    {
        @Override
        public void onSuccess(BaseCommand cmd)
        {
            // The dialog closes for any command result, but only a RemindSetting success saves the
            // pending reminder to RemindDataModel and closes the screen.
            dismissLoadingDialog();
            if (cmd instanceof RemindSetting)
            {
                RemindDataModel.saveOrUpdate(sendToRemindData);
                sendToRemindData = null;
                showToast(getString(R.string.setting_success));
                finish();
            }

        }

        @Override
        public void onFail(BaseCommand cmd)
        {
            dismissLoadingDialog();
            // On failure nothing is saved and the screen stays open so the user can try again; the
            // next save builds a new pending reminder.
            sendToRemindData = null;
            showToast(getString(R.string.setting_failed));
        }
    };
}
