package cn.selnorex.l38t.UI.edit;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The screens' text field. After setAutoDelFlag(true) (a refused entry) the old text goes as soon
 * as the field is focused again or typed into, keeping only what is typed.
 */
public class AutoDelEditText extends EditText {

    private boolean autoDel;

    public AutoDelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoDelFlag(boolean autoDel) {
        this.autoDel = autoDel;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused && autoDel) {
            autoDel = false;
            setText("");
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (autoDel && lengthAfter > 0) {
            autoDel = false;
            setText(text.subSequence(start, start + lengthAfter));
            setSelection(length());
        }
    }
}
