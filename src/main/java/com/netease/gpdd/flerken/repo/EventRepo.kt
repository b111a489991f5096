/*
 * Stores tracking events in a local SQLite table and uploads them to HTTP endpoints in gzipped
 * batches. enqueue adds device, app and screen fields on a single-thread database dispatcher,
 * inserts the row, then signals a rendezvous channel. One long-lived uploader coroutine on its own
 * single-thread dispatcher waits on that channel and, while reportToServerEnabled is true and
 * uploadDisabled is false, drains the table 100 rows at a time. Rows are grouped by endpoint and
 * auth and deleted only after a 200 response. The init block starts the uploader and wakes it
 * once; a failed delete sets uploadDisabled, which stops further passes.
 */
package com.netease.gpdd.flerken.repo

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteFullException
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import app.tracking.http.HttpClient
import app.tracking.model.Event
import app.tracking.scope.TrackerScope
import app.tracking.util.AppContext
import app.tracking.util.CallerInfo
import com.netease.gpdd.flerken.db.EventTable
import com.netease.gpdd.flerken.util.DeviceId
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Locale
import java.util.concurrent.Executors
import java.util.zip.GZIPOutputStream
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.*
import kotlinx.coroutines.channels.Channel
import org.json.JSONArray
import org.json.JSONObject

/**
 * The lint suppression covers reading Settings.Secure.ANDROID_ID in androidId, which becomes the
 * default __device_id of every saved event.
 */
@SuppressLint("HardwareIds")
object EventRepo {
    /**
     * Read once on first use and reused for every event; it can be null, and JSONObject then gets
     * a null value for __device_id.
     */
    private val androidId: String? by lazy {
        Settings.Secure.getString(AppContext.app.contentResolver, Settings.Secure.ANDROID_ID)
    }
    /**
     * Comma-joined supported ABIs in the platform's preference order, for example
     * "arm64-v8a,armeabi-v7a".
     */
    private val abi by lazy { Build.SUPPORTED_ABIS.toList().joinToString(",") }

    /**
     * One thread, so saves from enqueue and the reads in loadEvents run one at a time.
     */
    private val dbDispatcher by lazy {
        Executors.newFixedThreadPool(1).asCoroutineDispatcher()
    }
    private val uploadDispatcher by lazy {
        Executors.newFixedThreadPool(1).asCoroutineDispatcher()
    }
    /**
     * Created with no capacity argument, so this is a rendezvous channel. Each send suspends until
     * the uploader's receive takes it, and each taken signal triggers one check and possibly one
     * drain pass.
     */
    private val uploadChannel by lazy {
        Channel<Unit>()
    }

    /**
     * Checked before every pass and set to true by handleRequestEvent when uploaded rows cannot be
     * deleted. Nothing in this object sets it back to false.
     */
    var uploadDisabled = false

    /**
     * Setting the flag, to either value, also wakes the uploader. Turning reporting on therefore
     * sends any rows already stored without waiting for the next enqueue.
     */
    var reportToServerEnabled = false
        set(value) {
            field = value
            TrackerScope.launch(uploadDispatcher) {
                uploadChannel.send(Unit)
            }
        }

    init {
        startUploader()

        // Wake the uploader once so events stored earlier get sent
        TrackerScope.launch(uploadDispatcher) {
            uploadChannel.send(Unit)
        }
    }

    /**
     * Returns at once. Enrichment, insert and the uploader wake-up all happen later on
     * dbDispatcher.
     */
    fun enqueue(event: Event) {
        TrackerScope.launch(dbDispatcher) {
            handleSaveEvent(event)
        }
    }

    private fun startUploader() {
        TrackerScope.launch(uploadDispatcher) {
            // Runs for the life of TrackerScope. A signal that arrives while uploading is disabled
            // is consumed and ignored, and the rows stay stored until a later signal.
            while (true) {
                uploadChannel.receive()
                if (!uploadDisabled && reportToServerEnabled) {
                    handleRequestEvent()
                }
            }
        }
    }

