/*
 * Rejects a chunk of text being inserted into an Android text field when any enabled check fails:
 * emoji, name characters, letters and digits only, or a lone space or newline. Checks run in that
 * fixed order. The first failure notifies the optional listener once and returns "", so the whole
 * insertion is dropped; returning null keeps it. All checks start off and are switched on by the
 * setters. The static setEditorFilter builds and configures one filter and installs it after a
 * length limit on an EditText; the shorter overload supplies a listener that only logs.
 */
package cn.selnorex.l38t.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditorInputFilter implements InputFilter {

    /**
     * Log tag used by the logging listener built in the second setEditorFilter overload.
     */
    protected static final String TAG = EditorInputFilter.class.getSimpleName();
    public interface OnInputListener {
        void onInputEmoji();
        void onInputNameIllegal();
        void onInputAlphaAndDigitsIllegal();
        void onInputSpaceIllegal();
    }
    /**
     * Optional; each check tests it for null before calling it, and the text is still rejected
     * without it.
     */
    private OnInputListener inInputListener;

    /***
     *  valid: chinese / english letters / digits / underscore / space
     */
    Pattern name = Pattern.compile("^[\\u4E00-\\u9FA5A-Za-z0-9_ ]*$", Pattern.CASE_INSENSITIVE + Pattern.UNICODE_CASE);

    /***
     *  reg for alpha and digits without string punctuation
     */
    Pattern alphaAndDigits = Pattern.compile("^[A-Za-z0-9]*$", Pattern.CASE_INSENSITIVE + Pattern.UNICODE_CASE);

    /***
     * Emoji
     */
    Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",Pattern.CASE_INSENSITIVE + Pattern.UNICODE_CASE);

    /**
     * With every flag false, filter returns null for all input, so a filter built without setter
     * calls changes nothing.
     */
    private boolean enableEmojiFilter = false;
    private boolean enableNameFilter = false;
    private boolean enableSpaceFilter = false;
    private boolean enableAlphaAndDigitsFilter = false;

    /**
     * Only source is read; start, end, dest and the destination offsets are ignored, so each
     * pattern is matched against the whole inserted sequence.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dStart, int dEnd) {

        if (enableEmojiFilter) {
            // find() is unanchored here, so one matching character anywhere rejects everything:
            // pasting letters followed by an emoji drops the letters too.
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                if (null != inInputListener) {
                    inInputListener.onInputEmoji();
                }
                return "";
            }
        }

        // The pattern is anchored by ^ and $, so find() passes only when every character is
        // allowed. On a deletion source is empty and passes.
        if (enableNameFilter) {
            // Example: "ab-c" fails because the hyphen is outside the class, while "ab c" passes
            // because space is allowed.
            Matcher nameMatcher = name.matcher(source);
            if (!nameMatcher.find()) {
                if (null != inInputListener) {
                    inInputListener.onInputNameIllegal();
                }
                return "";
            }
        }

        // Same anchoring as the name check, so an empty source from a deletion also passes.
        if (enableAlphaAndDigitsFilter) {
            // Example: "a_1" passes the name check but fails here, since underscore is not
            // allowed.
            Matcher alphaAndDigitsMatcher = alphaAndDigits.matcher(source);
            if (!alphaAndDigitsMatcher.find()) {
                if (null != inInputListener) {
                    inInputListener.onInputAlphaAndDigitsIllegal();
                }
                return "";
            }
        }

        if (enableSpaceFilter) {
            // Only a source that is exactly one space or exactly one newline is rejected; a paste
            // like "a b", or two spaces, passes.
            if (source.toString().equals(" ") || source.toString().contentEquals("\n")) {
                if (null != inInputListener) {
                    inInputListener.onInputSpaceIllegal();
                }
                return "";
            }
        }

        return null;
    }

    public void setOnInputListener(OnInputListener l) {
        inInputListener = l;
    }

    public void setEnableEmojiFilter(boolean enable) {
        enableEmojiFilter = enable;
    }

    public void setEnableNameFilter(boolean enable) {
        enableNameFilter = enable;
    }

    public void setEnableAlphaAndDigitsFilter(boolean enable) {
        enableAlphaAndDigitsFilter = enable;
    }

    public void setEnableSpaceFilter(boolean enable) {
        enableSpaceFilter = enable;
    }

    /**
     * Does nothing for a null EditText. setFilters replaces any filters the view already had, and
     * the length limit is listed first, so text is cut to limitLen before this filter sees it.
     */
    public static final void setEditorFilter(EditText et, int limitLen,
                                             OnInputListener l,
                                       boolean enableEmojiFilter,
                                       boolean enableNameFilter,
                                       boolean enableAlphaAndDigitsFilter,
                                             boolean enableSpaceFilter
                                       ) {
        if (null == et)
            return;
        EditorInputFilter editorInputFilter = new EditorInputFilter();
        editorInputFilter.setOnInputListener(l);
        editorInputFilter.setEnableEmojiFilter(enableEmojiFilter);
        editorInputFilter.setEnableNameFilter(enableNameFilter);
        editorInputFilter.setEnableAlphaAndDigitsFilter(enableAlphaAndDigitsFilter);
        editorInputFilter.setEnableSpaceFilter(enableSpaceFilter);
        // Printed only when HTagUtils logging is switched on.
        HTagUtils.d("enableSpaceFilter --> " + enableSpaceFilter);
        InputFilter[] filters = {new InputFilter.LengthFilter(limitLen), editorInputFilter};
        et.setFilters(filters);
    }
    /**
     * The supplied listener only writes debug logs, so rejections are silent to the user.
     */
    public static final void setEditorFilter(EditText et, int limitLen,
                                             boolean enableEmojiFilter,
                                             boolean enableNameFilter,
                                             boolean enableAlphaAndDigitsFilter,
                                             boolean enableSpaceFilter
    ) {
        setEditorFilter(et, limitLen, new OnInputListener() {
            @Override
            public void onInputEmoji() {
                Log.d(TAG, "输入表情提示");

            }

            @Override
            public void onInputNameIllegal() {
                Log.d(TAG, "输入非法字符提示[中文+字母+数字+下划线+空格组合]");

            }

            @Override
            public void onInputAlphaAndDigitsIllegal() {
                Log.d(TAG, "输入非法字符提示[字母+数字组合]");

            }

            @Override
            public void onInputSpaceIllegal() {
                Log.d(TAG, "输入非法字符提示[空格]");

            }
        },
                enableEmojiFilter,
                enableNameFilter,
                enableAlphaAndDigitsFilter,
                enableSpaceFilter
        );
    }
}
