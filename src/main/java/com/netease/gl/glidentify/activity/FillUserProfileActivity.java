/*
 * Leads the user through the real-name step in one of two modes, chosen by which starter opened
 * it. The record mode shows the masked values locked and moves on at once. The blank mode sends
 * the typed name and ID number to CertificationViewModel.verifyID and moves on only on a match.
 * goOn opens FaceDetectActivity or ParentSmsVerifyActivity for a result. onActivityResult passes
 * that result straight out through response.
 */
package com.netease.gl.glidentify.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.gl.glidentify.R;
import com.netease.gl.glidentify.activity.viewmodel.CertificationViewModel;
import com.netease.gl.glidentify.bean.IDVerifyResult;
import com.netease.gl.glidentify.callback.ResultCallback;
import com.netease.gl.glidentify.dialog.DialogMaker;
import com.netease.gl.glidentify.http.result.GLResult;
import com.netease.gl.glidentify.toast.ToastUtil;
import com.netease.gl.glidentify.utils.IDSDKLogUtils;
import com.netease.gl.glidentify.utils.IDSdkUtils;

/**
 * The real-name form. With the masked name and ID number of a real-name record it only confirms
 * them; blank, it takes a name and ID number and has the server verify them. An adult goes on to
 * the face check, a minor to the guardian's SMS check; their result is this screen's result.
 */
public class FillUserProfileActivity extends LogActivity {
    /**
     * Intent keys shared by the starter and onCreate; the two must match.
     */
    private static final String EXTRA_NAME_MASK = "nameMask";
    private static final String EXTRA_ID_NUM_MASK = "idNumMask";
    private static final String EXTRA_GTE14 = "gte14";

    private final CertificationViewModel certificationViewModel = new CertificationViewModel();
    private EditText etName, etIdNum;
    private TextView tvError;
    /**
     * Decided once in onCreate and read by next to skip server verification.
     */
    private boolean hasRecord;

    /**
     * Record mode: the id-mask key is put even when idNumMask is null, so this starter always
     * makes hasRecord true.
     */
    public static void startForResult(Activity activity, String nameMask, String idNumMask, int gte14, String appealLink,
                                      String appealMsg, String butText, boolean actionEnable, int requestCode) {
        Intent intent = new Intent(activity, FillUserProfileActivity.class);
        intent.putExtra(EXTRA_NAME_MASK, nameMask);
        intent.putExtra(EXTRA_ID_NUM_MASK, idNumMask);
        intent.putExtra(EXTRA_GTE14, gte14);
        intent.putExtra("appealLink", appealLink);
        intent.putExtra("appealMsg", appealMsg);
        intent.putExtra("butText", butText);
        intent.putExtra("actionEnable", actionEnable);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Blank mode: no extras, so the form is editable and the typed values are verified.
     */
    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, FillUserProfileActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gl_identify_activity_fill_profile);
        etName = findViewById(R.id.et_name);
        etIdNum = findViewById(R.id.et_id_num);
        tvError = findViewById(R.id.tv_error);
        // The test is the key's presence, not its value, so a null mask still counts as a record.
        hasRecord = getIntent().hasExtra(EXTRA_ID_NUM_MASK);
        if (hasRecord) {
            etName.setText(getIntent().getStringExtra(EXTRA_NAME_MASK));
            etIdNum.setText(getIntent().getStringExtra(EXTRA_ID_NUM_MASK));
            etName.setEnabled(false);
            etIdNum.setEnabled(false);
        }
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.tv_next).setOnClickListener(v -> next());
    }

    private void next() {
        if (hasRecord) {
            // The record path trusts gte14: 1 sends the user to the face check; 0 or a missing
            // extra sends them to the guardian SMS check. Name and ID go on as null.
            goOn(getIntent().getIntExtra(EXTRA_GTE14, 0) == 1, null, null);
            return;
        }
        final String name = etName.getText().toString().trim();
        final String idNum = etIdNum.getText().toString().trim();
        // Input is trimmed first, so a field of only spaces counts as empty and shows the hint
        // without any request.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNum)) {
            ToastUtil.showToast(this, R.string.gl_identify_fill_profile_hint);
            return;
        }
        DialogMaker.showLoadingDialog(this);
        certificationViewModel.verifyID(idNum, name, new ResultCallback<GLResult<IDVerifyResult>>() {
            @Override
            public void onResult(GLResult<IDVerifyResult> result) {
                // The dialog is dismissed before the branches, so each outcome, including a null
                // reply, clears it.
                DialogMaker.dismissProgressDialog();
                // A match opens the next screen by age from the typed ID. A mismatch shows the
                // server's msg inline and stays. A reply without a readable payload toasts the
                // server message, or the busy text when the message is absent or empty.
                if (result != null && result.isSuccess() && result.getSpecific() != null) {
                    if (result.getSpecific().match) {
                        IDSDKLogUtils.logIdentifyImportId("1");
                        goOn(IDSdkUtils.isAdult(idNum), idNum, name);
                    } else {
                        IDSDKLogUtils.logIdentifyImportId("0");
                        tvError.setText(result.getSpecific().msg);
                    }
                } else if (result != null && result.getResult() != null && !TextUtils.isEmpty(result.getResult().getMessage())) {
                    ToastUtil.showToast(FillUserProfileActivity.this, result.getResult().getMessage());
                } else {
                    ToastUtil.showToast(FillUserProfileActivity.this, R.string.server_busy);
                }
            }
        });
    }

    private void goOn(boolean adult, String idNum, String name) {
        // Both targets receive the same "id" and "name" extras and report back with the same
        // request code.
        Intent intent = new Intent(this, adult ? FaceDetectActivity.class : ParentSmsVerifyActivity.class);
        intent.putExtra("id", idNum);
        intent.putExtra("name", name);
        startActivityForResult(intent, IdentifySdkEntryActivity.ENTRY_ACTIVITY_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its request code. A user backing out of the next
        // screen without a result gives the platform's cancel code.
        response(resultCode, data);
    }

    @Override
    public String getPageKey() {
        return "136";
    }
}
