/*
 * Prepares the face check: while a loading dialog shows, the view model asks the server to start
 * the session, and then the device's face engine is started against this activity. A failed reply,
 * a reply without payload, or a non-zero engine code ends the screen through response(5). The
 * engine failure is logged first with its code.
 */
package com.netease.gl.glidentify.activity;

import android.os.Bundle;

import com.netease.aoe.AIFaceSuite;
import com.netease.gl.glidentify.R;
import com.netease.gl.glidentify.activity.viewmodel.FaceDetectViewModel;
import com.netease.gl.glidentify.bean.FaceDetectInitResult;
import com.netease.gl.glidentify.callback.ResultCallback;
import com.netease.gl.glidentify.dialog.DialogMaker;
import com.netease.gl.glidentify.http.result.GLResult;
import com.netease.gl.glidentify.utils.IDSDKLogUtils;

/**
 * The face liveness check of the person with the "id" and "name" extras: the server gives the
 * session's actions and flashes, then the device's face engine records them.
 */
public class FaceDetectActivity extends LogActivity {
    private final FaceDetectViewModel faceDetectViewModel = new FaceDetectViewModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gl_identify_activity_face_detect);
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        // The dialog blocks the screen until the init callback dismisses it, whatever the outcome.
        DialogMaker.showLoadingDialog(this);
        faceDetectViewModel.init(new ResultCallback<GLResult<FaceDetectInitResult>>() {
            @Override
            public void onResult(GLResult<FaceDetectInitResult> result) {
                DialogMaker.dismissProgressDialog();
                if (!result.isSuccess() || result.getSpecific() == null) {
                    response(5);
                    return;
                }
                // The engine starts only after the server reply has succeeded; a return value of 0
                // lets the screen stay open.
                int ret = new AIFaceSuite().init(FaceDetectActivity.this);
                if (ret != 0) {
                    // The engine's code goes into the log as text, for example "3" for a return of
                    // 3.
                    IDSDKLogUtils.logVideoRecordResult("0", "init", "face engine unavailable", String.valueOf(ret));
                    response(5);
                }
            }
        });
    }

    @Override
    public String getPageKey() {
        return "138";
    }
}
