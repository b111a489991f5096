/*
 * Shows the failure message it was given and an appeal button that opens the link in a viewer.
 * Back, on the screen or the device, ends it by passing the start code to response.
 */
package com.netease.gl.glidentify.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.netease.gl.glidentify.R;
import com.netease.gl.glidentify.utils.IDSDKLogUtils;

/**
 * Shows why the real-name record failed review, with the appeal link's button; leaving it gives
 * the code it was opened with.
 */
public class VerifyAccountRetryActivity extends LogActivity {
    /**
     * Read once in onCreate; used by both the appeal log and the exit.
     */
    private int code;

    public static void startForResult(Activity activity, String appealMsg, int code, String butText, String appealLink,
                                      boolean actionEnable, int requestCode) {
        Intent intent = new Intent(activity, VerifyAccountRetryActivity.class);
        intent.putExtra("appealMsg", appealMsg);
        intent.putExtra("code", code);
        intent.putExtra("butText", butText);
        intent.putExtra("appealLink", appealLink);
        intent.putExtra("actionEnable", actionEnable);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gl_identify_activity_verify_retry);
        // A missing extra gives 0, and 0 is then both logged and returned.
        code = getIntent().getIntExtra("code", 0);
        ((TextView) findViewById(R.id.tv_error)).setText(getIntent().getStringExtra("appealMsg"));
        TextView action = findViewById(R.id.tv_next);
        final String link = getIntent().getStringExtra("appealLink");
        // An empty or missing label keeps the layout's own button text.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("butText"))) {
            action.setText(getIntent().getStringExtra("butText"));
        }
        // Both conditions are needed: actionEnable true with an empty link still leaves the button
        // disabled, so the click never parses an empty link.
        action.setEnabled(getIntent().getBooleanExtra("actionEnable", false) && !TextUtils.isEmpty(link));
        action.setOnClickListener(v -> {
            IDSDKLogUtils.logAppealGuide(String.valueOf(code));
            // The appeal opens in another app; this screen stays open underneath.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        });
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the screen ends only through response(code). The back icon goes
        // through this path too.
        response(code);
    }

    @Override
    public String getPageKey() {
        return "139";
    }
}
