/*
 * Keeps one lazily created loading dialog for the app. The dialog has a transparent window
 * background and the progressdialog layout, and the user cannot cancel it. show reuses the dialog
 * for the same Context and replaces it when a different Context asks; hide dismisses it.
 * Exceptions from either call are caught and only printed or logged.
 */
package com.brisavik.sodexocard.Helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;

import com.brisavik.sodexocard.R;

public class LoadingDialog {

    private static LoadingDialog mInstance;

    private ProgressDialog mLoadingDialog;

    private Context context;

    /**
     * Get instance
     */
    public static LoadingDialog getInstance() {
        if (mInstance == null) {
            mInstance = new LoadingDialog();
        }

        return mInstance;
    }

    /**
     * Show loading dialog
     */
    public void show(Context context) {

        try {

            /*
             * New instance
             */
            if (mLoadingDialog == null) {
                this.context = context;

                mLoadingDialog = createAndShow(context);
            }
            /*
             * Dialog different context ?
             */
            else if (this.context != context) {
                hide();

                this.context = context;

                mLoadingDialog = createAndShow(context);
            }
            /*
             * Show dialog
             */
            else {
                mLoadingDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void hide() {
        try {
            // Before show has ever run, mLoadingDialog is null; the exception this throws is
            // caught and only logged.
            mLoadingDialog.dismiss();

        } catch (Exception e) {
            Log.d("TEST", "resp: " + e.getLocalizedMessage());
        }
    }

    private ProgressDialog createAndShow(Context context) {
        // Title and message are empty because setContentView below replaces the body with the
        // custom layout.
        ProgressDialog loadingDialog = ProgressDialog.show(context, "", "");

        // The back key and outside touches cannot close it; only hide does.
        loadingDialog.setCancelable(false);

        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        loadingDialog.setContentView(R.layout.progressdialog);

        return loadingDialog;
    }
}
