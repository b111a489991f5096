/*
 * Wires up app-wide services once the user accepts the privacy terms, and sets up or tears down
 * the per-account session when the account callbacks fire. The init block runs once, on first
 * access to the object. It registers the object with ListenerRegistry and PriraZo.callbacks and
 * installs ClientVersionMonitor as the HTTP error-body handler. onPrivacyAgreed does the one-time
 * startup work in the main process. onConnected clears the session and closes the cache database,
 * while onError rebuilds the session for a user id and opens that user's database. Both account
 * paths write the shared static state in SimpleHttp.GroupRequest and CacheDataBase.instance, and
 * they guard the database with the same lock.
 */
package app.core

import android.content.Context
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.text.TextUtils
import app.core.activity.ActivityFinishGuard
import app.core.activity.ActivityTracker
import app.prirazo.AgreementTask
import app.prirazo.PriraZo
import app.prirazo.Provider
import app.core.database.CloseDataBaseTask
import app.core.database.OpenDataBaseTask
import app.database.DatabaseListener
import app.database.ListenerRegistry
import app.core.database.table.CacheTable
import app.core.database.table.ConfigCacheTable
import app.core.database.table.DownloadCacheTable
import app.core.database.table.EventCacheTable
import app.core.database.table.LogCacheTable
import app.core.database.table.PushCacheTable
import app.core.database.table.ReportCacheTable
import app.core.database.table.UserCacheTable
import app.event.EventBus2
import app.event.EventBusHolder
import app.event.Subscribe
import app.log.Logger
import app.core.miniconfig.MiniConfigCallback
import app.core.miniconfig.MiniConfigFailListener
import app.core.miniconfig.MiniConfigRequest
import app.network.ApiPaths
import app.network.NetworkMonitor2
import app.plugin.ServiceLocator
import app.plugin.account.AccountPref
import ui.contract.ConnectionListener
import ui.contract.PlatformContract
import ui.contract.SocketContract
import app.plugin.analytics.FlerkenPlugin
import app.plugin.analytics.PluginInitTask
import app.account.AccountPlugin
import app.context.AppContextHolder
import app.task.TaskExecutor
import app.core.util.ExternalDirs
import d.a.a.a.util.ProcessUtil
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.config.CustomizeSettings
import com.netease.android.cloudgame.db.AbstractDataBase
import com.netease.android.cloudgame.db.CacheDataBase
import com.netease.android.cloudgame.enhance.analysis.ReportLevel
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import com.netease.android.cloudgame.gaming.core.CGRtcConfig
import com.netease.android.cloudgame.lifecycle.LifecycleEvent
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.interfaces.LoginImpl
import com.netease.android.cloudgame.plugin.login.PluginLogin
import com.netease.android.cloudgame.utils.formatTime
import com.netease.android.cloudgame.utils.nullToEmpty
import gaming.util.l
import org.webrtcncg.NetworkMonitor
import java.io.File

/**
 * As a Kotlin object there is a single instance, and the listener registrations in init happen on
 * first use rather than at class load.
 */
object AppCore : ConnectionListener, DatabaseListener, Provider, NetworkMonitor2.Listener {

    private var privacyAgreed = false

    private val tag = "AppCore"

    init {
        ListenerRegistry.INSTANCE.register(this)
        synchronized(PriraZo.callbacks) {
            PriraZo.callbacks.add(this)
        }
        // The handler is a static on GroupRequest, so it applies to every grouped request made
        // after this object is first touched.
        SimpleHttp.GroupRequest.errorBodyHandler = ClientVersionMonitor()
    }

    override fun onDataBaseClose(database: AbstractDataBase) {
        Logger.info(tag, "dataBase cache closed")
    }

    override fun onDataBaseUpgrade(database: AbstractDataBase, tables: Set<String>) {

    }

    //region Crash Monitor
    override fun collectInfo(): Map<String, Any> {
        // Four entries are collected: revision, launch time, user id and login flag. A null user
        // id is stored as an empty string, so every key is always present.
        val map = HashMap<String, Any>()

        CGApp.getApplicationContext()
        map["REVISION"] = CGApp.getAppInfo().revision

        // The pattern gives local time with a numeric zone offset, in the form yyyy-MM-ddTHH:mm:ss
        // followed by a value such as +0800.
        map["LAUNCH_TIME"] = formatTime(CGApp.launchTime, "yyyy-MM-dd'T'HH:mm:ssZ")

        // 添加用户的user_id
        map["USER_ID"] = nullToEmpty(AccountPref.getInstance().userId)

        // 添加用户登录状态
        val isLogin = AccountPref.getInstance().isLogin
        map["IS_LOGIN"] = isLogin

        return map
    }
    //endregion

