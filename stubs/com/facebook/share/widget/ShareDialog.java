// Stand-in for the Facebook share SDK (no Facebook service is reachable here): com.facebook.share.widget.ShareDialog.
// show() keeps what it was handed in SHOWN, so a test can read what would have been shared.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShareDialog {
    /** Every content shown through a ShareDialog in this process, oldest first. */
    public static final List<ShareLinkContent> SHOWN = new CopyOnWriteArrayList<>();

    public ShareDialog(Activity activity) {
    }

    public void show(ShareLinkContent content) {
        SHOWN.add(content);
    }
}