    private suspend fun handleRequestEvent() {
        // Each pass loads the oldest 100 rows. After a pass in which every batch uploads and is
        // deleted, the loop continues with the next 100 until the table is empty.
        while (true) {
            val events = withContext(dbDispatcher) {
                // loadEvents returns null only when SQLite reports the disk is full. In that case
                // the drain stops without marking anything.
                loadEvents()
            } ?: return

            if (events.isEmpty()) {
                return
            }

            // Events that share an endpoint and auth user go in one request. The token and headers
            // are then taken from the group's first event.
            val batches = events.groupBy {
                "${it.logHubApi} / ${it.logHubAuth}"
            }

            var error = false

            for ((_, batch) in batches) {
                val batchHead = batch[0]

                // The body is a JSON array of each event's stored params, gzipped into memory and
                // sent as one stream.
                val contentStream = JSONArray().apply {
                    for (event in batch) put(JSONObject(event.eventParams))
                }.toString().toByteArray().let { content ->
                    ByteArrayOutputStream().use { buffer ->
                        GZIPOutputStream(buffer).use {
                            it.write(content)
                        }
                        ByteArrayInputStream(buffer.toByteArray())
                    }
                }

                // The body is gzip-compressed, but Content-Encoding says identity. The compression
                // is declared only through X-Content-Encoding.
                val normalHeaders = mapOf(
                    "X-Auth-User" to batchHead.logHubAuth,
                    "X-Auth-Token" to batchHead.logHubToken,
                    "Content-Encoding" to "identity",
                    "X-Content-Encoding" to "gzip",
                    "X-Content-Type" to "application/list",
                    "Content-Type" to "application/json"
                )

                // Only status 200 counts as success. Any other status, or an IOException, leaves
                // the rows in the table so a later wake-up sends them again.
                val success = try {
                    HttpClient.post(
                        batchHead.logHubApi,
                        normalHeaders,
                        contentStream,
                        12000,
                        12000
                    ).status == 200
                } catch (e: IOException) {
                    e.printStackTrace()
                    // The stack is captured here, on the upload thread, before logging is moved to
                    // Dispatchers.Default.
                    val stack = Thread.currentThread().stackTrace
                    TrackerScope.launch(Dispatchers.Default) {
                        val (tag, location) = CallerInfo.tagAndLocation(stack)
                        Log.e(tag, "$location: response error $e")
                    }
                    false
                }

                if (success) {
                    var deleted = false
                    EventTable.database()?.run {
                        try {
                            beginTransaction()
                            try {
                                // One placeholder per uploaded event
                                delete(
                                    "events",
                                    "uuid in (${batch.joinToString(",") { "?" }})",
                                    Array(
                                        batch.size,
                                        { it -> batch[it].uuid }
                                    )
                                )
                                setTransactionSuccessful()
                            } finally {
                                endTransaction()
                            }
                            // Reached only if delete and endTransaction did not throw. It stays
                            // false when EventTable.database() returns null.
                            deleted = true
                        } catch (e: SQLiteException) {
                            e.printStackTrace()
                        }
                    }

                    // Without a delete, the same rows would be loaded and posted again on the next
                    // loop. Uploading is switched off instead.
                    if (!deleted) {
                        uploadDisabled = true
                        return
                    }
                } else {
                    error = true
                }
            }

            // Failed batches are kept for the next wake-up rather than retried in a tight loop.
            // Batches that succeeded earlier in this pass are already deleted.
            if (error) return
        }
    }

    private fun loadEvents(): List<Event>? {
        // A missing database gives an empty list, which ends the drain.
        return EventTable.database()?.run {
            try {
                // The empty selection, group and having arguments apply no filter. Rows come
                // oldest-first by id, limited to 100.
                query(
                    "events",
                    EventTable.columns,
                    "",
                    null,
                    "",
                    "",
                    "id ASC",
                    100.toString()
                ).use {
                    val uuidIndex = it.getColumnIndex("uuid")
                    val apiIndex = it.getColumnIndex("api")
                    val authIndex = it.getColumnIndex("auth")
                    val tokenIndex = it.getColumnIndex("token")
                    val projectIndex = it.getColumnIndex("project")
                    val projectSecretIndex = it.getColumnIndex("project_secret")
                    val eventNameIndex = it.getColumnIndex("name")
                    val eventParamsIndex = it.getColumnIndex("params")
                    val events = mutableListOf<Event>()
                    while (it.moveToNext()) {
                        events.add(
                            Event(
                                it.getString(uuidIndex),
                                it.getString(apiIndex),
                                it.getString(authIndex),
                                it.getString(tokenIndex),
                                it.getString(projectIndex),
                                it.getString(projectSecretIndex),
                                it.getString(eventNameIndex),
                                it.getString(eventParamsIndex)
                            )
                        )
                    }
                    events
                }
            } catch (e: SQLiteFullException) {
                e.printStackTrace()
                return null
            }
        } ?: emptyList()
    }

