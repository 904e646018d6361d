// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare): hands the title, text, link and
// picture to the phone's share sheet (an ACTION_SEND chooser) and tells the callback it was handed
// over (onComplete) or could not be (onError). The sheet itself offers the edit step and the
// platforms, so the page and sign-in settings change nothing here.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

    private String title;
    private String text;
    private String url;
    private String imagePath;
    private PlatformActionListener callback;

    public void setSilent(boolean silent) {
    }

    /** The platform to share to; the sheet lets the user pick it. */
    public void setPlatform(String platform) {
    }

    public void setTheme(OnekeyShareTheme theme) {
    }

    public void setDialogMode() {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The link of the title; the shared text carries the url (setUrl) already. */
    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        this.text = text;
    }

    /** A comment for platforms that take one; the sheet sends the text only. */
    public void setComment(String comment) {
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** A file to attach; the sheet sends the picture (setImagePath) only. */
    public void setFilePath(String filePath) {
    }

    /** The name of the sharing site; the sheet shows the app's own. */
    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, url == null ? text : text + "\n" + url);
        if (imagePath != null && new File(imagePath).isFile()) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        } else {
            send.setType("text/plain");
        }
        Platform target = new Platform();
        try {
            context.startActivity(Intent.createChooser(send, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (RuntimeException e) {
            if (callback != null) {
                callback.onError(target, Platform.ACTION_SHARE, e);
            }
            return;
        }
        if (callback != null) {
            callback.onComplete(target, Platform.ACTION_SHARE, new HashMap<String, Object>());
        }
    }
}
