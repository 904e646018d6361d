/*
 * Wraps an icon, an EditText and an underline inflated from view_login, with setters that mostly
 * chain by returning the view. The click listener is also attached to the inner text field and
 * always reports this view as the source, so callers handle one view. The underline colour changes
 * only when callers use setSelected or setNotSelected.
 */
package cn.selnorex.l38t.UI.show;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.selnorex.l38t.R;

/**
 * A login field: icon, text and an underline that is coloured while the field is chosen. A tap
 * into the text counts as a click on the field.
 */
public class LoginView extends LinearLayout {

    private final ImageView ivIcon;
    private final EditText etInput;
    private final View vLine;

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_login, this, true);
        ivIcon = findViewById(R.id.iv_login_icon);
        etInput = findViewById(R.id.et_login_input);
        vLine = findViewById(R.id.v_login_line);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // Also kept on the container, so taps outside the text field reach the same listener.
        super.setOnClickListener(listener);
        etInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports this LoginView rather than the EditText, so one listener serves every
                // part.
                listener.onClick(LoginView.this);
            }
        });
        etInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus counts, so a tap that just moves focus into the field still
                // reaches the listener, as does focus that arrives by keyboard.
                if (hasFocus) {
                    listener.onClick(LoginView.this);
                }
            }
        });
    }

    public LoginView setInputHit(String hint) {
        etInput.setHint(hint);
        return this;
    }

    public LoginView setIvIcon(int resId) {
        ivIcon.setImageResource(resId);
        return this;
    }

    /** The field's input type; it is always text. */
    public LoginView setInputType(int type) {
        // Example: passing TYPE_TEXT_VARIATION_PASSWORD gives a masked text field, and passing 0
        // gives plain text.
        etInput.setInputType(InputType.TYPE_CLASS_TEXT | type);
        return this;
    }

    public void setSelected() {
        vLine.setBackgroundResource(R.color.activity_main_color);
    }

    public LoginView setNotSelected() {
        vLine.setBackgroundResource(R.color.circle_sex_bg_color);
        return this;
    }

    /**
     * Gives callers direct access to the inner field, e.g. to add watchers or move focus.
     */
    public EditText getEtInput() {
        return etInput;
    }

    public void setInputText(String text) {
        etInput.setText(text);
    }

    public String getInputText() {
        return etInput.getText().toString();
    }
}
