/*
 * Runs the identity-verification entry flow. It checks the channel strategy, then sends a
 * certification request, then fetches the guide text, shows a guide dialog, and on confirm queries
 * real-name data to open a retry page or a profile-fill page for a result. Each path ends in
 * handleResponse, which reports the code to the registered callback, sets the activity result and
 * finishes. A loading dialog is shown in handle and queryRealName and is dismissed on every branch
 * before a dialog, a child page or the end. Results from child pages come back through
 * onActivityResult and are forwarded with the same code.
 */
package com.netease.gl.glidentify.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.gl.glidentify.R;
import com.netease.gl.glidentify.activity.viewmodel.CertificationViewModel;
import com.netease.gl.glidentify.bean.CertificationInfo;
import com.netease.gl.glidentify.bean.ChannelInfo;
import com.netease.gl.glidentify.bean.ConfigData;
import com.netease.gl.glidentify.bean.RealNameInfo;
import com.netease.gl.glidentify.callback.ResultCallback;
import com.netease.gl.glidentify.constant.BusinessType;
import com.netease.gl.glidentify.dialog.DialogMaker;
import com.netease.gl.glidentify.dialog.GuideDialog;
import com.netease.gl.glidentify.http.result.GLProtoResult;
import com.netease.gl.glidentify.http.result.GLResult;
import com.netease.gl.glidentify.http.result.JsonOrgUtils;
import com.netease.gl.glidentify.utils.FileUtil;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;
import com.netease.gl.glidentify.utils.IDSDKLogUtils;
import com.netease.gl.glidentify.video.utils.DLog;

import java.util.HashMap;
import java.util.Map;

public class IdentifySdkEntryActivity extends BaseActivity {

