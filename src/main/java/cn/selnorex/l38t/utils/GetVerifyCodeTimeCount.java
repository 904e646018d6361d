/*
 * Each tick disables the text view and shows the seconds left through a string resource. onFinish
 * enables the view again and puts back the text it had when the timer was made; the countdown
 * begins only when start() is called.
 */
package cn.selnorex.l38t.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import cn.selnorex.l38t.R;

/** Counts down on the "get code" button, which can't be tapped again until the end. */
public class GetVerifyCodeTimeCount extends CountDownTimer {

    private final Context context;
    private final TextView textView;
    private final CharSequence text;

    public GetVerifyCodeTimeCount(Context context, TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.context = context;
        this.textView = textView;
        // Captured here so onFinish can restore the label.
        this.text = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        // Whole seconds, truncated: 59,999 ms shows 59.
        textView.setText(context.getString(R.string.verify_code_countdown, (int) (millisUntilFinished / 1000)));
    }

    @Override
    public void onFinish() {
        textView.setEnabled(true);
        textView.setText(text);
    }
}
