/*
 * Wraps each subclass layout in activity_base under a shared title bar and binds the subclass's
 * ButterKnife fields. It also registers with EventBus for the activity's life and keeps the
 * activity in AppManager's list. Dialog requests may come from any thread: onUi queues each one to
 * the main thread and drops it if the screen is finishing. There are two dialog slots:
 * loadingDialog, one instance reused by every loading call, and dialog, the single tip, confirm or
 * setting dialog, which each new one replaces. onDestroy undoes the registrations and closes both.
 */
package cn.selnorex.l38t.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import butterknife.ButterKnife;
import cn.selnorex.l38t.R;
import cn.selnorex.l38t.activity.bind.EnsureDeviceNearbyActivity;
import cn.selnorex.l38t.app.AppManager;
import cn.selnorex.l38t.config.OTANotificationConfig;
import cn.selnorex.l38t.constant.AppUtil;
import cn.selnorex.l38t.eventbus.GlobalEvent;
import cn.selnorex.l38t.eventbus.base.EventBusMessage;
import cn.selnorex.l38t.utils.viewUtil.DialogWhiteUtil;
import cn.selnorex.l38t.utils.viewUtil.ToastViewUtil;

/**
 * Every screen's base: the title bar over the screen's own layout (bound with ButterKnife), the
 * app events, and toasts and dialogs that any thread may open.
 */
public class BaseActivity extends Activity {

    /**
     * Resolved per instance, so it holds the subclass's simple name.
     */
    protected String TAG = getClass().getSimpleName();

    /**
     * The bar views stay null until setContentView has run.
     */
    protected View rlBar;
    protected View llBarRight;
    protected TextView tvBarRight;
    private TextView tvBarTitle;

    /**
     * One loading dialog per screen, created on first use and reused after that.
     */
    private Dialog loadingDialog;
    /**
     * The tip, confirm or setting dialog on screen; replaceDialog closes the old one before taking
     * a new one.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus needs at least one @Subscribe method on the class, which the two empty handlers
        // below provide for every subclass.
        EventBus.getDefault().register(this);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating against a throwaway FrameLayout without attaching keeps the root's
        // layout_width and layout_height as LayoutParams, which the View overload then reuses.
        setContentView(getLayoutInflater().inflate(layoutResID, new FrameLayout(this), false));
    }

    @Override
    public void setContentView(View view) {
        // The shared frame is set first; the screen's view goes into its content area, at full
        // size when it carries no LayoutParams.
        super.setContentView(R.layout.activity_base);
        ViewGroup content = findViewById(R.id.fl_base_content);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        content.addView(view, params != null ? params : new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rlBar = findViewById(R.id.rl_bar);
        llBarRight = findViewById(R.id.ll_bar_right);
        tvBarRight = findViewById(R.id.tv_bar_right);
        tvBarTitle = findViewById(R.id.tv_bar_title);
        // Copies the current title, since setTitle calls made before this point had no bar to
        // write to.
        tvBarTitle.setText(getTitle());
        findViewById(R.id.tv_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Binding comes last, after the screen's view is in place, so @BindView fields resolve
        // against it.
        ButterKnife.bind(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Before setContentView the bar does not exist; setContentView then applies the title.
        if (tvBarTitle != null) {
            tvBarTitle.setText(title);
        }
    }

    public void setRlBarGone() {
        // Throws if called before setContentView, since rlBar is null until then.
        rlBar.setVisibility(View.GONE);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void showToast(String msg) {
        ToastViewUtil.showShortToast(this, msg);
    }

    /** Whether a band is bound; if not and prompt, leads to binding one. */
    public boolean checkBindDevice(boolean prompt) {
        boolean bound = AppUtil.haveBindDevice();
        if (!bound && prompt) {
            startActivity(EnsureDeviceNearbyActivity.class);
        }
        return bound;
    }

    public void sendMessage(int code) {
        EventBus.getDefault().post(new GlobalEvent(code));
    }

