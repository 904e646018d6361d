package cn.selnorex.l38t.UI.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The screens' text field. */
public class AutoDelEditText extends EditText {

    public AutoDelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
