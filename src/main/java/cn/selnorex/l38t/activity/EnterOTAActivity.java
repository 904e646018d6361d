/*
 * Runs one firmware update per screen. onCreate checks the band link and asks the server for the
 * product's firmware, download fetches the file it names on an OkHttp thread, send streams it to
 * the band in blocks and asks for the band's version, and end reports the outcome. The report
 * builder collects what each stage reached and goes out with the event however the update ends.
 * The updating flag blocks the back key until end runs on the main thread, and the Done button
 * appears only then.
 */
package cn.selnorex.l38t.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnorex.bluetooth.manage.AppsBluetoothManager;
import com.selnorex.bluetooth.manage.GlobalVarManager;
import com.selnorex.bluetooth.protocol.command.base.BaseCommand;
import com.selnorex.bluetooth.protocol.command.device.DeviceVersion;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.Arrays;

import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.base.BaseActivity;
import cn.selnorex.l38t.app.GlobalApp;
import cn.selnorex.l38t.eventbus.GlobalEvent;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.bean.device.QueryProductVersion;
import cn.selnorex.netlib.bean.device.QueryProductVersionObtain;
import cn.selnorex.netlib.bean.phoneMode.PhoneOTA;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.constant.NetLibConstant;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Updates the band's firmware to the version offered (extra "version"): downloads the file the
 * server names for it, sends it to the band (0x03 on the notify characteristic opens the band's
 * firmware store, the file follows as plain writes, a second 0x03 has the band install it), then
 * reads the band's version to confirm. The outcome goes out as event 1024.
 */
public class EnterOTAActivity extends BaseActivity {

    /**
     * Bytes per write to the band; the last block holds whatever is left.
     */
    private static final int BLOCK = 200;

    @BindView(R.id.tv_ota_version)
    TextView tvVersion;
    @BindView(R.id.pb_ota)
    ProgressBar pbOta;
    @BindView(R.id.tv_ota_state)
    TextView tvState;
    @BindView(R.id.btn_ota_done)
    Button btnDone;

    /**
     * Filled stage by stage (link found, file URL, file downloaded, progress, success, error) and
     * posted with the event however far the update got.
     */
    private final PhoneOTA.Builder report = new PhoneOTA.Builder();
    private String version;
    /**
     * True from the start until end runs on the main thread; while it is true the back key does
     * nothing.
     */
    private boolean updating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_ota);
        setTitle(getString(R.string.firmware_update));
        // The version the band should report once the update is done; send compares against it.
        version = getIntent().getStringExtra("version");
        tvVersion.setText(getString(R.string.ota_version, version));
        updating = true;
        boolean connected = AppsBluetoothManager.getInstance(GlobalApp.getAppContext()).isDeviceConnected();
        report.setFoundDevice(connected);
        // Without a link the update ends before any network call.
        if (!connected) {
            end(getString(R.string.ota_not_connected));
            return;
        }
        tvState.setText(R.string.ota_downloading);
        // Asks the server for the firmware of the default device type; the file URL in the answer
        // is what download fetches.
        RequestManager.getInstance().queryProductVersion(new QueryProductVersion(NetLibConstant.DEFAULT_DEVICE_TYPE), new HttpResponseListener() {
            @Override
            public void onResponseSuccess(int code, BaseObtainBean obtainBean) {
                // A success code with a null body also ends the update, with the text for that
                // code.
                if (HttpCode.isSuccess(code) && obtainBean != null) {
                    download(((QueryProductVersionObtain) obtainBean).getFileUrl());
                } else {
                    end(HttpCode.getInstance(EnterOTAActivity.this).getCodeString(code));
                }
            }

            @Override
            public void onResponseError(int code, BasePostBean postBean, Throwable throwable) {
                end(HttpCode.getInstance(EnterOTAActivity.this).getCodeString(code));
            }
        });
    }

    private void download(String url) {
        report.setFileUrl(url);
        // The call is enqueued, so onResponse, and the whole transfer in send, run on an OkHttp
        // worker thread.
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                end(getString(R.string.ota_download_failed));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full before the status check, so an error response is read
                // too and then rejected, along with an empty file.
                byte[] file = response.body().bytes();
                response.close();
                if (!response.isSuccessful() || file.length == 0) {
                    end(getString(R.string.ota_download_failed));
                    return;
                }
                report.setDownloadedFile(true);
                send(file);
            }
        });
    }

    /** Off the main thread: the file to the band, then its version read back. */
    private void send(byte[] file) {
        state(getString(R.string.ota_sending), 0);
        AppsBluetoothManager manager = AppsBluetoothManager.getInstance(GlobalApp.getAppContext());
        manager.killCommandRunnable();
        manager.sendConfirm0x03ToDevice();
        // Splits the file into BLOCK-sized writes. For example, 450 bytes go as 200, 200 and 50,
        // and by integer division the progress steps 44, 88, 100.
        for (int at = 0; at < file.length; at += BLOCK) {
            int end = Math.min(file.length, at + BLOCK);
            manager.sendByteContentToDevice(Arrays.copyOfRange(file, at, end));
            report.setProgress(end * 100 / file.length);
            state(getString(R.string.ota_sending), end * 100 / file.length);
        }
        manager.sendConfirm0x03ToDevice();
        // Asks for the band's version; on success, the version now held by GlobalVarManager is
        // compared with the one offered.
        manager.sendCommand(new DeviceVersion(new BaseCommand.CommandResultCallback() {
            @Override
            public void onSuccess(BaseCommand command) {
                String now = GlobalVarManager.getInstance().getSoftVersion();
                // A null or different version means the new firmware did not take; the message
                // names the version found.
                if (now != null && now.equals(version)) {
                    report.setSuccess(true);
                    end(null);
                } else {
                    end(getString(R.string.ota_version_unchanged, now));
                }
            }

            @Override
            public void onFail(BaseCommand command) {
                end(getString(R.string.ota_no_answer));
            }
        }, (byte) 0x01));
    }

    private void state(final String text, final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvState.setText(text);
                pbOta.setProgress(progress);
            }
        });
    }

    /** The outcome: error null on success. */
    private void end(final String error) {
        // On success the report's error stays unset.
        if (error != null) {
            report.setErrorMsg(error);
        }
        // Posted from the calling thread, before the screen updates.
        EventBus.getDefault().post(new GlobalEvent(0, 1024, null, report));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared here so the back key and the Done button work only once the outcome is
                // shown.
                updating = false;
                tvState.setText(error == null ? getString(R.string.ota_success) : getString(R.string.ota_failed, error));
                btnDone.setVisibility(View.VISIBLE);
            }
        });
    }

    @OnClick(R.id.btn_ota_done)
    public void onClick() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Not while the band takes its new firmware.
        if (!updating) {
            super.onBackPressed();
        }
    }
}