    private suspend fun handleSaveEvent(event: Event) {
        // The anonymous object supplies component1 to component6 so the six display and locale
        // values can be destructured in one statement.
        val (screenWidth, screenHeight, widthDp, heightDp, density, locale) = AppContext.app.run {
            val displayMetrics = resources.displayMetrics

            object {
                operator fun component1() = displayMetrics.widthPixels
                operator fun component2() = displayMetrics.heightPixels
                /**
                 * Width in dp is pixels × 160 / xdpi, rounded. For example, 1080 × 160 / 420 ≈
                 * 411.4 gives 411. max(1F, …) keeps a zero or negative xdpi from dividing by zero.
                 */
                operator fun component3() = (displayMetrics.widthPixels * 160 / max(1F, displayMetrics.xdpi)).roundToInt()
                operator fun component4() = (displayMetrics.heightPixels * 160 / max(1F, displayMetrics.ydpi)).roundToInt()
                operator fun component5() = displayMetrics.densityDpi
                operator fun component6() = Locale.getDefault().toString()
            }
        }

        // Null when the telephony service is unavailable; it is stored as JSON null in __operator.
        val mobileOp = (AppContext.app.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.let {
            it.simOperator
        }

        val appInfo = AppContext.app.run {
            packageManager.getPackageInfo(packageName, 256)
        }

        // The stored params must already be a valid JSON object string, because this constructor
        // throws otherwise. The fixed fields below overwrite any keys of the same name.
        val eventParams = JSONObject(event.eventParams)
        eventParams.put("project", event.flerkenProject)
        eventParams.put("secret", event.flerkenProjectSecret)
        eventParams.put("source", "app")
        eventParams.put("timestamp", System.currentTimeMillis())
        eventParams.put("unique_id", event.uuid)
        eventParams.put("__system_type", "Android")
        eventParams.put("__system_version", android.os.Build.VERSION.SDK_INT.toString())
        eventParams.put("__app_version_code", appInfo?.versionCode ?: "unknown")
        // Only __device_id keeps a caller-supplied value. Every other key set below replaces what
        // the event carried.
        if (!eventParams.has("__device_id")) eventParams.put("__device_id", androidId) // 明码 Android ID
        eventParams.put("event", event.eventName)
        eventParams.put("__bundle_id", JSONObject.NULL)
        eventParams.put("__package_name", AppContext.app.packageName)
        eventParams.put("__app_version", appInfo?.versionName ?: "unknown")
        eventParams.put("__jailbroken", JSONObject.NULL)
        eventParams.put("__installation_id", DeviceId.installId)
        eventParams.put("__brand", Build.BRAND ?: JSONObject.NULL)
        eventParams.put("__manufacturer", Build.MANUFACTURER ?: JSONObject.NULL)
        eventParams.put("__model", Build.MODEL ?: JSONObject.NULL)
        eventParams.put("__product", Build.PRODUCT ?: JSONObject.NULL)
        eventParams.put("__rom", Build.DISPLAY ?: JSONObject.NULL)
        eventParams.put("__abi", abi)
        eventParams.put("__resolution", "${screenWidth}x${screenHeight}")
        eventParams.put("__screen_size", "${widthDp}x$heightDp")
        eventParams.put("__screen_dpi", "$density")
        eventParams.put("__locale", locale)
        eventParams.put("__operator", mobileOp ?: JSONObject.NULL)

        // This enriched string is what gets stored and later uploaded. The Event object's own
        // eventParams is not changed.
        val paramsString = eventParams.toString()

        EventTable.database()?.run {
            val values = ContentValues().apply {
                put("uuid", event.uuid)
                put("api", event.logHubApi)
                put("auth", event.logHubAuth)
                put("token", event.logHubToken)
                put("project", event.flerkenProject)
                put("project_secret", event.flerkenProjectSecret)
                put("name", event.eventName)
                put("params", paramsString)
            }
            // insert's return value is not checked, so a failed insert still wakes the uploader
            // below.
            insert("events", null, values)
        }

        // Wakes the uploader after the row is written. The send suspends until the uploader's loop
        // receives it.
        uploadChannel.send(Unit)
    }
}
