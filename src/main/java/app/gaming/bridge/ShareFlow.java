/*
 * Supports the share flow: it shows one loading dialog while a share is prepared and sends the
 * JSON share result to the business dialog. VideoShareCallback calls showLoading when a download
 * starts. Both share callbacks call dismissLoading when they finish and sendShareResult with the
 * completed payload. VideoShareCallback also removes its entry from pendingDownloads when its
 * download succeeds or fails.
 */
package app.gaming.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.android.cloudgame.commonui.R;
import com.netease.android.cloudgame.commonui.dialog.BaseDialog;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.mini.download.LiteVideoDownloader;
import app.mini.download.VideoData;
import com.netease.android.cloudgame.common.dialog.BaseDialog2;
import app.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

/**
 * NG分享流程的兼容处理：展示加载窗口，并把分享结果回传给业务弹窗
 */
public final class ShareFlow {
    public final Context context;
    public final BusinessHandler businessHandler;
    public Dialog loadingDialog;
    public final LiteVideoDownloader downloader;
    public final List<VideoData> pendingDownloads;

    public ShareFlow(Context context, BusinessHandler businessHandler, LiteVideoDownloader downloader) {
        // Each argument is checked first; a null one throws a NullPointerException naming it.
        if (context == null) {
            Intrinsics.throwNpe("context");
            throw null;
        }

        if (businessHandler == null) {
            Intrinsics.throwNpe("handleBusiness");
            throw null;
        }

        if (downloader == null) {
            Intrinsics.throwNpe("downloader");
            throw null;
        }

        this.context = context;
        this.businessHandler = businessHandler;
        this.downloader = downloader;

        pendingDownloads = new ArrayList();
    }

    /**
     * Static and tolerant of a missing dialog, so callbacks can call it even if showLoading never
     * built one.
     */
    public static final void dismissLoading(ShareFlow share) {
        Dialog dialog = share.loadingDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public final void sendShareResult(JSONObject args) {
        String json = args.toString();
        StringUtils2.logConcat("ngshare compat,", json, "HandleBusiness");
        // The result travels as a JSON string through the dialog controller's reportError call.
        businessHandler.bizHandler.reportError(json);
    }

    public final void showLoading() {
        // The dialog is built once and reused. If the context yields no activity, nothing is built
        // or shown, and the next call tries again.
        if (loadingDialog == null) {
            Activity activity = ExtFunctionsKt.getActivity(context);
            if (activity != null) {
                String text = ExtFunctionsKt.getString(com.netease.android.cloudgame.gaming.R.string.common_please_wait);

                CharSequence message = text;
                boolean noClose = true;
                BaseDialog.WindowMode sizePolicy = BaseDialog.WindowMode.WRAP;
                // The corner radius is 4dp in pixels, so at a density of 2 it is 8.
                int maskAlpha = ExtFunctionsKt.dpToPx(4);
                CharSequence charSeq2 = message;

                int layout = R.layout.common_dialog_loading_layout;
                int styleResId = R.style.AppTheme_DialogTheme;
                BaseDialog2 progress = new BaseDialog2(activity, styleResId);
                progress.setLayoutResId(layout);
                progress.contentView = null;
                progress.contentLayoutParams = null;
                progress.cornerRadius = maskAlpha;
                progress.setWindowMode(sizePolicy);
                // The dialog is marked cancelable, but touches outside it do not close it.
                progress.cancelable = noClose;
                progress.backgroundColor = null;
                progress.create();

                // The message is set only when it is non-empty, after checking that the message
                // view exists.
                if (!TextUtils.isEmpty(charSeq2)) {
                    View messageView = progress.findViewById(R.id.state_message);
                    Intrinsics.checkNotNullExpressionValue(messageView, "customDialog.findViewByI\u2026View>(R.id.state_message)");
                    ((TextView) messageView).setText(charSeq2);
                }
                loadingDialog = progress;
                progress.setCanceledOnTouchOutside(false);
            }
        }

        Dialog dialog = loadingDialog;
        if (dialog != null) {
            dialog.show();
        }
    }

}
