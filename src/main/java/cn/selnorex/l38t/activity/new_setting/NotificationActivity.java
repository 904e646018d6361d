/*
 * Shows the device's notification switches as checkboxes and keeps them in step with a Bluetooth
 * device. When AppUtil.checkBluetooth passes on resume, a SwitchSetting query is sent; the shared
 * callback fills the boxes from GlobalVarManager, saves them to PushConfig and keeps the reply's
 * state bytes in nowState. A click on one box sends a set command with that box's type code and an
 * on/off byte, and a successful set sends a fresh query so the boxes show what the device reports.
 * The all box instead sends both state bytes, masked from nowState. Failures, or no Bluetooth,
 * reload the boxes from PushConfig.
 */
package cn.selnorex.l38t.activity.new_setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.l38t.constant.AppUtil;
import cn.selnorex.push.config.PushConfig;
import com.selnorex.bluetooth.utils.BackgroundThread;
import cn.selnorex.push.util.NotificationServiceUtil;

import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.protocol.command.setting.SwitchSetting;

import java.util.List;

public class NotificationActivity extends BaseActivity
{
    private static final String TAG = NotificationActivity.class.getSimpleName();

    /**
     * Bit masks for byte 0 and byte 1 of the state sent by the all box; getStateON sets these
     * bits, getStateOFF clears them, and bits outside the masks keep the value in nowState.
     */
    private static byte SWITCH_ONE_CONTENT = (byte) 0xF1;
    private static byte SWITCH_TWO_CONTENT = (byte) 0x03;

    /**
     * Written by onClick before procSetOpenState reads it, so a set command always carries the
     * type of the box just clicked.
     */
    private int curSynType = 0;

    @BindView(R.id.cb_anti_lost) CheckBox cbAntiLost;
    @BindView(R.id.cb_incoming_call) CheckBox cbIncomingCall;
    @BindView(R.id.cb_missed_calls) CheckBox cbMissedCalls;
    @BindView(R.id.cb_sms) CheckBox cbSms;
    @BindView(R.id.cb_email) CheckBox cbEmail;
    @BindView(R.id.cb_social) CheckBox cbSocial;
    @BindView(R.id.cb_event) CheckBox cbEvent;
    @BindView(R.id.cb_all) CheckBox cbAll;

    /**
     * State bytes from the last successful check reply, or null until one arrives, in which case
     * getStateON and getStateOFF fall back to fixed bytes; both of them change this array in
     * place.
     */
    private byte[] nowState;

