/*
 * Gaming plugin host that registers the gaming services on start and implements the payment and
 * connection contracts, mostly by driving the shared GameLauncher.LauncherRegistry. Several
 * methods set a registry flag (pcInitialized, shareRequested, latencyStarted, querying) before
 * acting, so each action runs at most once while its flag stays set. Network work goes through
 * SimpleHttp requests, and results reach callers through the listeners they pass in or through
 * registry callbacks.
 */
package gaming.mobile;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;

import com.netease.android.cloud.push.data.DataQueueStatus;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.mibetix.AppLog;
import app.gaming.launch.LaunchRequest;
import app.gaming.launch.NullSafeErrorCallback;
import app.gaming.launch.ResponseCallbackWrapper;
import app.gaming.launch.PrestartPrefs;
import app.game.status.GamePlayingService;
import app.cloud.game.core.gaming.status.GameStatusService;
import app.cloud.game.core.gaming.status.QueueService;
import app.log.Logger;
import app.network.ApiPaths;
import app.plugin.ServiceHost;
import app.plugin.ServiceLocator;
import app.plugin.account.AccountPref;
import ui.contract.AccountContract;
import ui.contract.ConnectionListener;
import ui.contract.GameStatusContract;
import ui.contract.PaymentContract;
import app.mini.game.core.plugin.ui.controller.PayResultListener;
import app.context.AppContextHolder;
import app.base.common.core.analytics.report.Reporter;
import app.lib.core.common.util.Deferred;
import app.util.StringUtils2;


import java.util.HashMap;

public final class GamingPlugin extends ServiceHost implements PaymentContract, ConnectionListener {
    /**
     * Log tag used when a prestart login is detected.
     */
    public final String pluginName = "PluginGaming";

    @Override
    public void onConnected() {
    }

