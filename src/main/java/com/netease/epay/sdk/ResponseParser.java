/*
 * Central handler for SDK network responses: parse hands a successful result to the request's
 * callback and sends every failure, including a missing response, through parseFailure.
 * parseFailure first reports the error and the call result. It then picks one path by return code:
 * resend with full device data, exit the SDK, let the callback handle it, run a risk check and
 * retry, show a password dialog, or fall through to an alert, a global exit or the callback's
 * unhandled-failure hook. Subclasses can replace the dialog, alert and reporting steps through the
 * protected methods.
 */
package com.netease.epay.sdk;

import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.error.ErrorCodeUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.EpayNetRequest;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.INetCallback;
import com.netease.epay.sdk.base.network.IParseCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.qconfig.CallresultWhitelist;
import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONObject;

public class ResponseParser implements IParseCallback {
    @Override
    public <T> void parse(final FragmentActivity activity, NewBaseResponse<T> response, Request request, final JSONObject obj, final INetCallback<T> callback) {
        try {
            if (response == null) {
                // A null response becomes a failure with code FC0004, so the caller is still
                // reached through one of the failure paths.
                response = new NewBaseResponse<T>("FC0004", "服务器返回数据有误");
            }
            if (response.isSuccess()) {
                if (!TextUtils.isEmpty(response.extraH5Data)) {
                    // Only a non-empty value overwrites the stored H5 data, so a later success
                    // without it keeps the earlier value, which ExitUtil attaches to the exit
                    // event.
                    BaseData.extraH5Data = response.extraH5Data;
                }
                // If success throws, tracing is skipped and the exception is only printed, because
                // the catch below swallows it.
                callback.success(activity, response.result);
                traceCallResult(request, response);
            } else {
                parseFailure(activity, response, request, obj, callback, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void parseFailure(final FragmentActivity activity, final NewBaseResponse response, Request request, final JSONObject obj, final INetCallback callback, Exception e) {
        traceCallResult(request, response);
        String retdesc = response.retdesc;
        // The exception message is appended only to the reported description; response.retdesc,
        // which dialogs and exits show, stays unchanged.
        if (e != null) {
            retdesc += " " + e.getMessage();
        }
        EpayNetRequest epayRequest = (EpayNetRequest) request.tag();
        String requestId = request != null ? request.header("X-EpayReqestId") : null;
        String sessionId = null;
        String appPlatformId = null;
        String orderPlatformId = null;
        String orderId = null;
        String quickPayId = null;
        // The session and order ids pulled out here are reused by the risk branch below to build
        // its data bus.
        if (epayRequest != null && epayRequest.reqParams != null) {
            orderPlatformId = epayRequest.reqParams.optString("platformId");
            sessionId = epayRequest.reqParams.optString("sessionId");
            appPlatformId = epayRequest.reqParams.optString("appPlatformId");
            orderId = epayRequest.reqParams.optString("orderId");
            quickPayId = epayRequest.reqParams.optString("quickPayId");
            sendSoldier(epayRequest.url, response.retcode, retdesc, orderPlatformId, sessionId, requestId, e);
        } else {
            sendSoldier("unknown_url", response.retcode, retdesc, "platformId", "sessionId", requestId, e);
        }

        // Code 000025 asks for the full parameter set: lite mode is switched off on the top data
        // bus, appMeta and deviceInfo are added if absent, and the same url is requested again
        // with the same callback.
        if ("000025".equals(response.retcode)) {
            CustomerDataBus bus = ControllerRouter.getTopBus();
            bus.useLiteParam = false;
            try {
                if (!obj.has("appMeta")) {
                    obj.put("appMeta", BaseData.getAppMeta());
                }
                if (!obj.has("deviceInfo")) {
                    obj.put("deviceInfo", BaseData.getDeviceInfo());
                }
                // useLiteParam is overwritten only when the body already carries it, so a body
                // sent without the flag stays without it.
                if (obj.has("useLiteParam")) {
                    obj.put("useLiteParam", bus.useLiteParam);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            HttpClient.startRequest(epayRequest.url, obj, false, activity, callback);
        } else {//默认或以下都是失败
            // The guide link is added before any handler below sees the response, so dialogs and
            // callbacks all get it.
            ErrorCodeUtil.addGuideLinkIfNeed(response);

            // 060070 ends the whole flow through ExitUtil unless the current business type is -2,
            // and the request's callback is never told.
            if ("060070".equals(response.retcode) && CoreData.biz.type() != -2) {
                ExitUtil.failCallback(response.retcode, response.retdesc);
                return;
            }

            // A true result from parseFailureBySelf stops all default handling, including dialogs
            // and exits.
            if (callback.parseFailureBySelf(response)) {//如果子类要自己处理
                return;
            }

            // Without an activity no dialog or controller can be shown, so the failure goes
            // straight to onUnhandledFail with a null activity.
            if (activity == null) {
                callback.onUnhandledFail(null, response);
                return;
            }

            // 050003 starts the risk controller. A separate data bus carrying the request's
            // session and order ids is passed only when that session differs from the top bus;
            // otherwise bus stays null.
            if ("050003".equals(response.retcode)) {
                CustomerDataBus bus = null;
                if (sessionId != null && !sessionId.equals(ControllerRouter.getTopBus().sessionId)) {
                    bus = new CustomerDataBus();
                    bus.sessionId = sessionId;
                    bus.appPlatformId = appPlatformId;
                    bus.orderPlatformId = orderPlatformId;
                    bus.orderId = orderId;
                }
                if (!TextUtils.isEmpty(quickPayId)) {
                    response.quickPayId = quickPayId;
                }
                final EpayNetRequest riskRequest = epayRequest;
                ControllerRouter.route("risk", activity, ControllerJsonBuilder.getRiskJson(obj, response, bus), new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        if (result.isSuccess) {
                            // A passed risk check resends the original body to the original url
                            // with the same callback, so the caller receives the retried result as
                            // a normal response.
                            HttpClient.startRequest(riskRequest.url, obj, false, activity, callback);
                        } else {
                            callback.onRiskBlock(activity, new NewBaseResponse<>(result.code, result.msg));
                        }
                    }
                });
            } else if ("060006".equals(response.retcode) || "060007".equals(response.retcode)) {//密码不对或者重置密码
                // 060006 and 060007 share one two-button dialog: the left button reads re-enter
                // for 060006 and confirm for 060007, and the right button always opens password
                // reset.
                LogicUtil.showFragmentInActivity(getTwoBtnFragment(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                    @Override
                    public String getMsg() {
                        return response.retdesc;
                    }

                    @Override
                    public String getLeft() {
                        String ret = "重新输入";
                        if ("060007".equals(response.retcode)) {
                            ret = "确定";
                        }
                        return ret;
                    }

                    @Override
                    public String getRight() {
                        return "找回支付密码";
                    }

                    @Override
                    public void leftClick() {
                        if ("060006".equals(response.retcode)) {
                            // Re-entry hands control back to the caller so it can reset its input
                            // UI.
                            callback.onUIChanged(activity, response);
                        } else if ("060007".equals(response.retcode)) {//确定，退出当前流程
                            // Confirming 060007 closes the activity and passes the error to the
                            // top controller; if there is none, or it throws, the whole flow fails
                            // through ExitUtil.
                            BaseController ctrl = ControllerRouter.getTopCtrl();
                            if (ctrl != null) {
                                LogicUtil.finishActivity(activity);
                                try {
                                    ctrl.deal(new BaseEvent(response.retcode, response.retdesc, activity));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ExitUtil.failCallback(response.retcode, response.retdesc);
                                }
                            } else {
                                ExitUtil.failCallback(response.retcode, response.retdesc);
                            }
                        }
                    }

                    @Override
                    public void rightClick() {
                        JSONObject resetJson = ControllerJsonBuilder.getResetPwdJson(false, 1);
                        ControllerRouter.route("resetPwd", activity, resetJson, new ControllerCallback() {
                            @Override
                            public void dealResult(ControllerResult result) {
                                // The caller is told through onLaterDeal whatever the reset result
                                // was.
                                callback.onLaterDeal(activity, response);
                            }
                        });
                    }
                }), activity);
            } else {//大部分异常，剩余第一类警示框 第二类直接退出 第三类自己处理
                // When onSuggestionError returns false, the code is checked against the alert list
                // first and then the global exit list, so a code in both lists only shows an
                // alert.
                if (!callback.onSuggestionError(activity, request.url().toString(), response, epayRequest.isHome)) {//如果子类要自己处理特殊异常

                    if (ErrorConstant.alertErrorList.contains(response.retcode)) {//普通的错误码，直接弹窗
                        showAlert(response, activity);
                    } else if (ErrorConstant.gobalExitErrorCodes.contains(response.retcode)) { // 配置中的退出错误码，直接退出
                        FrameworkActivityManager.getInstance().removeAllTempKeepActivityClass();
                        Constants.EXIT_CALLBACK.callback(response.retcode, response.retdesc);
                    } else {
                        // For a home request, an unlisted code is shown as an alert, and if the
                        // alert cannot be shown the SDK exits directly; other requests leave the
                        // failure to onUnhandledFail.
                        if (epayRequest.isHome) {
                            if (!showAlert(response, activity)) {
                                Constants.EXIT_CALLBACK.callback(response.retcode, response.retdesc);
                            }
                        } else {
                            callback.onUnhandledFail(activity, response);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the path is reported, because Uri.getPath drops the scheme, host and query; if parsing
     * throws, the full url is kept. requestId goes in as an extra field.
     */
    protected void sendSoldier(String url, String retcode, String retdesc, String orderPlatformId, String sessionId, String requestId, Exception e) {
        try {
            if (url != null && url.length() > 0) {
                Uri uri = Uri.parse(url);
                url = uri.getPath(); // 去掉参数
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        PacManHelper.eat(new SWBuilder().actionURL(url).errorCode(retcode).errorDes(retdesc).extra("requestId", requestId).build());
    }

    /**
     * Protected so a subclass can supply a different dialog for the password codes.
     */
    protected SdkFragment getTwoBtnFragment(TwoBtnFragCallback twoBtnCallback) {
        return TwoButtonMessageFragment.getInstance(twoBtnCallback);
    }

    /**
     * Returns whether the fragment was shown, which the home-request branch uses to fall back to
     * exiting; the dialog is given EXIT_CALLBACK together with the code and description.
     */
    protected boolean showAlert(NewBaseResponse response, FragmentActivity activity) {
        return LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance(response.retcode, response.retdesc, Constants.EXIT_CALLBACK), activity);
    }

    private void traceCallResult(Request request, NewBaseResponse response) {
        // Tracing needs the EpayNetRequest tag for the url and timing, so requests without one are
        // skipped, as are urls outside the call-result whitelist.
        if (request == null || request.tag() == null || !(request.tag() instanceof EpayNetRequest) || response == null)
            return;
        EpayNetRequest epayNetRequest = (EpayNetRequest) request.tag();
        //筛选需要统计的url
        if (!CallresultWhitelist.isUrlInWhitelist(epayNetRequest.url)) return;
        Map<String, String> map = new HashMap<>();
        if (response.isSuccess()) {
            map.put("result", "success");
        } else {
            map.put("result", "fail");
            // A failure records the whole response text next to the result; a success records only
            // the result.
            map.put("resultdesc", response.toString());
        }
        map.put("responseTime", String.valueOf(epayNetRequest.responseTime()));
        DATrackUtil.trackEvent("callResult", "DACategory_callResult", epayNetRequest.url, map);
    }
}
