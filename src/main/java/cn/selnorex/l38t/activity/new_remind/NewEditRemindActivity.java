/*
 * Screen for creating or editing a watch reminder, opened with an optional "editRemindData" extra
 * that switches it from add to edit mode. The user picks a type, a time, weekdays and, on watches
 * with a screen, a custom note. Saving validates the input, asks for confirmation, builds a
 * RemindData and sends it to the watch as a RemindSetting Bluetooth command. Only when the watch
 * confirms is the record written to the local database and the screen closed. remindType,
 * editRemindData and sendToRemindData carry state between the picker callbacks, the send step and
 * the result callback.
 */
package cn.selnorex.l38t.activity.new_remind;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.UI.show.HourMinView;
import cn.selnorex.l38t.UI.show.NewWeekView;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.l38t.constant.AppUtil;
import cn.selnorex.l38t.model.database.RemindDataModel;
import cn.selnorex.l38t.utils.EditorInputFilter;
import cn.selnorex.l38t.utils.RemindHelper;
import cn.selnorex.l38t.utils.SystemTools;

import com.selnorex.bluetooth.bean.RemindData;
import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.protocol.command.data.RemindSetting;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public class NewEditRemindActivity extends BaseActivity {
    @BindView(R.id.rp_remainds_type)
    RadioGroup rpRemaindsType;
    @BindView(R.id.ll_note)
    LinearLayout llNote;
    @BindView(R.id.hmView)
    HourMinView hmView;
    @BindView(R.id.tv_note_left)
    TextView tvNoteLeft;
    @BindView(R.id.et_note)
    EditText etNote;
    @BindView(R.id.weekView)
    NewWeekView weekView;
    @BindView(R.id.radiobutton6)
    RadioButton radiobutton6;

    /**
     * -1 means no type picked yet, which sendPreCheck rejects; it is set only through the radio
     * group listener, including when an edit is loaded.
     */
    private int remindType = -1;
    private int mCurrentHourItem = 0;
    private int mCurrentMinItem = 0;
    private boolean isShown = false;
    /**
     * Record waiting for the watch's answer: set just before sending, saved by onSuccess and
     * cleared on either result.
     */
    private RemindData sendToRemindData;
    /**
     * Non-null only in edit mode; it supplies the id, the switch state and the "old" half of the
     * command, and it relaxes the count limit in sendPreCheck.
     */
    private RemindData editRemindData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_remind_add);
        setTitle(getString(R.string.title_reminds));
        initView();
    }

    private void initView() {
        llNote.setVisibility(View.GONE);
        // Screenless watches hide the custom option, so the custom type, and with it the note
        // field, can't be reached there.
        if (!AppUtil.isDeviceHaveScreen()) {
            radiobutton6.setVisibility(View.GONE);
        } else {
            radiobutton6.setVisibility(View.VISIBLE);
        }

        rpRemaindsType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                setRemindType(checkedId);
            }
        });

        // The limit of 20 matches the byte counter shown by textWatcher.
        EditorInputFilter.setEditorFilter(etNote, 20, true, true, false, false);
        etNote.addTextChangedListener(this.textWatcher);
    }

    /**
     * 类型选择
     */
    private void setRemindType(int checkedId) {
        // Preset types close the keyboard; the custom case leaves it open so the user can type the
        // note.
        switch (checkedId) {
            case R.id.radiobutton://运动
                remindType = 5;
                SystemTools.hideKeyboard(this);
                break;
            case R.id.radiobutton1://休息
                remindType = 8;
                SystemTools.hideKeyboard(this);
                break;
            case R.id.radiobutton2://睡觉
                remindType = 3;
                SystemTools.hideKeyboard(this);
                break;
            case R.id.radiobutton3://饮食
                remindType = 0;
                SystemTools.hideKeyboard(this);
                break;
            case R.id.radiobutton4://吃药
                remindType = 1;
                SystemTools.hideKeyboard(this);
                break;
            case R.id.radiobutton5://起床
                remindType = 4;
                SystemTools.hideKeyboard(this);
                break;
            case R.id.radiobutton6://自定义
                remindType = CommandConstant.REMINDTYPE_CUSTOM;
                break;
        }

        // On screenless watches the note field is never shown, so it stays hidden after initView.
        if (AppUtil.isDeviceHaveScreen()) {//有屏手表
            doSelectRemindType(remindType);
        }
    }

    private void doSelectRemindType(int remindType) {
        if (remindType == CommandConstant.REMINDTYPE_CUSTOM) {
            llNote.setVisibility(View.VISIBLE);
            // Filling the default label when the note is blank means a newly picked custom type
            // passes the empty-note check in sendPreCheck unless the user clears it.
            if (TextUtils.isEmpty(etNote.getText().toString().trim())) {
                etNote.setText(getString(R.string.remind_type_custom));
            }

        } else {
            llNote.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on the first resume only, so the views are set from the intent, or to the
        // current clock, once; what the user picked survives a pause.
        if (isShown) {
            return;
        }
        isShown = true;
        editRemindData = (RemindData) getIntent().getSerializableExtra("editRemindData");
        if (editRemindData != null) {
            showRemindDataView(editRemindData);
        } else {
            mCurrentHourItem = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            mCurrentMinItem = Calendar.getInstance().get(Calendar.MINUTE);
            hmView.setTime(mCurrentHourItem, mCurrentMinItem);
        }
    }

    /**
     * Checking a radio button here fires the group listener, so setRemindType sets remindType for
     * the edit; the note is written before the check so a stored custom text is kept.
     */
    private void showRemindDataView(RemindData remindData) {
        // 提醒类型
        choiceNoteType(remindData);
        //重复时间星期
        setWeekString(remindData.remind_week);
        //小时
        mCurrentHourItem = remindData.remind_time_hours;
        //分钟
        mCurrentMinItem = remindData.remind_time_minutes;
        hmView.setTime(mCurrentHourItem, mCurrentMinItem);
    }


    /**
     * A stored type with no matching button, such as 2 or 6, checks nothing, so remindType stays
     * -1 and saving is refused.
     */
    private void choiceNoteType(RemindData remindData) {
        if (remindData.remind_type == 5) {//运动
            etNote.setText(getString(R.string.remind_type_sport));
            RadioButton rb = (RadioButton) findViewById(R.id.radiobutton);
            rb.setChecked(true);
        } else if (remindData.remind_type == 8) {//休息
            etNote.setText(getString(R.string.remind_type_break));
            RadioButton rb1 = (RadioButton) findViewById(R.id.radiobutton1);
            rb1.setChecked(true);
        } else if (remindData.remind_type == 3) {//睡觉
            etNote.setText(getString(R.string.remind_type_sleep));
            RadioButton rb2 = (RadioButton) findViewById(R.id.radiobutton2);
            rb2.setChecked(true);
        } else if (remindData.remind_type == 0) {//饮食
            etNote.setText(getString(R.string.remind_type_eat));
            RadioButton rb3 = (RadioButton) findViewById(R.id.radiobutton3);
            rb3.setChecked(true);
        } else if (remindData.remind_type == 1) {//吃药
            etNote.setText(getString(R.string.remind_type_medicine));
            RadioButton rb4 = (RadioButton) findViewById(R.id.radiobutton4);
            rb4.setChecked(true);
        } else if (remindData.remind_type == 4) {//起床
            etNote.setText(getString(R.string.remind_type_wake_up));
            RadioButton rb5 = (RadioButton) findViewById(R.id.radiobutton5);
            rb5.setChecked(true);
        } else if (remindData.remind_type == CommandConstant.REMINDTYPE_CUSTOM) {//自定义
            if (!TextUtils.isEmpty(remindData.remind_text)) {
                etNote.setText(remindData.remind_text + "");
            } else {
                etNote.setText("" + getString(R.string.remind_type_custom));
            }
            RadioButton rb6 = (RadioButton) findViewById(R.id.radiobutton6);
            rb6.setChecked(true);
        }
    }


    /**
     * 构建一个提醒数据
     */
    private void buildSendRemind() {
        // The checks run again here, after the confirm dialog and Bluetooth check, in front of
        // building the record.
        if (sendPreCheck()) {
            RemindData remindData = new RemindData();
            // 重新编辑提醒
            if (editRemindData != null) {
                remindData.remind_id = editRemindData.remind_id;
                remindData.remind_set_ok = editRemindData.remind_set_ok;
                // 新增提醒
            } else {
                // New reminders get id -1, which keeps sendRemindToDevice in add mode, and start
                // switched on.
                remindData.remind_id = -1;
                remindData.remind_set_ok = 1;
            }

            // getTime returns the hour at index 0 and the minute at index 1.
            int[] timeIndex = hmView.getTime();
            // 提醒类型
            remindData.remind_type = remindType;
            // A preset type whose note is filled sends its own label, as an edit loads it, not a
            // text left from the type picked before.
            remindData.remind_text = remindType == CommandConstant.REMINDTYPE_CUSTOM || TextUtils.isEmpty(etNote.getText())
                    ? etNote.getText().toString() : ((RadioButton) findViewById(rpRemaindsType.getCheckedRadioButtonId())).getText().toString();
            // 提醒 时
            remindData.remind_time_hours = timeIndex[0];
            // 提醒 分
            remindData.remind_time_minutes = timeIndex[1];
            // 提醒 日期
            remindData.remind_week = getWeekString();

            showBigLoadingProgress(getString(R.string.setting));
            // Kept so the callback can save exactly what was sent.
            sendToRemindData = remindData;

            sendRemindToDevice(remindData);
        }


    }

    /**
     * 发送提醒数据到手表
     *
     * @param remindData 提醒数据
     */
    private void sendRemindToDevice(RemindData remindData) {
        // Base length 6 for an add; an edit (id above 0) uses option 1 and length 11. An id of 0
        // or below, such as the -1 of a new reminder, keeps option 0 and length 6.
        int contentLength = 6;
        byte optionCode = 0;
        // 已存在的提醒：编辑操作，命令长度更长
        if (remindData.remind_id > 0) {
            optionCode = 1;
            contentLength = 11;
        }

        byte newRemindType = CommandConstant.REMINDTYPE_CUSTOM;
        byte oldRemindType = CommandConstant.REMINDTYPE_CUSTOM;


        // Types 0 to 6 and 8 go out as the same byte; any other value, the custom type included,
        // becomes REMINDTYPE_CUSTOM.
        if (remindData.remind_type == 0) {
            newRemindType = 0;
            oldRemindType = 0;
        } else if (remindData.remind_type == 1) {
            newRemindType = 1;
            oldRemindType = 1;
        } else if (remindData.remind_type == 2) {
            newRemindType = 2;
            oldRemindType = 2;
        } else if (remindData.remind_type == 3) {
            newRemindType = 3;
            oldRemindType = 3;
        } else if (remindData.remind_type == 4) {
            newRemindType = 4;
            oldRemindType = 4;
        } else if (remindData.remind_type == 5) {
            newRemindType = 5;
            oldRemindType = 5;
        } else if (remindData.remind_type == 6) {
            newRemindType = 6;
            oldRemindType = 6;
        } else if (remindData.remind_type == 8) {
            newRemindType = 8;
            oldRemindType = 8;
        } else {
            newRemindType = CommandConstant.REMINDTYPE_CUSTOM;
            oldRemindType = CommandConstant.REMINDTYPE_CUSTOM;
        }

        // 新的提醒
        byte newRemindHour = RemindHelper.intToByteArray(remindData.remind_time_hours)[3];
        byte newRemindMin = RemindHelper.intToByteArray(remindData.remind_time_minutes)[3];
        // The weekday string is packed by binaryStr2Bytes and only its first byte is sent.
        byte newRemindCycle = RemindHelper.binaryStr2Bytes(remindData.remind_week)[0];
        byte newRemindSwitchStatus = (byte) remindData.remind_set_ok;
        // 旧的提醒
        byte oldRemindHour = newRemindHour;
        byte oldRemindMin = newRemindMin;
        byte oldRemindCycle = newRemindCycle;
        byte oldRemindSwitchStatus = newRemindSwitchStatus;
        // 执行编辑操作
        if (editRemindData != null) {
            oldRemindType = (byte) editRemindData.remind_type;
            oldRemindHour = RemindHelper.intToByteArray(editRemindData.remind_time_hours)[3];
            oldRemindMin = RemindHelper.intToByteArray(editRemindData.remind_time_minutes)[3];
            oldRemindCycle = RemindHelper.binaryStr2Bytes(editRemindData.remind_week)[0];
            oldRemindSwitchStatus = (byte) editRemindData.remind_set_ok;
        }

        byte[] remindContent = null;
        // Example: text "Run" gives 3 UTF-8 bytes, so an add sends length 9 and an edit 14; with
        // empty text remindContent stays null and the length keeps its base.
        if (!TextUtils.isEmpty(remindData.remind_text)) {
            try {
                remindContent = remindData.remind_text.getBytes("utf-8");
                contentLength += remindContent.length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        RemindSetting remindSetting = new RemindSetting(iResultCallback, contentLength, optionCode
                , oldRemindType, oldRemindHour, oldRemindMin, oldRemindCycle, oldRemindSwitchStatus
                , remindContent
                , newRemindType, newRemindHour, newRemindMin, newRemindCycle, newRemindSwitchStatus);
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(remindSetting);
    }

    /**
     * Both paths close the loading dialog opened in buildSendRemind.
     */
    BaseCommand.CommandResultCallback iResultCallback = new BaseCommand.CommandResultCallback() {
        @Override
        public void onSuccess(BaseCommand data) {
            dismissLoadingDialog();
            if (data instanceof RemindSetting) {
                // Stored only after the watch accepted the command, so the database follows the
                // watch; a new record is saved with id -1 as built.
                RemindDataModel.saveOrUpdate(sendToRemindData);
                sendToRemindData = null;

                showToast(getString(R.string.setting_success));
                finish();
            }

        }

        @Override
        public void onFail(BaseCommand data) {
            dismissLoadingDialog();
            // The screen stays open on failure so the user can try again.
            sendToRemindData = null;
            showToast(getString(R.string.setting_failed));
        }
    };

    /**
     * 发送提醒数据前检查 ,满足条件
     */
    private boolean sendPreCheck() {
        // Checks run in order and the first failure shows its toast: a type picked, a non-blank
        // note for custom, at least one weekday, fewer than 10 stored reminders when adding, then
        // no clash of time.
        boolean isTrue = false;
        if (remindType == -1) {
            showToast(getString(R.string.select_remind_type));
            //类型为自定义，不能为空
        } else if (remindType == CommandConstant.REMINDTYPE_CUSTOM && TextUtils.isEmpty(etNote.getText().toString().trim())) {
            showToast(getString(R.string.remind_content_null));
            //没有选择一星期七天
        } else if (getWeekString().equals("0000000")) {
            showToast(getString(R.string.select_remind_day));
            //超过的最大设置提醒数量
        } else if (editRemindData == null && RemindDataModel.getAllCount() >= 10) {
            showToast(getString(R.string.remind_num_over_max));
        } else {
            int[] timeIndex;
            boolean checkTime;
            timeIndex = hmView.getTime();
            if (editRemindData != null) {
                // 编辑提醒
                checkTime = RemindDataModel.checkRemindHaveSameTime(editRemindData, timeIndex[0], timeIndex[1]);
            } else {
                // 新增提醒
                checkTime = RemindDataModel.checkTime(getWeekString(), timeIndex[0], timeIndex[1]);
            }
            // A false result from either model check means the chosen time clashes with a stored
            // reminder.
            if (!checkTime) {
                showToast(getString(R.string.remind_time_same));
                return false;
            }
            isTrue = true;
        }
        return isTrue;
    }

    /**
     * 获取重复日期
     */
    private String getWeekString() {
        return weekView.getValue();
    }

    private void setWeekString(String value) {
        weekView.setValue(value);
    }

    @OnClick({R.id.btn_save})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save://保存
                // Checking before the dialog avoids asking for confirmation of input that would be
                // refused; a false checkBluetooth result skips sending.
                if (sendPreCheck()) {
                    showTipDialogCancleAndPositive(getString(R.string.sync_to_device), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dimissDialog();
                            if (AppUtil.checkBluetooth(NewEditRemindActivity.this)) {
                                buildSendRemind();
                            }
                        }
                    });
                }
                break;
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // The counter counts UTF-8 bytes, not characters; above 20 it keeps its last
                // value.
                int len = s.toString().getBytes("utf-8").length;
                if (len <= 20) {
                    tvNoteLeft.setText(len + "/20");
                }
            } catch (UnsupportedEncodingException e) {
            }
        }
    };
}