    @Override
    public void resetState() {
        // Builds the pc launcher state once; later calls see pcInitialized already set and do
        // nothing.
        GameLauncher.LauncherRegistry registry = (GameLauncher.LauncherRegistry) GameLauncher.instance;
        if (!registry.pcInitialized) {
            registry.pcInitialized = true;
            registry.pcState = registry.createLauncher(registry.resolveChannel("pc"), false);
        }
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void start() {
        // Subscribes this plugin to the account contract, then registers the three gaming services
        // on this host under their class keys.
        ServiceLocator.get(AccountContract.class).addListener(this, false);
        registerService(GamePlayingService.class, new GamePlayingService());
        registerService(GameStatusContract.class, new GameStatusService());
        registerService(QueueService.class, new QueueService());

        AppLog appLog = AppLog.INSTANCE;
        appLog.track("PCgame_free_time");
        appLog.track("game_free_time");
        appLog.track("mobile_startgame");
        appLog.track("pc_startgame");
    }


    @Override
    public void startPayment(Activity activity, String gameCode, String str, PayResultListener listener) {
        // A null activity ends in a thrown exception and no launch happens.
        if (activity != null) {
            GameLauncher.instance.launch(activity, gameCode, str, listener);
        } else {
            kotlin.jvm.internal.Intrinsics.throwNpe("activity");
            throw null;
        }
    }

    @Override
    public void onError(String userId) {
        if (userId != null) {
            String d = PrestartPrefs.getPrestartId();

            // Runs only when a prestart id is stored. The id is cleared before the upload, so a
            // second call finds it empty and skips the upload.
            if (!(d == null || d.length() == 0)) {
                Logger.info(this.pluginName, "login from preStart");
                PrestartPrefs.prefs.edit().putString("prestart_id", (String) null).apply();
                GameLauncher.LauncherRegistry registry = (GameLauncher.LauncherRegistry) GameLauncher.instance;
                if (registry == null) {
                    throw null;
                }
                Logger.info("GameLauncher", "reportLastNetworkTests");
                registry.uploadNetworkTest("qrsj_mini_cn_1", null, true, null, null);
            }
        } else {
            kotlin.jvm.internal.Intrinsics.throwNpe("userId");
            throw null;
        }
    }

    @Override
    public void requestOrder(String str, SimpleHttp.SuccessListener<SimpleHttp.Response> successListener, SimpleHttp.FailListener failListener) {
        // A null or empty code sends nothing and calls neither listener. For example, "abc" gives
        // the path "/api/v2/users/@me/games-playing/abc", which ApiPaths.build turns into the
        // request URL.
        if (!TextUtils.isEmpty(str)) {

            String fmt= StringUtils2.concat("/api/v2/users/@me/games-playing/", str);
            SimpleHttp.Request2 request = new PlayingGamesRequest(str, ApiPaths.build(fmt));
            // The caller's listeners are wrapped before being attached, so the request never holds
            // the raw listeners directly.
            request.successListener = new ResponseCallbackWrapper(successListener);
            request.failListener = new NullSafeErrorCallback(failListener);
            SimpleHttp.GroupRequest.execute(request);
        }
    }

    @Override
    public void openWebView(Activity activity, String gameCode, String link, String str) {
        if (activity != null) {
            GameLauncher.LauncherRegistry registry = (GameLauncher.LauncherRegistry) GameLauncher.instance;
            if (registry == null) {
                throw null;
            }
            Logger.debug("GameLauncher", "start", gameCode, link, registry.startTag);
            // While a game-info query is in flight, a second call only logs a warning. The
            // startgame report below is sent in both cases.
            if (registry.querying) {
                Logger.warn("GameLauncher", "querying game info");
            } else {
                registry.querying = true;

                // The version prefix follows the account's isNewApi flag. The joined template and
                // gameCode then go to ApiPaths.build.
                String host=  AccountPref.getInstance().isNewApi() ? "/api/v2/" : "/api/v1/";
                String path = "games/%s";
                String url = StringUtils2.formate(new StringBuilder(), host, path);
                String u = ApiPaths.build(url, gameCode);
                LaunchRequest request = new LaunchRequest(registry, u, activity, link);
                SimpleHttp.GroupRequest.execute(request);
            }
            Reporter reporter = AppContextHolder.getReporter();
            HashMap<String, String> map = new HashMap<>();
            // Both values pass through ExtFunctionsKt.nonNull before going into the startgame
            // report.
            map.put("game_code", ExtFunctionsKt.nonNull(gameCode));
            map.put("from", ExtFunctionsKt.nonNull(str));

            ReporterImpl uploader= (ReporterImpl) reporter;
            uploader.report("startgame", map);
        } else {
            kotlin.jvm.internal.Intrinsics.throwNpe("activity");
            throw null;
        }
    }

    @Override
    public void showShare(Activity activity, String gameCode, String str2) {
        GameLauncher.LauncherRegistry registry = (GameLauncher.LauncherRegistry) GameLauncher.instance;
        // Two gates apply: the in-memory shareRequested flag and the persisted pre_started
        // preference. Because the preference survives restarts, the prestart media-server request
        // is made at most once until that preference is cleared.
        if (!registry.shareRequested) {
            registry.shareRequested = true;
            if (!PrestartPrefs.prefs.getBoolean("pre_started", false)) {
                PrestartPrefs.prefs.edit().putBoolean("pre_started", true).apply();
                registry.requestMediaServers(gameCode, response -> registry.onPreStartServers(activity, gameCode, str2, response), GameLauncher.LauncherRegistry::logMediaServersFail);
            }
        }
    }

    @Override
    public void close() {
        GameLauncher.LauncherRegistry registry = (GameLauncher.LauncherRegistry) GameLauncher.instance;
        // Silent latency detection starts at most once per registry, and nothing is requested if
        // latency was already detected.
        if (!registry.latencyStarted) {
            registry.latencyStarted = true;
            if (!registry.isLatencyDetected()) {
                Logger.info("GameLauncher", "silent latency detect");
                // The same Deferred goes to silentLatencyDetect on success and to rejectOnFailure
                // on failure. It is also stored in latencyCallback so the registry keeps a
                // reference to it.
                final Deferred callback = new Deferred();
                registry.requestMediaServers("qrsj_mini_cn_1", response -> registry.silentLatencyDetect(callback, response),
                        (code, msg) -> GameLauncher.LauncherRegistry.rejectOnFailure(callback, code, msg));
                registry.latencyCallback = callback;
            }
        }
    }

    @Override
    public Point getScreenSize() {
        // Returns null until the playing service has a queue status. After that, width and height
        // are copied from the status.
        DataQueueStatus status = ServiceLocator.getService("gaming", GamePlayingService.class).queueStatus;
        if (status != null) {
            return new Point(status.w, status.h);
        }
        return null;
    }
}
