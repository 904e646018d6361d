/*
 * Drops inserted text unless every character is a CJK ideograph in the listed range, a Latin
 * letter, a digit or an underscore, and notifies an optional listener. Unlike the editor filter's
 * name pattern, space is not allowed.
 */
package cn.selnorex.l38t.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NameInputFilter implements InputFilter {

    public interface OnInputListener {
        void onInput();
    }
    private OnInputListener inInputListener;

    /***
     *  valid: chinese / english letters / digits / underscore
     */
    Pattern name = Pattern.compile("^[\\u4E00-\\u9FA5A-Za-z0-9_]*$", Pattern.CASE_INSENSITIVE + Pattern.UNICODE_CASE);

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // The whole source is matched regardless of start and end, so one bad character rejects an
        // entire paste.
        Matcher nameMatcher = name.matcher(source);
        // An empty source from a deletion passes.
        if (!nameMatcher.find()) {
            if (null != inInputListener) {
                inInputListener.onInput();
            }
            return "";
        }
        return null;
    }

    public void setOnInputListener(OnInputListener l) {
        inInputListener = l;
    }
}