    private CertificationViewModel mCertificationViewModel;
    public static final String TAG_SDK_ENTRY = "Identify_SDK_";
    /**
     * Request code passed to both child activities started from queryRealName.
     */
    public static final int ENTRY_ACTIVITY_CODE = 1911;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gl_identify_sdk_entry);
        initData();
        handle();

    }

    private void initData() {
        mCertificationViewModel = new CertificationViewModel();
    }

    /**
     * The loading dialog shown here stays up on the success path through startCertification until
     * queryConfig gets its answer.
     */
    private void handle() {
        DialogMaker.showLoadingDialog(this);
        mCertificationViewModel.queryChannelStrategy(GLIdentifyProfile.getChannel(), new ResultCallback<GLResult<ChannelInfo>>() {
            @Override
            public void onResult(GLResult<ChannelInfo> result) {
                // The default stays when the request fails or has no body, so any such failure
                // ends with code 15, e.g. ext holding gl_identify_strategy set to
                // STRATEGY_UNKNOWN.
                String strategy = "STRATEGY_UNKNOWN";
                if (null != result && result.isSuccess() && null != result.getSpecific()) {
                    strategy = result.getSpecific().strategy;
                }
                // Only the exact string STRATEGY_2 continues the flow; every other strategy value
                // ends it at once.
                if (TextUtils.equals(strategy, "STRATEGY_2")) {
                    startCertification();
                } else {
                    DialogMaker.dismissProgressDialog();
                    Map<String, Object> map = new HashMap<>();
                    map.put("gl_identify_strategy", strategy);
                    // The strategy is sent back to the caller through ext as a JSON string built
                    // from the map.
                    handleResponse(15, JsonOrgUtils.map2JsonString(map));
                }
            }
        });
    }

    /**
     * Sends the account, app key, token, business type, source, channel, timestamp and ext string
     * held by GLIdentifyProfile in one request.
     */
    private void startCertification() {


        mCertificationViewModel.awarded(GLIdentifyProfile.getAccount(), GLIdentifyProfile.getAppKey(),
                GLIdentifyProfile.getToken(), GLIdentifyProfile.getBusinessType(), GLIdentifyProfile.getSource(),
                GLIdentifyProfile.getChannel(), GLIdentifyProfile.getTimestamp(), GLIdentifyProfile.getExtString(),
                new ResultCallback<GLResult<CertificationInfo>>() {
                    @Override
                    public void onResult(GLResult<CertificationInfo> result) {


                        if (result != null && result.isSuccess()) {

                            IDSDKLogUtils.logIdentifyAuthBlackList("1");

                            // A successful response still ends the flow with code 5 unless it
                            // carries a non-empty token.
                            if (result.getSpecific() != null && !TextUtils.isEmpty(result.getSpecific().token)) {

                                // The loading dialog is left open here; queryConfig dismisses it
                                // when its own response arrives.
                                queryConfig();

                            } else {
                                DialogMaker.dismissProgressDialog();
                                handleResponse(5);
                            }
                        } else {
                            DialogMaker.dismissProgressDialog();
                            if (null != result && null != result.getResult()) {
                                GLProtoResult glProtoResult = result.getResult();
                                // Server code 900 logs the blacklist flag as "0"; any other
                                // failure code logs "1", as the success path does.
                                if (glProtoResult.getCode() == 900) {

                                    IDSDKLogUtils.logIdentifyAuthBlackList("0");

                                } else {

                                    IDSDKLogUtils.logIdentifyAuthBlackList("1");

                                }

                                // Server codes 906, 910, 920, 900 and 908 map to result codes 8,
                                // 3, 9, 1 and 16. Any other code, or a missing result, gives 5.
                                if (glProtoResult.getCode() == 906) {
                                    handleResponse(8);
                                } else if (glProtoResult.getCode() == 910) {
                                    handleResponse(3);
                                } else if (glProtoResult.getCode() == 920) {
                                    handleResponse(9);
                                } else if (glProtoResult.getCode() == 900) {
                                    handleResponse(1);
                                } else if (glProtoResult.getCode() == 908) {
                                    handleResponse(16);
                                } else {
                                    handleResponse(5);
                                }
                            } else {
                                handleResponse(5);
                            }
                        }
                    }
                });
    }

    private void queryConfig() {

        // Any business type other than LOGIN_LIMIT or PAY_LIMIT falls back to the MINOR_LIMIT key.
        String configKey;
        if (GLIdentifyProfile.getBusinessType() == BusinessType.LOGIN_LIMIT) {
            configKey = "LOGIN_LIMIT";
        } else if (GLIdentifyProfile.getBusinessType() == BusinessType.PAY_LIMIT) {
            configKey = "AC_PROTECTION_LIMIT";
        } else {
            configKey = "MINOR_LIMIT";
        }

        // The callback captures this so it reads back the same key it asked for from the returned
        // config map.
        final String configName = configKey;

        mCertificationViewModel.queryConfig(configKey, new ResultCallback<GLResult<ConfigData>>() {
            @Override
            public void onResult(GLResult<ConfigData> result) {
                // Dismissed first because every path below opens the guide dialog.
                DialogMaker.dismissProgressDialog();
                if (null != result && result.isSuccess() && null != result.getSpecific()) {
                    Map<String, String> configMap = result.getSpecific().config;
                    if (null != configMap && !TextUtils.isEmpty(configMap.get(configName))) {
                        showGuideDialog(configMap.get(configName));
                        return;
                    }
                }
                // A failed request, a missing map or an empty entry all pass empty content, which
                // leaves the dialog's own content unchanged.
                showGuideDialog("");
            }
        });
    }

    private void showGuideDialog(String content) {
        GuideDialog guideDialog = new GuideDialog(this);
        if (!TextUtils.isEmpty(content)) guideDialog.setContent(content);
        guideDialog.show();
        // Confirm goes on to the real-name query; cancel ends the flow with code 4.
        guideDialog.setGuideClickListener(new GuideDialog.GuideDialogClickListener() {
            @Override
            public void onClick(boolean isConfirm) {
                if (isConfirm) {
                    queryRealName();
                } else {
                    handleResponse(4);
                }
            }
        });
    }

    private void queryRealName() {
        DialogMaker.showLoadingDialog(this);
        mCertificationViewModel.queryRealName(new ResultCallback<GLResult<RealNameInfo>>() {
            @Override
            public void onResult(GLResult<RealNameInfo> result) {
                DialogMaker.dismissProgressDialog();

                // A failed query or missing body still lets the user continue, through an empty
                // profile form.
                if (null != result && result.isSuccess() && null != result.getSpecific()) {

                    RealNameInfo specific = result.getSpecific();

                    //有实名错误，跳转的审核失败页面
                    if (result.getSpecific().isExistError()) {

                        // The error code is shifted below -1000, e.g. errorCode 3 gives -1003.
                        VerifyAccountRetryActivity.startForResult(IdentifySdkEntryActivity.this, specific.appealMsg, -1000 - specific.errorCode,
                                specific.butText, specific.appealLink, specific.actionEnable, ENTRY_ACTIVITY_CODE);

                    } else if (result.getSpecific().isInfoValid()) {

                        // Valid existing data opens the form prefilled with masked name and ID
                        // number; gte14 is passed as 1 or 0.
                        FillUserProfileActivity.startForResult(IdentifySdkEntryActivity.this, specific.nameMask, specific.idNumMask
                                , specific.gte14 ? 1 : 0, specific.appealLink, specific.appealMsg, specific.butText
                                , specific.actionEnable, ENTRY_ACTIVITY_CODE);
                    } else {
                        FillUserProfileActivity.startForResult(IdentifySdkEntryActivity.this, ENTRY_ACTIVITY_CODE);
                    }
                } else {
                    FillUserProfileActivity.startForResult(IdentifySdkEntryActivity.this, ENTRY_ACTIVITY_CODE);
                }
            }
        });
    }

    /**
     * Convenience form for endings that carry no extra data; ext becomes the empty string.
     */
    private void handleResponse(int code) {
        handleResponse(code, "");
    }

    /**
     * The single ending of the flow: recorded videos are cleared, and pass is true only for codes
     * 1 and 2.
     */
    private void handleResponse(int code, String ext) {
        FileUtil.cleanVideo();
        boolean pass = code == 1 || code == 2;
        GLIdentifyProfile.IdentifyCallBack callBack = GLIdentifyProfile.getCallBack();
        if (callBack != null) {
            DLog.d(TAG_SDK_ENTRY + "response", "code:" + code + ",pass:" + pass);
            // The callback's type decides which variant is called; only the Ext variant receives
            // ext. A callback of any other type gets nothing, but the activity result below is
            // still set.
            if (callBack instanceof GLIdentifyProfile.IdentifyResultCallBack) {
                ((GLIdentifyProfile.IdentifyResultCallBack) callBack).onResult(code, pass);
            } else if (callBack instanceof GLIdentifyProfile.IdentifyResultExtCallBack) {
                ((GLIdentifyProfile.IdentifyResultExtCallBack) callBack).onResult(code, pass, ext);
            }
        }
        Intent intent = new Intent();
        intent.putExtra("gl_identify_result_pass", pass);
        intent.putExtra("gl_identify_result_ext", ext);
        // The flow code doubles as the activity result code, so a caller that starts this page for
        // a result reads the same value the callback got.
        setResult(code, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The child's ext is kept only when non-empty. Its result code is forwarded unchanged, so
        // a child returning 2 ends here with pass true.
        if (null != data) {
            String ext = data.getStringExtra("gl_identify_result_ext");
            if (!TextUtils.isEmpty(ext)) {
                handleResponse(resultCode, ext);
                return;
            }
        }
        handleResponse(resultCode);
    }
}