    @Override protected void onCreate(
            Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_notification);
        setTitle(getString(R.string.notifications));
        init();
    }

    private void init()
    {
        checkPermission();
    }

    /**
     * Runs only from onCreate, so coming back to this screen does not re-check; the click handlers
     * re-check for the boxes that need the listener.
     */
    private void checkPermission()
    {
        if (!NotificationServiceUtil.CheckNotifiServiceValid(GlobalApp.getAppContext()))
        {
            openPermissionActivity();
        }
    }

    /**
     * 打开通知权限
     */
    private void openPermissionActivity()
    {
        // Checks that some activity handles the listener-settings action before starting it, since
        // startActivity throws when none does; the tip toast is posted after 800 ms either way.
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        PackageManager mPackageManager = getPackageManager();
        List<ResolveInfo> mResolvedInfos = mPackageManager
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (mResolvedInfos.size() > 0)
        {
            startActivity(intent);
        }

        BackgroundThread.postDelayed(new Runnable()
        {
            @Override public void run()
            {

                showToast(getString(R.string.open_notification_tip));
            }
        }, 800);
    }


    /**
     * Shared by every SwitchSetting this screen sends, both queries and sets, so each branch tests
     * the command's action.
     */
    BaseCommand.CommandResultCallback iResultCallback = new BaseCommand.CommandResultCallback()
    {
        @Override public void onSuccess(
                BaseCommand baseCommand)
        {
            dismissLoadingDialog();

            if (baseCommand instanceof SwitchSetting)
            {
                if (baseCommand.getAction() == CommandConstant.ACTION_CHECK)
                {
                    // Check-reply flags are read from the GlobalVarManager singleton rather than
                    // the command, and setBtnState also stores them in PushConfig for
                    // resetBtnState.
                    setBtnState(GlobalVarManager.getInstance().isIncomePhoneSwitch(),
                            GlobalVarManager.getInstance().isMissPhoneSwitch(),
                            GlobalVarManager.getInstance().isSmsSwitch(),
                            GlobalVarManager.getInstance().isMailSwitch(),
                            GlobalVarManager.getInstance().isSocialSwitch(),
                            GlobalVarManager.getInstance().isCalendarSwitch(),
                            GlobalVarManager.getInstance().isAntiLostSwitch());
                    // Kept so the all box can change only the masked bits and send the remaining
                    // bits back unchanged.
                    nowState = ((SwitchSetting) baseCommand).getStateContent();
                }

                if (baseCommand.getAction() == CommandConstant.ACTION_SET)
                {
                    showToast(getString(R.string.set_success));
                    // Re-queries after a set so the boxes and PushConfig follow the device's reply
                    // rather than the click.
                    procGetOpenState();
                }
            }
        }

        @Override public void onFail(BaseCommand baseCommand)
        {
            dismissLoadingDialog();

            // Only a failed set shows a toast; a failed query just falls back to the PushConfig
            // values below.
            if (baseCommand.getAction() == CommandConstant.ACTION_SET)
            {
                showToast(getString(R.string.set_failed));
            }

            resetBtnState();
        }
    };

    @OnClick({ R.id.cb_anti_lost, R.id.cb_all, R.id.cb_incoming_call, R.id.cb_missed_calls, R.id.cb_sms,
                       R.id.cb_email, R.id.cb_social, R.id.cb_event }) public void onClick(View view)
    {
        // Recomputed on each click; the email, social and event boxes need the notification
        // listener, the others do not.
        boolean monitor = NotificationServiceUtil.CheckNotifiServiceValid(GlobalApp.getAppContext());
        boolean isChecked = ((CheckBox) view).isChecked();
        boolean isAll = false;
        // curSynType is the type code sent in procSetOpenState for the clicked box; -1 sends none.
        curSynType = -1;
        // Example: clicking cb_sms gives curSynType 6, so procSetOpenState sends type byte 6.
        switch (view.getId())
        {
            case R.id.cb_anti_lost:
                curSynType = 0;
                break;
            case R.id.cb_incoming_call:
                curSynType = 4;
                break;
            case R.id.cb_missed_calls:
                curSynType = 5;
                break;
            case R.id.cb_sms:
                curSynType = 6;
                break;
            case R.id.cb_email:
                // Without the listener, turning email on opens the settings screen and leaves
                // curSynType at -1, so nothing is sent; turning it off still sends type 8 because
                // monitor is forced true.
                if (monitor)
                {
                    curSynType = 8;
                }
                else
                {
                    if (isChecked)
                    {
                        openPermissionActivity();
                    }
                    else
                    {
                        curSynType = 8;
                        monitor = true;
                    }
                }
                break;
            case R.id.cb_social:
                // Same permission handling as email, with type 7.
                if (monitor)
                {
                    curSynType = 7;
                }
                else
                {
                    if (isChecked)
                    {
                        openPermissionActivity();
                    }
                    else
                    {
                        curSynType = 7;
                        monitor = true;
                    }
                }
                break;
            case R.id.cb_event:
                // Same permission handling as email, with type 9.
                if (monitor)
                {
                    curSynType = 9;
                }
                else
                {
                    if (isChecked)
                    {
                        openPermissionActivity();
                    }
                    else
                    {
                        curSynType = 9;
                        monitor = true;
                    }
                }
                break;
            case R.id.cb_all:
                // Keeps the per-type dispatch below from also running, since handleAll sends its
                // own command.
                isAll = true;
                handleAll(monitor, isChecked);
                break;
            default:
                break;
        }
        // A box turned on without the listener leaves curSynType at -1, which matches neither
        // branch, so no command is sent and the box is left as clicked.
        if (!isAll)
        {
            if (curSynType == 0 ||
                    curSynType == 4 ||
                    curSynType == 5 ||
                    curSynType == 6 ||
                    curSynType == 13)
            {
                checkBlueToothAndSwitch(isChecked);
            }
            else if (curSynType == 7 ||
                    curSynType == 8 ||
                    curSynType == 9)
            {
                if (monitor)
                {
                    checkBlueToothAndSwitch(isChecked);
                }
            }
        }
    }

    /**
     * Without Bluetooth the click is undone by reloading every box from PushConfig.
     */
    private void checkBlueToothAndSwitch(boolean isChecked)
    {
        if (AppUtil.checkBluetooth(this))
        {
            procSetOpenState(isChecked);
        }
        else
        {
            resetBtnState();
        }
    }

    /**
     * Sends one SwitchSetting with 0x00 and the two state bytes, in place of the 0x01, type and
     * value form used by procSetOpenState; without the listener, turning all on only opens the
     * settings screen, while turning all off still sends.
     */
    private void handleAll(boolean monitor, boolean isChecked)
    {
        if (AppUtil.checkBluetooth(this))
        {
            if (!monitor)
            {
                if (isChecked)
                {
                    openPermissionActivity();
                }
                else
                {
                    monitor = true;
                }
            }
            if (monitor)
            {
                showBigLoadingProgress(getString(R.string.setting));
                byte stDes[];
                // Example: nowState {0x04, 0x10} sends 0xF5, 0x13 when turned on and 0x04, 0x10
                // when turned off.
                if (isChecked)
                    stDes = getStateON(nowState);
                else
                    stDes = getStateOFF(nowState);
                SwitchSetting switchSetting = new SwitchSetting(iResultCallback, 3,
                        (byte) 0x00, stDes[0], stDes[1]);
                AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(switchSetting);
            }
        }
        else
        {
            // No Bluetooth: undoes the click on cbAll, then reloads every box from PushConfig.
            cbAll.setChecked(isChecked ? false : true);
            resetBtnState();
        }
    }

    /**
     * Sets the mask bits in the passed array and returns that same array, so nowState changes too;
     * a null or short array yields a new array holding just the masks.
     */
    private byte[] getStateON(
            byte[] ori)
    {
        if (ori == null || ori.length < 2)
        {
            ori = new byte[] { SWITCH_ONE_CONTENT, SWITCH_TWO_CONTENT };
        }
        else
        {
            ori[0] |= SWITCH_ONE_CONTENT;
            ori[1] |= SWITCH_TWO_CONTENT;
        }

        return ori;
    }

    /**
     * Clears the mask bits in place; ~ applies to the int-promoted mask and the cast keeps the low
     * 8 bits, e.g. 0x04 & ~0xF1 gives 0x04. A null or short array yields two zero bytes.
     */
    private byte[] getStateOFF(
            byte[] ori)
    {
        if (ori == null || ori.length < 2)
        {
            ori = new byte[] { 0x00, 0x00 };
        }
        else
        {
            ori[0] = (byte) (ori[0] & (~SWITCH_ONE_CONTENT));
            ori[1] = (byte) (ori[1] & (~SWITCH_TWO_CONTENT));
        }

        return ori;
    }

    /**
     * Restores the last values setBtnState stored, posted to the UI thread so command callbacks
     * can call it.
     */
    private void resetBtnState()
    {
        runOnUiThread(new Runnable()
        {
            @Override public void run()
            {
                cbIncomingCall.setChecked(PushConfig.getIncomingCall() ? true : false);
                cbMissedCalls.setChecked(PushConfig.getMissCall() ? true : false);
                cbSms.setChecked(PushConfig.getEnableSms() ? true : false);
                cbEmail.setChecked(PushConfig.getEnableMail() ? true : false);
                cbSocial.setChecked(PushConfig.getEnableMm() ? true : false);
                cbEvent.setChecked(PushConfig.getEnableSchedule() ? true : false);
                cbAntiLost.setChecked(PushConfig.getAntiLost() ? true : false);

                // cbAll is checked only when all seven boxes, anti-lost included, are on.
                if (isAllOn(cbIncomingCall.isChecked(), cbMissedCalls.isChecked(), cbSms.isChecked(),
                        cbEmail.isChecked(), cbSocial.isChecked(), cbEvent.isChecked(), cbAntiLost.isChecked()))
                {
                    cbAll.setChecked(true);
                }
                else
                {
                    cbAll.setChecked(false);
                }
            }
        });
    }

    /**
     * Shows the seven flags and saves them to PushConfig, which becomes the fallback that
     * resetBtnState reads.
     */
    private void setBtnState(boolean is_call_on, boolean is_miscall_on, boolean is_sms_on, boolean is_email_on,
            boolean is_soc_on, boolean is_cal_on, boolean is_antilost_on)
    {
        runOnUiThread(new Runnable()
        {
            @Override public void run()
            {
                cbIncomingCall.setChecked(is_call_on ? true : false);
                cbMissedCalls.setChecked(is_miscall_on ? true : false);
                cbSms.setChecked(is_sms_on ? true : false);
                cbEmail.setChecked(is_email_on ? true : false);
                cbSocial.setChecked(is_soc_on ? true : false);
                cbEvent.setChecked(is_cal_on ? true : false);
                cbAntiLost.setChecked(is_antilost_on ? true : false);

                if (isAllOn(is_call_on, is_miscall_on, is_sms_on, is_email_on, is_soc_on, is_cal_on, is_antilost_on))
                {
                    cbAll.setChecked(true);
                }
                else
                {
                    cbAll.setChecked(false);
                }

                PushConfig.setIncomingCall(is_call_on);
                PushConfig.setMissCall(is_miscall_on);
                PushConfig.setEnableSms(is_sms_on);
                PushConfig.setEnableMail(is_email_on);
                PushConfig.setEnableMm(is_soc_on);
                PushConfig.setEnableSchedule(is_cal_on);
                PushConfig.setAntiLost(is_antilost_on);
            }
        });
    }

    private boolean isAllOn(boolean is_call_on, boolean is_miscall_on, boolean is_sms_on, boolean is_email_on,
            boolean is_soc_on, boolean is_cal_on, boolean is_antilost_on)
    {
        return (is_call_on && is_miscall_on && is_sms_on && is_email_on && is_soc_on && is_cal_on && is_antilost_on);
    }

    private void procGetOpenState()
    {
        // Sent on resume and after each successful set, so the boxes are redrawn from the device's
        // reply.
        SwitchSetting switchSetting = new SwitchSetting(iResultCallback);
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(switchSetting);
    }

    private void procSetOpenState(
            boolean isChecked)
    {
        showBigLoadingProgress(getString(R.string.setting));
        // Value byte is 0x01 when the box is checked, else 0x00; e.g. unchecking cb_missed_calls
        // sends type 5, value 0x00.
        byte onOff = (byte) 0x00;
        if (isChecked)
        {
            onOff = (byte) 0x01;
        }
        SwitchSetting switchSetting = new SwitchSetting(iResultCallback, 3, (byte) 0x01,
                (byte) curSynType, onOff);
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(switchSetting);
    }

    @Override public void onResume()
    {
        // Runs on every resume, so the boxes are reloaded after returning from the settings screen
        // that openPermissionActivity opens.
        if (AppUtil.checkBluetooth(this))
        {
            showBigLoadingProgress(getString(R.string.syncting));
            procGetOpenState();
        }
        else
        {
            resetBtnState();
        }
        super.onResume();
    }

    @Override public void onBackPressed()
    {
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).killCommandRunnable();
        super.onBackPressed();
        finish();
    }
}
