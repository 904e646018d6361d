/*
 * Shows and edits five daily goals (step, active minutes, distance, calories, sleep) kept through
 * GoalConfig and, when a device is bound, on that device. On each resume the stored goals fill the
 * text views, and with a bound device a GoalsSetting read is sent; a successful read overwrites
 * the store with values from GlobalVarManager. Tapping a row opens a wheel built from a fixed
 * value array. Done puts the picked value in its text view and asks whether to sync, and
 * confirming sends a GoalsSetting set. The text views serve as working state: a successful set
 * saves all five of them back to the store, and cancel or failure reloads them from it.
 */
package cn.selnorex.l38t.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.l38t.config.AppConfig;
import cn.selnorex.l38t.config.GoalConfig;
import cn.selnorex.l38t.config.bean.LocalUserGoal;
import cn.selnorex.l38t.constant.AppUtil;
import cn.selnorex.l38t.utils.HTagUtils;
import cn.selnorex.l38t.utils.SelectWheelPopupWindow2;

import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.base.CommandConstant;
import com.selnorex.bluetooth.protocol.command.setting.GoalsSetting;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class GoalActivity extends BaseActivity{

    /**
     * saveNowDataToLocal and getCurrentItemIndex run Integer.parseInt on the text of these bound
     * views, so they must always hold plain integer text or those methods throw
     * NumberFormatException.
     */
    @BindView(R.id.tv_step) TextView tvStep;
    @BindView(R.id.tv_active_minutes) TextView tvActiveMinutes;
    @BindView(R.id.tv_distance) TextView tvDistance;
    @BindView(R.id.tv_calories) TextView tvCalories;
    @BindView(R.id.tv_sleep) TextView tvSleep;
    @BindView(R.id.main) LinearLayout main;

    /**
     * Wheel contents, filled once in initData; row i of each array is the value the wheel shows at
     * that row, and saveGoal and getCurrentItemIndex convert between row and value by that index.
     */
    private String[] arrDistance;
    private String[] arrMinutes;
    private String[] arrStep;
    private String[] arrCalories;
    private String[] arrSleep;

    /**
     * Spacing between wheel rows; getCurrentItemIndex divides by these to find a row, so they must
     * match the arithmetic in initData.
     */
    private static final int STEP_UNIT = 1000;
    private static final int ACTIVE_TIME_UNIT = 30;
    private static final int CALORIES_UNIT = 50;

    /**
     * Row kinds passed from onClick through showWheelDialog to saveGoal and procSetGoals; every
     * switch on them does nothing for any other value.
     */
    private static final int TYPE_STEP = 1;
    private static final int TYPE_ACTIVE_TIME = 2;
    private static final int TYPE_DISTANCE = 3;
    private static final int TYPE_CALORIES = 4;
    private static final int TYPE_SLEEP = 5;

    /**
     * Set from the stored value when the wheel opens and from the wheel each time scrolling stops;
     * Done hands it to saveGoal.
     */
    private int mCurrentItemIndex;//当前选中的条目索引

    /**
     * Kept in a field so the confirm listener of the sync dialog can pass it to procSetGoals after
     * saveGoal has returned.
     */
    private int goalValue = 0;

    /**
     * At most one wheel exists; showWheelDialog dismisses and drops the previous one before
     * building a new one.
     */
    private SelectWheelPopupWindow2 wheelWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goal);
        setTitle(getString(R.string.title_goal));

        initData();
    }

    /**
     * Runs from onCreate, so the arrays exist before any row can be tapped. Row i holds
     * i*unit+unit, for example arrStep[7] = 7*1000+1000 = 8000. The resulting ranges are steps
     * 1000 to 100000, distance 1 to 500, active minutes 30 to 1440 (47*30+30), calories 50 to 5000
     * and sleep 1 to 24.
     */
    private void initData(){
        arrStep = new String[100];
        int step = STEP_UNIT;
        for(int i = 0; i < arrStep.length; i++){
            arrStep[i] = "" + (i * STEP_UNIT + step);
        }

        arrDistance = new String[500];
        int distance = 1;
        for(int i = 0; i < arrDistance.length; i++){
            arrDistance[i] = "" + (distance + i);
        }

        arrMinutes = new String[48];
        int minutes = ACTIVE_TIME_UNIT;
        for(int i = 0; i < arrMinutes.length; i++){
            arrMinutes[i] = "" + (i * ACTIVE_TIME_UNIT + minutes);
        }

        arrCalories = new String[100];
        int calories = CALORIES_UNIT;
        for(int i = 0; i < arrCalories.length; i++){
            arrCalories[i] = "" + (i * CALORIES_UNIT  + calories);
        }

        arrSleep = new String[24];
        int sleep = 1;
        for(int i = 0; i < arrSleep.length; i++){
            arrSleep[i] = "" + (sleep + i);
        }

    }

    /**
     * Replaces whatever the views show with the stored goals, discarding any picked but unsaved
     * value; it is the reset used after a cancelled or failed set.
     */
    private void readLocalGoal(){
        LocalUserGoal userGoal = GoalConfig.getLocalUserGoal();
        tvStep.setText(""+userGoal.getGoals_step());
        tvActiveMinutes.setText(""+userGoal.getGoals_activeMinutes());
        tvDistance.setText(""+userGoal.getGoals_distance());
        tvCalories.setText(""+userGoal.getGoals_calories());
        tvSleep.setText(""+userGoal.getGoals_sleep());
    }

    /**
     * Stored goals are shown first so the screen has values while a device read is pending; a
     * successful read then replaces them through iResultCallback.
     */
    public void onResume() {
        super.onResume();
        readLocalGoal();
        if(AppUtil.haveBindDevice()){
            procGetGoals();
        }
    }

    /**
     * Reads from the device only when an adapter exists and is enabled; otherwise it shows a toast
     * and the stored values stay. The reply arrives in iResultCallback, which hides the loading
     * view.
     */
    private void procGetGoals(){
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        if(mBluetoothAdapter == null){
            showToast(getString(R.string.error_bluetooth_not_supported));
        }else if(!bluetoothManager.getAdapter().isEnabled()){
            showToast(getString(R.string.turn_on_bluetooth_tips));
        }else {
            showBigLoadingProgress(getString(R.string.syncting));
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).clearCommandBlockingDeque();
            AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(new GoalsSetting(iResultCallback));
        }
    }

    /**
     * Saves all five views, not just the edited one, as the new stored goals. It runs after a
     * successful set, when saveGoal has already put the new value in its view.
     */
    private void saveNowDataToLocal(){
        int step = Integer.parseInt(tvStep.getText().toString().trim());
        int activeTime = Integer.parseInt(tvActiveMinutes.getText().toString().trim());
        int distance = Integer.parseInt(tvDistance.getText().toString().trim());
        int calories = Integer.parseInt(tvCalories.getText().toString().trim());
        int sleep = Integer.parseInt(tvSleep.getText().toString().trim());

        LocalUserGoal userGoal = new LocalUserGoal();
        userGoal.setGoals_step(step);
        userGoal.setGoals_activeMinutes(activeTime);
        userGoal.setGoals_distance(distance);
        userGoal.setGoals_calories(calories);
        userGoal.setGoals_sleep(sleep);
        GoalConfig.setLocalUserGoal(userGoal);
    }

    /**
     * Every row goes through the same wheel flow, differing only in the type passed on.
     */
    @OnClick({R.id.rl_step,R.id.rl_sleep,R.id.rl_active_minutes,R.id.rl_distance,R.id.rl_calories})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.rl_step://步数目标
                showWheelDialog(TYPE_STEP);
                break;
            case R.id.rl_sleep://睡眠
                showWheelDialog(TYPE_SLEEP);
                break;
            case R.id.rl_active_minutes://活动时间
                showWheelDialog(TYPE_ACTIVE_TIME);
                break;
            case R.id.rl_distance://距离
                showWheelDialog(TYPE_DISTANCE);
                break;
            case R.id.rl_calories://卡路里
                showWheelDialog(TYPE_CALORIES);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the wheel at the row that matches the goal's current text. The scroll listener only
     * records the row, Cancel moves the wheel to mCurrentItemIndex and closes it, and Done passes
     * that row to saveGoal. type is final so the Done listener can still use it after this method
     * returns.
     */
    private void showWheelDialog(final int type){
        String[] showItems = getShowItems(type);
        mCurrentItemIndex = getCurrentItemIndex(type);
        if (wheelWindow != null) {
            wheelWindow.dismiss();
            wheelWindow = null;
        }
        if (wheelWindow == null) {
            wheelWindow = new SelectWheelPopupWindow2(GoalActivity.this, showItems, 8, mCurrentItemIndex, new OnWheelScrollListener() {
                public void onScrollingStarted(WheelView wheel) {
                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    mCurrentItemIndex = wheel.getCurrentItem();

                }
            }, null, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    switch (arg0.getId()) {
                        case R.id.WheelCancle:
                            wheelWindow.setWheelCurrentItem(mCurrentItemIndex);
                            wheelWindow.dismiss();
                            break;
                        case R.id.WheelDone:
                            saveGoal(type,mCurrentItemIndex);
                            wheelWindow.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        wheelWindow.showAtLocation(main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Shows the picked value at once, then asks whether to sync. Confirm sends it to the device,
     * and cancel, or a failed set, calls readLocalGoal, which restores the stored value. A failed
     * Bluetooth check returns before the view is touched.
     */
    private void saveGoal(final int type,int currentItemIndex){
        if(!AppUtil.checkBluetooth(GoalActivity.this)){return;}
        // Reset so that a type with no branch leaves the value at zero.
        goalValue = 0;
        switch (type){
            case TYPE_STEP://步数目标
                // The row indexes the same array the wheel showed, so row 7 gives 8000, which
                // appears in tvStep before the user decides whether to sync.
                goalValue = Integer.parseInt(arrStep[currentItemIndex]);
                tvStep.setText("" + goalValue);
                break;
            case TYPE_ACTIVE_TIME://活动时间
                goalValue = Integer.parseInt(arrMinutes[currentItemIndex]);
                tvActiveMinutes.setText("" + goalValue);
                break;
            case TYPE_DISTANCE://距离
                goalValue = Integer.parseInt(arrDistance[currentItemIndex]);
                tvDistance.setText("" + goalValue);
                break;
            case TYPE_CALORIES://卡路里
                goalValue = Integer.parseInt(arrCalories[currentItemIndex]);
                tvCalories.setText("" + goalValue);
                break;
            case TYPE_SLEEP://睡眠
                goalValue = Integer.parseInt(arrSleep[currentItemIndex]);
                tvSleep.setText("" + goalValue);
                break;
            default:
                break;
        }

        showTipDialogCancleAndPositive(getString(R.string.sync_to_device), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimissDialog();
                BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
                if(mBluetoothAdapter == null){
                    showToast(getString(R.string.error_bluetooth_not_supported));
                }else {
                    procSetGoals(type,goalValue);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimissDialog();
                readLocalGoal();
            }
        });

    }
    
    /**
     * Builds one GoalsSetting per goal kind, each with its own leading byte and a trailing byte of
     * 1, clears the command queue, and sends it; the reply lands in iResultCallback. The step goal
     * is sent divided by 100, so 8000 goes out as 80, while every other goal is sent unchanged.
     */
    private void procSetGoals(int type,int value){
        showBigLoadingProgress(getString(R.string.syncting));
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).clearCommandBlockingDeque();
        GoalsSetting goalsSetting = null;
        switch (type){
            case TYPE_STEP://步数目标
                goalsSetting = new GoalsSetting(iResultCallback, (byte) 0, value/100, (byte) 1);
                break;
            case TYPE_ACTIVE_TIME://活动时间
                goalsSetting = new GoalsSetting(iResultCallback, (byte) 4, value, (byte) 1);
                break;
            case TYPE_DISTANCE://距离
                AppConfig.getLocalUnit();
                goalsSetting = new GoalsSetting(iResultCallback, (byte) 2, value, (byte) 1);
                break;
            case TYPE_CALORIES://卡路里
                goalsSetting = new GoalsSetting(iResultCallback, (byte) 1, value, (byte) 1);
                break;
            case TYPE_SLEEP://睡眠
                goalsSetting = new GoalsSetting(iResultCallback, (byte) 3, value, (byte) 1);
                break;
            default:
                break;
        }
        AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).sendCommand(goalsSetting);
    }

    /**
     * Reverses initData to find a row: 8000 steps gives 8000/1000-1 = 7, 90 minutes gives 90/30-1
     * = 2, and 5 km gives 4. Integer division rounds values between rows down, so 8500 steps also
     * gives 7. A result of zero or less, or one past the array end, becomes row 0, so 200000 steps
     * opens at the first row.
     */
    private int getCurrentItemIndex(int type) {
        int current_item_index = 0;
        switch (type){
            case TYPE_STEP://步数目标
                int goalStep = Integer.parseInt(tvStep.getText().toString().trim());
                current_item_index = (goalStep / STEP_UNIT) - 1;
                if(current_item_index <= 0 || current_item_index >= arrStep.length){
                    current_item_index = 0;
                }
                break;
            case TYPE_ACTIVE_TIME://活动时间
                int goalActive = Integer.parseInt(tvActiveMinutes.getText().toString().trim());
                current_item_index = (goalActive / ACTIVE_TIME_UNIT) - 1;
                if(current_item_index <= 0 || current_item_index >= arrMinutes.length){
                    current_item_index = 0;
                }
                break;
            case TYPE_DISTANCE://距离
                int goalDis = Integer.parseInt(tvDistance.getText().toString().trim());
                current_item_index = goalDis - 1;
                if(current_item_index <= 0 || current_item_index >= arrDistance.length){
                    current_item_index = 0;
                }
                break;
            case TYPE_CALORIES://卡路里
                int goalCal = Integer.parseInt(tvCalories.getText().toString().trim());
                current_item_index = (goalCal / CALORIES_UNIT) - 1;
                if(current_item_index <= 0 || current_item_index >= arrCalories.length){
                    current_item_index = 0;
                }
                break;
            case TYPE_SLEEP://睡眠
                int goalSleep = Integer.parseInt(tvSleep.getText().toString().trim());
                current_item_index = goalSleep - 1;
                if(current_item_index <= 0 || current_item_index >= arrSleep.length){
                    current_item_index = 0;
                }
                break;
            default:
                break;
        }

        return current_item_index;
    }

    /**
     * Shared by the read from procGetGoals and the set from procSetGoals, which are told apart by
     * command.getAction(); both outcomes hide the loading view first.
     */
    BaseCommand.CommandResultCallback iResultCallback = new BaseCommand.CommandResultCallback() {
        @Override
        public void onSuccess(BaseCommand command) {
            dismissLoadingDialog();
            if(command.getAction() == CommandConstant.ACTION_CHECK){//读取数据
                HTagUtils.d("获取目标值成功");
                LocalUserGoal userGoal = new LocalUserGoal();
                // Device values come from GlobalVarManager, not from command, and replace all five
                // stored goals at once.
                userGoal.setGoals_step(GlobalVarManager.getInstance().getStepGoalsValue());
                userGoal.setGoals_activeMinutes(GlobalVarManager.getInstance().getActiveTimeGoalsValue());
                userGoal.setGoals_distance(GlobalVarManager.getInstance().getDistanceGoalsValue());
                userGoal.setGoals_calories(GlobalVarManager.getInstance().getCalorieGoalsValue());
                userGoal.setGoals_sleep(GlobalVarManager.getInstance().getSleepGoalsValue());
                GoalConfig.setLocalUserGoal(userGoal);
                readLocalGoal();
            }else if(command.getAction() == CommandConstant.ACTION_SET){//设置目标到设备
                // The views already hold the value just sent, so saving them stores it, and the
                // reload then shows the store as saved.
                saveNowDataToLocal();
                showToast(getString(R.string.setting_success));
                readLocalGoal();
            }
            // Runs after every success, read or set, but never after a failure.
            sendMessage(1004);
        }

        @Override
        public void onFail(BaseCommand command) {
            dismissLoadingDialog();
            if(command.getAction() == CommandConstant.ACTION_CHECK){//读取数据
                showToast(getString(R.string.failed));
            }else if(command.getAction() == CommandConstant.ACTION_SET){//设置目标到设备
                showToast(getString(R.string.setting_failed));
                readLocalGoal();
            }
        }
    };

    /**
     * Hands the wheel the field array itself rather than a copy; an unknown type gives null.
     */
    public String[] getShowItems(int type) {
        String[] showItems = null;
        switch (type) {
            case TYPE_STEP://步数目标
                showItems = arrStep;
                break;
            case TYPE_ACTIVE_TIME://活动时间
                showItems = arrMinutes;
                break;
            case TYPE_DISTANCE://距离
                showItems = arrDistance;
                break;
            case TYPE_CALORIES://卡路里
                showItems = arrCalories;
                break;
            case TYPE_SLEEP:
                showItems = arrSleep;
                break;
            default:
                break;
        }
        return showItems;
    }

}
