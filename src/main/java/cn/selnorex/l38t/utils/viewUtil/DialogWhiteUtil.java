package cn.selnorex.l38t.utils.viewUtil;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.selnorex.l38t.R;

/**
 * The app's white message dialogs: one button, or cancel and OK.
 */
public class DialogWhiteUtil {

    /** A message with an OK button that closes it. */
    public static Dialog createDialogPositive(Context context, String msg) {
        final Dialog dialog = create(context, msg);
        dialog.findViewById(R.id.btn_dialog_cancel).setVisibility(View.GONE);
        dialog.findViewById(R.id.btn_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /** A message with cancel and OK; each button does only what its listener does. */
    public static Dialog createDialogCancleAndPositive(Context context, String msg,
                                                       View.OnClickListener positive, View.OnClickListener cancel) {
        Dialog dialog = create(context, msg);
        dialog.findViewById(R.id.btn_dialog_ok).setOnClickListener(positive);
        dialog.findViewById(R.id.btn_dialog_cancel).setOnClickListener(cancel);
        return dialog;
    }

    private static Dialog create(Context context, String msg) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_white);
        ((TextView) dialog.findViewById(R.id.tv_dialog_msg)).setText(msg);
        return dialog;
    }
}
