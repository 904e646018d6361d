/*
 * Holds one chart fragment and links it to the sync service through broadcasts. onCreate adds the
 * sync icon, lets the subclass set showFragment, places it in fl_chart and registers for the
 * upload-finished broadcast; onDestroy unregisters it. Event-bus codes drive the rest: 1015 starts
 * an upload whose kind is picked from the fragment's class, while other codes close or open the
 * loading dialog. The receiver, the event handler and the fragment transaction all use
 * showFragment, so it must be set before any of them runs.
 */
package cn.selnorex.l38t.activity.draw.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.constant.AppUtil;
import cn.selnorex.l38t.eventbus.base.EventBusMessage;
import cn.selnorex.l38t.fragment.base.BaseShowFragment;
import cn.selnorex.l38t.fragment.datachart.HeartBeatFragment;
import cn.selnorex.l38t.fragment.datachart.SleepTimeShowFragment;
import cn.selnorex.uploaddata.lefit_beat_pro.SyncDataService;

/**
 * Base of the old chart screens: the subclass's page (initFragment sets showFragment and the
 * title) under the title bar, whose right icon (ivSync) syncs the band unless a subclass
 * overrides onClickRightMenu. When the band's records of the page's kind have been read (1015)
 * they are uploaded, and the page reloads once the server has them.
 */
public abstract class BaseChartActivity extends BaseActivity {
    /**
     * Prefix of every action this class sends or listens for; the suffix picks the action, e.g.
     * ACTION + "ACTION_DEVICE_SYNC_NOW".
     */
    private static final String ACTION = "SyncDataService.cn.selnorex.YoggHr.";
    protected BaseShowFragment showFragment;
    protected ImageView ivSync;

    /**
     * Calls reload on showFragment, so it is registered only after initFragment has set that
     * field.
     */
    private final BroadcastReceiver uploadDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showFragment.reload();
        }
    };

    protected abstract void initFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_chart);
        ivSync = new ImageView(this);
        ivSync.setImageResource(R.drawable.anim_sync);
        // 24 dp in pixels: with a density of 2.0 the icon is 48 by 48 pixels.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        ((ViewGroup) llBarRight).addView(ivSync, size, size);
        // The whole right area takes the tap, not just the icon, and going through
        // onClickRightMenu lets a subclass replace the sync.
        llBarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRightMenu(v);
            }
        });
        // initFragment must set showFragment here, before the transaction below and the receiver
        // use it.
        initFragment();
        getFragmentManager().beginTransaction().replace(R.id.fl_chart, showFragment).commit();
        registerReceiver(uploadDataReceiver, new IntentFilter(ACTION + "ACTION_UPLOAD_HTTP_DATA_FINISH"));
    }

    /** The right icon: a sync of the band. */
    public void onClickRightMenu(View view) {
        if (AppUtil.checkBluetooth(this) && checkBindDevice(true)) {
            // The loading dialog is given 60 * 1000 = 60 000 ms along with the text; the event
            // codes below also close it.
            showBigLoadingProgress(R.mipmap.ic_loading_man, getString(R.string.syncting), 60 * 1000);
            Bundle bundle = new Bundle();
            bundle.putBoolean("forceSync", true);
            SyncDataService.sendBroadcast(ACTION + "ACTION_DEVICE_SYNC_NOW", bundle);
        }
    }

    @Override
    public void doEventBusMessageAsync(EventBusMessage event) {
        super.doEventBusMessageAsync(event);
        switch (event.getCode()) {
            case 1015:
                // HeartBeatFragment maps to HEART, SleepTimeShowFragment to SLEEP, and any other
                // fragment to SPORT, so a sleep page sends ACTION +
                // "ACTION_UPLOAD_SLEEP_DATA_NOW".
                String kind = showFragment instanceof HeartBeatFragment ? "HEART" : showFragment instanceof SleepTimeShowFragment ? "SLEEP" : "SPORT";
                SyncDataService.sendBroadcast(ACTION + "ACTION_UPLOAD_" + kind + "_DATA_NOW");
                break;
            // These three codes only close the loading dialog; codes not listed get only the
            // superclass handling.
            case 1001:
            case 1003:
            case 1023:
                dismissLoadingDialog();
                break;
            case 1022:
                showBigLoadingProgress(getString(R.string.loading));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(uploadDataReceiver);
    }
}
