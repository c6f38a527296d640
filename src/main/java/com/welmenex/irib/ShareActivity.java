/*
 * Shows a share screen with two handlers. Each one logs an event, then shares either the app's
 * package file or the share_message text with the app link inserted.
 */
package com.welmenex.irib;

import android.os.Bundle;
import android.view.View;

import app.AppUtils;
import app.core.main.Utils;

import com.welmenex.filmaa.R;

import ir.yrajabi.BetterActivity;

public class ShareActivity extends BetterActivity {

    public void shareApk(View button) {
        AppUtils.logEvent(context, "APP", "APP_FILE", "0");
        Utils.shareApk(this);
    }

    public void shareLink(View button) {
        AppUtils.logEvent(context, "APP", "APP_LINK", "0");
        Utils.shareText(this, getString(R.string.share_message, Utils.getAppLink(this)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
    }
}
