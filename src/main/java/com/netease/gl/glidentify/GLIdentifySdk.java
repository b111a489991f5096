/*
 * Entry point for launching the identity verification flow. init hands the context to the shared
 * GLIdentifyProfile, and startIdentify checks the request before opening IdentifySdkEntryActivity.
 * startIdentify writes the request into GLIdentifyProfile first and then reads each required field
 * back through the profile's getters. It stops at the first failed check: a null context is only
 * logged, and every other failure shows a toast.
 */
package com.netease.gl.glidentify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.aoe.AIFaceSuite;
import com.netease.gl.glidentify.activity.IdentifySdkEntryActivity;
import com.netease.gl.glidentify.bean.IdentifyData;
import com.netease.gl.glidentify.toast.ToastUtil;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;
import com.netease.gl.glidentify.utils.ScreenUtil;
import com.netease.gl.glidentify.video.utils.DLog;

public class GLIdentifySdk {

    /**
     * 初始化SDK
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        GLIdentifyProfile.init(context);
    }

    /**
     * 拉起验证流程
     *
     * @param context          上下文
     * @param data             请求所需的相关参数
     * @param identifyCallBack SDK验证结果回调
     * @param requestCode      requestCode
     */
    public static void startIdentify(Context context, IdentifyData data,
                                     GLIdentifyProfile.IdentifyCallBack identifyCallBack, int requestCode) {
        DLog.d("Identify_SDK_start", "发起验证流程申请");
        if (context == null) {
            DLog.d("Identify_SDK_start", "context为空");
            return;
        }
        // ScreenUtil's init flag gates the flow; the toast text points to a missing init call or a
        // wrong Context.
        if (!ScreenUtil.isInitFinish()) {
            ToastUtil.showToast(context, "初始化失败，请检查是否已初始化或传入的Context是否正确");
            return;
        }
        if (data == null) {
            ToastUtil.showToast(context, "请传入正确的初始化参数");
            return;
        }
        // The data is stored before validation because the following getters read from the
        // profile, so even a rejected request replaces previously stored data.
        GLIdentifyProfile.setIdentifyData(data);
        if (TextUtils.isEmpty(GLIdentifyProfile.getToken())) {
            ToastUtil.showToast(context, "请传入正确的token");
            return;
        }
        if (GLIdentifyProfile.getTimestamp() <= 0) {
            ToastUtil.showToast(context, "请传入正确的时间戳");
            return;
        }
        if (context == null) {
            ToastUtil.showToast(context, "参数错误");
            return;
        }
        if (TextUtils.isEmpty(GLIdentifyProfile.getAppKey())) {
            ToastUtil.showToast(context, "请传入正确的AppKey");
            return;
        }
        // The channel is only required when the request data asks for channel checking.
        if (data.isNeedCheckChannel() && TextUtils.isEmpty(GLIdentifyProfile.getChannel())) {
            ToastUtil.showToast(context, "请传入正确的渠道");
            return;
        }
        if (TextUtils.isEmpty(GLIdentifyProfile.getAccount())) {
            ToastUtil.showToast(context, "请传入正确的account");
            return;
        }
        if (GLIdentifyProfile.getBusinessType() == null) {
            ToastUtil.showToast(context, "请传入正确的businessType");
            return;
        }
        if (GLIdentifyProfile.getSource() == null) {
            ToastUtil.showToast(context, "请传入正确的source");
            return;
        }
        GLIdentifyProfile.setCallBack(identifyCallBack);
        // Both Exception and Error are caught, so failing to read the face suite version never
        // blocks the launch; this call then leaves the version unset.
        try {
            GLIdentifyProfile.setSDKVersion(new AIFaceSuite().getVersion());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        DLog.d("Identify_SDK_begin", "验证通过，拉起验证流程");
        Intent intent = new Intent(context, IdentifySdkEntryActivity.class);
        // A non-Activity context cannot receive a result and needs FLAG_ACTIVITY_NEW_TASK to start
        // an activity, so requestCode is only used when context is an Activity.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else
            ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * 打开日志
     */
    public static void enableLog() {
        DLog.enableLog();
    }
}
