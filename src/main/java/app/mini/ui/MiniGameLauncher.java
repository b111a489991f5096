/*
 * Decides, after a disclaimer request succeeds, whether to offer installing the downloaded full
 * game before going on. The offer needs all of these: the response's package name and an activity
 * for the context both exist, that package is not installed, the downloaded APK file is present,
 * and the config says the download completed. Otherwise onComplete runs at once. The offer is a
 * dialog that back press and outside touch don't close. Its two buttons are InstallFullGameClick
 * and ContinueGameClick, each given this launcher and the response, and showing it is reported as
 * an event at NORMAL level.
 */
package app.mini.ui;

import android.app.Activity;
import android.content.Context;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.enhance.analysis.ReportLevel;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.MiniUtils;

import app.mibetix.MiniV1Config;
import core.kit.shared.app.service.mini.data.DisclaimerInfo;
import app.context.AppContextHolder;
import app.ui.dialog.DialogBuilder;
import app.util.StringUtils2;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;

public final class MiniGameLauncher<T> implements SimpleHttp.SuccessListener<T> {
    public final Context context;
    public final Function0<Unit> onComplete;

    public MiniGameLauncher(Context context, Function0<Unit> function0) {
        this.context = context;
        this.onComplete = function0;
    }

    @Override
    public void onSuccess(T obj) {
        boolean apkReady;
        final DisclaimerInfo disclaimerInfo = (DisclaimerInfo) obj;
        if (disclaimerInfo == null) {
            Intrinsics.throwNpe("resp");
            throw null;
        }
        Object[] objArr = new Object[2];
        objArr[0] = disclaimerInfo.packageName;
        Context context = this.context;
        Activity activity = context != null ? ExtFunctionsKt.toActivity(context) : null;
        objArr[1] = activity;
        // listOfNotNull drops null entries, so a size of 2 means both the package name and the
        // activity were non-null.
        ArrayList arrayList = (ArrayList) CollectionsKt.listOfNotNull(objArr);
        boolean showInstallDialog = false;
        if (arrayList.size() == 2 && !MiniUtils.INSTANCE.isPackageInstalledMini(this.context, disclaimerInfo.packageName)) {
            StringBuilder sb = new StringBuilder();
            CGApp app = CGApp.instance;
            // If getExternalFilesDir returns null, append writes the text null, so the file
            // checked is a relative path starting with null.
            File externalFilesDir = CGApp.getContext().getExternalFilesDir(null);
            sb.append(externalFilesDir != null ? externalFilesDir.getAbsolutePath() : null);
            String dirPath = StringUtils2.appendAndBuild(sb, File.separator, "enhance");
            File file = new File(dirPath, "cg_mini_game_apk");
            // All three must hold: the path exists, it is a regular file, and mini_store's
            // is_download_complete flag is true.
            if (!file.exists() || !file.isFile() || !MiniV1Config.INSTANCE.getBoolean("mini_store", "is_download_complete", false)) {
                apkReady = false;
            } else {
                apkReady = true;
            }
            if (apkReady) {
                showInstallDialog = true;
            }
        }
        // When any condition fails, onComplete runs, and no dialog is shown and nothing is
        // reported.
        if (!showInstallDialog) {
            this.onComplete.invoke();
            return;
        }
        Context hostContext = this.context;
        Activity hostActivity = hostContext != null ? ExtFunctionsKt.toActivity(hostContext) : null;
        // The earlier size check already required toActivity to yield an activity for this same
        // context.
        if (hostActivity == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        final InstallFullGameClick installClick = new InstallFullGameClick(this, disclaimerInfo);
        final ContinueGameClick continueClick = new ContinueGameClick(this, disclaimerInfo);
        DialogBuilder dialogBuilder = new DialogBuilder(hostActivity);
        dialogBuilder.message = "您已下载正式版游戏，点击安装即可体验游戏完整版本";
        dialogBuilder.positiveText = "立即安装";
        dialogBuilder.positiveListener = installClick;
        dialogBuilder.negativeText = "继续游戏";
        dialogBuilder.negativeListener = continueClick;
        dialogBuilder.create();
        Intrinsics.checkExpressionValueIsNotNull(dialogBuilder, "dialog");
        // These are set after create(), just before show().
        dialogBuilder.cancelOnBackPressed = false;
        dialogBuilder.setCanceledOnTouchOutside(false);
        dialogBuilder.show();
        // A null reporter throws NullPointerException after the dialog is already on screen.
        ReporterImpl reporter = (ReporterImpl) AppContextHolder.getReporter();
        if (reporter == null) {
            throw null;
        }
        reporter.report(ReportLevel.NORMAL, "mini_full_package_gamestart_notice", null);
    }
}