    //region 初始化
    fun onPrivacyAgreed() {
        Logger.info(tag, "onPrivacyAgree")
        if (privacyAgreed) {
            return
        }
        // The flag is set before the process check, so a non-main process also ignores every later
        // call.
        privacyAgreed = true

        if (!ProcessUtil.isMainProcess()) {
            return
        }

        CGApp.getApplicationContext().registerActivityLifecycleCallbacks(ActivityTracker)
        CGApp.getApplicationContext().registerActivityLifecycleCallbacks(ActivityFinishGuard)

        (EventBusHolder.bus as EventBus2).register(this)

        // 网路监听
        try {
            // Any exception from registering the callback or the legacy broadcast receiver is
            // logged and startup goes on; the listener below is added either way.
            val connectivityManager = CGApp.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val builder = NetworkRequest.Builder()
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            // Two transport types widen the request: a network on either Wi-Fi or cellular
            // matches, as long as it has internet capability.
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            connectivityManager.registerNetworkCallback(builder.build(), NetworkMonitor2.networkCallback)
            CGApp.getApplicationContext().registerReceiver(NetworkMonitor2.connectivityReceiver,
                    IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        } catch (e: Exception) {
            Logger.error("NetworkHelper", e)
        }
        NetworkMonitor2.instance.addListener(this)

        // PriraZo is left uninitialised only when login is UNI_SDK and the user has already
        // agreed.
        if (ServiceLocator.get(PlatformContract::class.java).getLoginImpl() != LoginImpl.UNI_SDK
            || !PriraZo.userAgreed) {
            val application = CGApp.getApplicationContext()
            PriraZo.instance.init(application)
            // PriraZo.verbose is set before the task is submitted, so the agreement task is queued
            // at most once while the flag stays true.
            if (l.v0(application) && !PriraZo.verbose) {
                PriraZo.verbose = true
                TaskExecutor.executeNamed("NTCrash-throughUserAgreement", AgreementTask(application), null)
            }
        }

        val flerkenPlugin = ServiceLocator.get(FlerkenPlugin::class.java)
        Logger.debug(flerkenPlugin.tag, "init")
        CGApp.runTask(PluginInitTask(flerkenPlugin))

        val pluginLogin = ServiceLocator.get(PluginLogin::class.java)
        if (LoginImpl.UNI_SDK == LoginImpl.M_PAY) ServiceLocator.get(PluginLogin::class.java).onApplicationCreate(CGApp.getApplicationContext())
        NetworkMonitor.getInstance().c(CGApp.getApplicationContext(), "")

        //先查看缓存的用户信息是否存在
        val userId: String = AccountPref.getInstance().userId
        // The cached id is handed to PriraZo even when it is empty.
        PriraZo.instance.setUserId(userId)
        // With a cached user, only the account plugin's cache is cleared. With none, HTTP calls
        // fall back to the base params with no token, and the account is refreshed.
        if (!TextUtils.isEmpty(userId)) {
            ServiceLocator.get(AccountPlugin::class.java).clearCache()
        } else {
            SimpleHttp.GroupRequest.commonParams = AccountPref.getInstance().baseParams
            SimpleHttp.GroupRequest.token = null
            ServiceLocator.get(AccountPlugin::class.java).refresh()
        }

        // All group names from the settings map are sent in one request. The list follows the
        // map's key order, and the same map is handed to the callback that applies the response.
        val groups = CustomizeSettings.groupKeys
        val groupKeys = ArrayList<String>(groups.size)
        for (k in groups.keys) {
            groupKeys.add(k)
        }
        val miniReq = MiniConfigRequest(ApiPaths.buildUrl("/api/v1/group-customize-settings"))
        miniReq.params["groups"] = groupKeys
        miniReq.responseHandler = MiniConfigCallback(groups, null)
        miniReq.failListener = MiniConfigFailListener
        SimpleHttp.GroupRequest.request(miniReq)

        (AppContextHolder.getReporter() as ReporterImpl).report(ReportLevel.URGENT, "mini_open_app")
    }
    //endregion

    //region 帐号相关
    override fun onConnected() {
        // 直接登出用户
        Logger.info(tag, "accountLogout")
        // The HTTP layer gets the same anonymous state that startup uses when no user is cached:
        // base params and no token.
        val params = AccountPref.getInstance().baseParams
        SimpleHttp.GroupRequest.commonParams = params
        SimpleHttp.GroupRequest.token = null

        // The push socket is stopped before the account prefs are wiped.
        ServiceLocator.getNamed("push", SocketContract::class.java).stop()

        // commit() writes synchronously, so the prefs are empty before the reporter and database
        // are shut down.
        AccountPref.getInstance().prefs.edit().clear().commit()

        // 停止上报
        val reporter = AppContextHolder.reporterImpl as ReporterImpl
        Logger.info(reporter.tag, "stop, " + reporter.stopped)
        // The stopped flag makes repeated calls no-ops. Pending messages are dropped before the
        // thread's looper is quit and the fields are nulled.
        if (!reporter.stopped) {
            reporter.stopped = true
            reporter.handler?.removeCallbacksAndMessages(null)
            reporter.handlerThread?.quit()
            reporter.handler = null
            reporter.handlerThread = null
            reporter.eventQueue = null
            reporter.uploader = null
        }

        // db
        synchronized(CacheDataBase::class) {
            val dataBase = CacheDataBase.instance
            if (dataBase != null) {
                if (!dataBase.isOpen) {
                    Logger.info("CacheDataBase", "already close,skipping this request")
                } else {
                    dataBase.isOpen = false
                    CGApp.getMainHandler().post(CloseDataBaseTask(dataBase))
                    dataBase.close()
                }
            }
        }
    }

    /**
     * Builds the per-user session. For user id u1 it creates the folder u1 under the app's files
     * dir and the folder databases/u1, then points HTTP, push and reporting at that user.
     */
    override fun onError(userId: String) {
        Logger.info(tag, "accountLogin $userId, open CacheDataBase")

        // 帐号相关缓存
        if (TextUtils.isEmpty(userId)) throw AssertionError("UserId is null or empty!")
        val dataDir = File(CGApp.getApplicationContext().filesDir.absolutePath + "/" + userId + '/')
        if (!dataDir.exists()) dataDir.mkdirs()

        // 数据库目录：databases/[userId]
        if (TextUtils.isEmpty(userId)) throw AssertionError("UserId is null or empty!")
        val dbDir = File(CGApp.getApplicationContext().getDatabasePath(userId).absolutePath)
        if (!dbDir.exists()) dbDir.mkdirs()

        val externalDir = ExternalDirs.getDir(userId, true)
        Logger.info(tag, "dataDir:$dataDir, dbDir:$dbDir, externalDir:$externalDir")

        PriraZo.instance.setUserId(userId)

        // 用户登录成功时保存会话令牌
        val loginSession = if (ServiceLocator.get(PlatformContract::class.java).isLoginSupported())
            ApiPaths.sessionToken()
        else null
        val params = AccountPref.getInstance().params
        val sg = AccountPref.getInstance().stateGuard
        // A null stateGuard leaves the previously set guard in place rather than clearing it.
        if (sg != null) {
            SimpleHttp.GroupRequest.stateGuard = sg
        }

        SimpleHttp.GroupRequest.commonParams = params
        SimpleHttp.GroupRequest.token = loginSession

        val application = CGApp.getApplicationContext()
        synchronized(CacheDataBase::class) {
            // A new database is built only when there is none or the current one was closed by
            // logout; an open instance is kept as is. Opening runs on TaskExecutor, not on the
            // calling thread.
            if (CacheDataBase.instance == null || CacheDataBase.instance?.isOpen == false) {
                val dataBase = CacheDataBase.create(application, userId, arrayOf<CacheTable>(
                        ConfigCacheTable, UserCacheTable, EventCacheTable, LogCacheTable,
                        PushCacheTable, ReportCacheTable, DownloadCacheTable))
                CacheDataBase.instance = dataBase
                TaskExecutor.execute(OpenDataBaseTask(dataBase), null)
            }
        }

        // This mirrors logout, which stops the push socket and the reporter; both are restarted
        // here.
        ServiceLocator.getNamed("push", SocketContract::class.java).connect()

        (AppContextHolder.reporterImpl as ReporterImpl).start()

        val rtcConfig = CGRtcConfig.instance
        // This runs only when isSdkAtLeastM is false. The cached config is read from the "val" key
        // of the VideoSinkAdapter prefs.
        if (!rtcConfig.isSdkAtLeastM) {
            val prefs: SharedPreferences = AppContextHolder.context().getSharedPreferences("VideoSinkAdapter", Context.MODE_PRIVATE)
            val configVal = prefs.getString("val", null)
            if (rtcConfig.rtcConfigData == null) {
                try {
                    // When nothing is cached, Gson returns null for a null string, so
                    // rtcConfigData stays null, and updateDeviceConfig still runs.
                    rtcConfig.rtcConfigData = Gson().fromJson(configVal, CGRtcConfig.CGRtcConfigData::class.java)
                    rtcConfig.updateDeviceConfig(false)
                } catch (e: JsonParseException) {
                    Logger.error("CGRtcConfig", e)
                }
            }
            // The blacklist is fetched whenever the cached string is null or empty, even if a
            // config was already in memory.
            if (TextUtils.isEmpty(configVal)) {
                rtcConfig.fetchBlacklist()
            }
        }
    }

    override fun onClosed() {
    }

    /**
     * Events reach this only after onPrivacyAgreed has registered the object on the event bus.
     */
    @Subscribe("activity_lifecycle")
    fun on(event: LifecycleEvent) {
        Logger.info(tag, "event $event")
    }

    override fun onDataBaseOpen(database: AbstractDataBase) {
        Logger.info(tag, "dataBase cache open")
    }
    //endregion

    //region 网络变化
    override fun onNetworkDisconnected() {
        Logger.info(tag, "onNetworkDisconnected")
    }

    override fun onNetworkConnected() {
        // networkInfo may be null; the safe calls then log each field as null.
        val info = NetworkMonitor2.instance.networkInfo
        Logger.info(tag, "onNetworkConnected, type:${info?.typeName}, subType:${info?.subtypeName}, " +
                " connected:${info?.isConnected}")
    }

    override fun onNetworkChanged() {
        val info = NetworkMonitor2.instance.networkInfo
        Logger.info(tag, "onNetworkChanged, type:${info?.typeName}, subType:${info?.subtypeName}, " +
                " connected:${info?.isConnected}")
    }
    //endregion
}