    /** Runs on the main thread, in the order asked, while the screen is open. */
    private void onUi(final Runnable runnable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing screen skips the work, so no dialog is shown on a closing window.
                if (!isFinishing()) {
                    runnable.run();
                }
            }
        });
    }

    public void showBigLoadingProgress(String msg) {
        showBigLoadingProgress(0, msg, 0);
    }

    /** A modal loading dialog, with an icon when iconRes isn't 0, closed after timeout ms when above 0. */
    public void showBigLoadingProgress(final int iconRes, final String msg, final long timeout) {
        onUi(new Runnable() {
            @Override
            public void run() {
                // Later calls restyle the same dialog, so a second call replaces the first call's
                // icon and text instead of stacking another dialog.
                if (loadingDialog == null) {
                    loadingDialog = new Dialog(BaseActivity.this);
                    loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    loadingDialog.setContentView(R.layout.dialog_loading);
                    loadingDialog.setCancelable(false);
                }
                ImageView icon = loadingDialog.findViewById(R.id.iv_loading_icon);
                icon.setVisibility(iconRes == 0 ? View.GONE : View.VISIBLE);
                if (iconRes != 0) {
                    icon.setImageResource(iconRes);
                }
                TextView text = loadingDialog.findViewById(R.id.tv_loading_msg);
                // A null message hides the text line.
                text.setVisibility(msg == null ? View.GONE : View.VISIBLE);
                text.setText(msg);
                loadingDialog.show();
                // For example, a timeout of 3000 closes the dialog about three seconds later,
                // posted on the decor view.
                if (timeout > 0) {
                    postDelayedOnUi(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                        }
                    }, timeout);
                }
            }
        });
    }

    public void dismissLoadingDialog() {
        onUi(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    public void showTipDialog(String msg) {
        showTipDialog(msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimissDialog();
            }
        });
    }

    /** An OK-only dialog; the listener closes it with dimissDialog(). */
    public void showTipDialog(final String msg, final View.OnClickListener ok) {
        onUi(new Runnable() {
            @Override
            public void run() {
                // Built as a two-button dialog with no cancel action, then its cancel button is
                // hidden.
                replaceDialog(DialogWhiteUtil.createDialogCancleAndPositive(BaseActivity.this, msg, ok, null));
                dialog.findViewById(R.id.btn_dialog_cancel).setVisibility(View.GONE);
            }
        });
    }

    public void showTipDialogCancleAndPositive(String msg, View.OnClickListener ok) {
        showTipDialogCancleAndPositive(msg, ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimissDialog();
            }
        });
    }

    public void showTipDialogCancleAndPositive(final String msg, final View.OnClickListener ok,
                                              final View.OnClickListener cancel) {
        onUi(new Runnable() {
            @Override
            public void run() {
                replaceDialog(DialogWhiteUtil.createDialogCancleAndPositive(BaseActivity.this, msg, ok, cancel));
            }
        });
    }

    /** Asks to update the band's firmware to version; OK runs ok, cancel closes. An answer is kept as the prompt's time. */
    public void showUpgradeDialog(String version, final View.OnClickListener ok) {
        // One listener serves both buttons and tells them apart by the ok button's id; any other
        // button only closes the dialog.
        View.OnClickListener answer = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OTANotificationConfig.setLastShowNotificationTime(System.currentTimeMillis());
                if (v.getId() == R.id.btn_dialog_ok) {
                    ok.onClick(v);
                } else {
                    dimissDialog();
                }
            }
        };
        showTipDialogCancleAndPositive(getString(R.string.updateFw_tips, version), answer, answer);
    }

    /** The modal "syncing with the band" dialog, closed by dimissDialog() or after timeoutSec. */
    public void showDeviceSettingDialog(final int timeoutSec) {
        onUi(new Runnable() {
            @Override
            public void run() {
                // A fresh dialog on each call, put in the dialog slot so dimissDialog closes it.
                Dialog setting = new Dialog(BaseActivity.this);
                setting.requestWindowFeature(Window.FEATURE_NO_TITLE);
                setting.setContentView(R.layout.dialog_loading);
                setting.findViewById(R.id.iv_loading_icon).setVisibility(View.GONE);
                ((TextView) setting.findViewById(R.id.tv_loading_msg)).setText(R.string.device_setting_now);
                setting.setCancelable(false);
                replaceDialog(setting);
                // The timer keeps this instance, so it closes only this dialog even if another has
                // replaced it. For example, 10 seconds becomes 10000 ms, multiplied as a long.
                final Dialog shown = setting;
                postDelayedOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (shown.isShowing()) {
                            shown.dismiss();
                        }
                    }
                }, timeoutSec * 1000L);
            }
        });
    }

    public void dimissDialog() {
        onUi(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    private void replaceDialog(Dialog next) {
        // Called only from onUi runnables, so it runs on the main thread.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = next;
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void postDelayedOnUi(Runnable runnable, long delay) {
        // Delays go through the decor view's handler, which runs them on the main thread.
        getWindow().getDecorView().postDelayed(runnable, delay);
    }

    /** App events, off the main thread. */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void doEventBusMessageAsync(EventBusMessage eventBusMessage) {
    }

    /** App events, on the main thread. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doEventBusMessageMain(EventBusMessage eventBusMessage) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        AppManager.getAppManager().removeActivity(this);
        // Open dialogs are closed here so none outlives the activity's window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
