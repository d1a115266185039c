// Stand-in for the Facebook share dialog (a sharing service): posts nothing; it logs the content and
// keeps the last content shown so it can be read back.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareOpenGraphContent;

public class ShareDialog {

    public enum Mode { AUTOMATIC }

    private static ShareOpenGraphContent lastShown;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(ShareOpenGraphContent content, Mode mode) {
        lastShown = content;
        Log.d("ShareDialog", activity.getLocalClassName() + " shares " + content.getAction().getActionType() + " (" + mode + ")");
    }

    public static ShareOpenGraphContent getLastShown() {
        return lastShown;
    }
}
