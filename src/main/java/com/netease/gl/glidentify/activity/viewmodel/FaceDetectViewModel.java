/*
 * Holds the state of one face detection session. init posts an empty body and parses a
 * FaceDetectInitResult. On success it copies the token, action parameters, mask flag and RGB item
 * list into fields, which the getters then expose. The outcome is logged either way before the
 * callback runs. The STATUS constants number the detection phases from 1 to 5.
 */
package com.netease.gl.glidentify.activity.viewmodel;

import com.netease.gl.glidentify.bean.FaceDetectActionParam;
import com.netease.gl.glidentify.bean.FaceDetectInitResult;
import com.netease.gl.glidentify.bean.RgbItem;
import com.netease.gl.glidentify.callback.ResultCallback;
import com.netease.gl.glidentify.http.HttpConstant;
import com.netease.gl.glidentify.http.HttpUtils;
import com.netease.gl.glidentify.http.result.GLResult;
import com.netease.gl.glidentify.utils.IDSDKLogUtils;

import java.util.List;

public class FaceDetectViewModel {
    public static final int STATUS_DETECT_FACE = 1;     // 动作检测中
    public static final int STATUS_WAITING_LIGHTING = 2;// 等待光反射
    public static final int STATUS_LIGHT_RECORD = 3;    // 光反射中
    public static final int STATUS_DONE = 4;            // 检测结束
    public static final int STATUS_RESTART = 5;    // 重新检测

    /**
     * These fields are written only in the success branch of init. Until then they hold Java
     * defaults, and a later failed init keeps the values from the last successful one.
     */
    private String token;
    private FaceDetectActionParam faceParam;
    private List<RgbItem> rgbItemList;
    private boolean hasMask;
    private int code;

    public FaceDetectActionParam getFaceParam() {
        return faceParam;
    }

    public String getToken() {
        return token;
    }

    public List<RgbItem> getRgbItemList() {
        return rgbItemList;
    }

    public void init(ResultCallback<GLResult<FaceDetectInitResult>> callback) {
        // Sends an empty string as the body, not a parameter map.
        HttpUtils.postHttpsStrict(HttpConstant.getUrlInit(), "", new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String result) {
                final GLResult<FaceDetectInitResult> ret = HttpUtils.transform(result, new HttpUtils.Processor<FaceDetectInitResult>() {
                    @Override
                    public FaceDetectInitResult handle(String json) {
                        return FaceDetectInitResult.build(json);
                    }
                });

                // Success alone is not enough: a null payload takes the failure branch and leaves
                // the fields untouched.
                if (ret.isSuccess() && ret.getSpecific() != null) {
                    final FaceDetectInitResult data = ret.getSpecific();
                    IDSDKLogUtils.logIdentifyAuthInit("1", "0", "0");
                    token = data.token;
                    faceParam = data.actionInfo;
                    hasMask = data.hasMask;
                    rgbItemList = data.rgbItemList;
                } else {
                    // If there is no result object, the failure is logged with code 0 and an empty
                    // message.
                    final int code = ret.getResult() != null ? ret.getResult().getCode() : 0;
                    final String message = ret.getResult() != null ? ret.getResult().getMessage() : "";
                    IDSDKLogUtils.logIdentifyAuthInit("0", String.valueOf(code), message);
                }
                // The fields are assigned before the callback, so the callback can already read
                // them through the getters.
                if (callback != null) {
                    callback.onResult(ret);
                }
            }
        });
    }

    public boolean uploadVideo() {
        return true;
    }
}
