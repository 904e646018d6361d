/*
 * Wraps another TextWatcher. Before and on changes are passed straight on. After each change the
 * text is measured in the charset; if it is too long it is cut and put back instead of being
 * passed on.
 */
package cn.selnorex.l38t.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.nio.charset.Charset;

/**
 * Keeps an EditText's text within maxBytes in the charset, cutting the last characters typed, and
 * passes the changes on to another watcher.
 */
public class EditTextByteLimitWatcher implements TextWatcher {

    private final EditText editText;
    private final TextWatcher watcher;
    private final int maxBytes;
    private final Charset charset;

    public EditTextByteLimitWatcher(EditText editText, TextWatcher watcher, int maxBytes, String charset) {
        this.editText = editText;
        this.watcher = watcher;
        this.maxBytes = maxBytes;
        // Charset.forName throws for an unknown or illegal name, so a bad name fails when the
        // watcher is built.
        this.charset = Charset.forName(charset);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        watcher.beforeTextChanged(s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        watcher.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        if (text.getBytes(charset).length > maxBytes) {
            // Drops one char at a time until the encoded length fits. With UTF-8 and maxBytes 6,
            // "abcdéf" is 7 bytes and loses only "f".
            while (text.getBytes(charset).length > maxBytes) {
                text = text.substring(0, text.length() - 1);
            }
            // setText replaces the whole text, so the cursor is put back at the end of what is
            // kept.
            editText.setText(text);
            editText.setSelection(text.length());
            // Returns without forwarding, so the wrapped watcher never receives the over-long
            // text.
            return;
        }
        watcher.afterTextChanged(s);
    }
}
