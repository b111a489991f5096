/*
 * Ends an SDK flow. The success and failure helpers build an EpayEvent stamped with the current
 * business type. clearAll closes the SDK's activities, resets the active business to ORIGINAL_BIZ,
 * tears down per-flow state and hands the event to the callback registered for that type.
 * Callbacks are stored per business type by registerCallBack and removed as they are delivered, so
 * each registration fires at most once.
 */
package com.netease.epay.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.DataCollect;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.hybrid.outer.OuterHybrid;
import com.netease.epay.sdk.base.model.EpayBiz;
import com.netease.epay.sdk.base.util.CookieUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.core.EpayCallBack;
import com.netease.epay.sdk.core.EpayHelper;

import java.util.Map;
import java.util.Set;

public class ExitUtil {

    /**
     * Keyed by EpayBiz.type(); registering again for the same type replaces the earlier callback.
     */
    private static SparseArray<EpayCallBack> callBackMap=new SparseArray<EpayCallBack>(8);

    /**
     * 某流程成功退出sdk
     */
    public static void successCallback() {
        successCallback(null);
    }

    public static void successCallback(String quickId) {
        EpayEvent obj = new EpayEvent();
        // biztype is read here, before clearAll resets CoreData.biz, so sendEvent can still find
        // the callback of the flow that is ending.
        obj.biztype = CoreData.biz.type();
        obj.isSucc = true;
        obj.quickPayId = quickId;
        ExitUtil.clearAll(obj);
    }

    public static void successCallback(String quickId, Object arg) {
        EpayEvent obj = new EpayEvent();
        obj.biztype = CoreData.biz.type();
        obj.isSucc = true;
        obj.quickPayId = quickId;
        obj.obj = arg;
        ExitUtil.clearAll(obj);
    }

    /**
     * 某流程出错从而失败退出sdk
     */
    public static void failCallback(String errorcode, String errormsg) {
        EpayEvent obj = new EpayEvent();
        obj.biztype = CoreData.biz.type();
        obj.isSucc = false;
        obj.code = errorcode;
        obj.desp = errormsg;
        ExitUtil.clearAll(obj);
    }

    /**
     * 清理全部sdk非全局变量
     */
    public static void clearAll(EpayEvent event) {
        FrameworkActivityManager.getInstance().popAndFinishAllActivityExceptKeeps();

        // Once a flow has been cleared, biz is ORIGINAL_BIZ, so a repeated exit call only closes
        // activities and neither tears down state nor fires the callback a second time.
        if (CoreData.biz == EpayBiz.ORIGINAL_BIZ) {
            return;
        }

        CoreData.biz = EpayBiz.ORIGINAL_BIZ;

        // In wallet mode, an exit whose code is not in the global exit list only asks the wallet
        // screen to refresh; the teardown and the result callback run only in the else branch.
        if (!ErrorConstant.gobalExitErrorCodes.contains(event.code) && CoreData.isOnWalletMode) {
            try {
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(null);
                if (broadcastManager != null) {
                    Intent intent = new Intent("epaysdk.wallet.refresh");
                    broadcastManager.sendBroadcast(intent);
                }
            } catch (Exception e) {
                LogUtil.d(e.getMessage());
            }
        } else {
            // The H5 data saved by ResponseParser on a successful response travels back to the
            // caller inside the event bundle.
            if (BaseData.extraH5Data != null) {
                if (event.bundle == null) {
                    event.bundle = new Bundle();
                }
                event.bundle.putString("key_epay_extraH5Data", BaseData.extraH5Data);
            }

            // For business type 1, the host app's saved cookies are written back and the map is
            // emptied, so the restore happens once per exit.
            if (event.biztype == 1 && BaseData.hostAppCookieMap != null && !BaseData.hostAppCookieMap.isEmpty()) {
                Set<Map.Entry<String, String>> hostAppCookieSet = BaseData.hostAppCookieMap.entrySet();
                for (Map.Entry<String, String> hostAppCookieEntry : hostAppCookieSet) {
                    if (hostAppCookieEntry.getValue() != null) {
                        CookieUtil.setCookie(null, null, hostAppCookieEntry.getKey(), hostAppCookieEntry.getValue());
                    }
                }
                BaseData.hostAppCookieMap.clear();
            }

            DataCollect.flush();

            ControllerRouter.clearAllControllers();
            LogicUtil.finishPay();
            OuterHybrid.getInstance().clearCallBacks();
            EpayHelper.observeRequestPermissions(false, null);
            LogUtil.clearMsgLogging();
            // The event is sent last, after all per-flow state has been cleared, so a callback
            // that starts a new flow finds the SDK reset.
            sendEvent(event);
        }

    }

    private static void sendEvent(EpayEvent event) {

        EpayCallBack callBack = callBackMap.get(event.biztype);

        if (callBack != null) {
            // Removed before result is called, so a callback that registers again for the same
            // type from inside result keeps its new registration.
            callBackMap.remove(event.biztype);
            callBack.result(event);
        }
    }

    public static synchronized void registerCallBack(EpayBiz biz, EpayCallBack callBack) {
        if (callBack != null) {
            callBackMap.put(biz.type(), callBack);
        }
    }

    public static void clearCallBacks() {
        callBackMap.clear();
    }
}
