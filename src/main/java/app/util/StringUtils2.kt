package app.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.core.location.LocationManagerCompat
import app.context.AppContextHolder
import app.log.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.Closeable
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.io.copyTo as copyStream

/**
 * Grab bag of small helpers shared across the app: StringBuilder starters and string joins,
 * concatenate-and-log shortcuts (through [Logger], info level unless a Throwable is involved),
 * Java-callable forms of a few Kotlin standard functions (lazy, mapOf, launch, ...), and some
 * device, storage and crypto helpers. A Kotlin object so Kotlin callers can pass suspend lambdas;
 * every member is static for Java callers.
 */
object StringUtils2 {

    /** Plugin debug mode: plugins load from external storage and are never updated. */
    @JvmField
    var isDebug = false

    private const val AES_SALT = "<aes-key-salt>"

    // region StringBuilder starters

    @JvmStatic
    fun newBuilder(): StringBuilder = StringBuilder()

    @JvmStatic
    fun createBuilder(): StringBuilder = StringBuilder()

    @JvmStatic
    fun newBuilder(start: String?): StringBuilder = StringBuilder().append(start)

    @JvmStatic
    fun builder(start: String?): StringBuilder = StringBuilder().append(start)

    @JvmStatic
    fun builderOf(start: String?): StringBuilder = StringBuilder().append(start)

    @JvmStatic
    fun startBuilder(start: String?): StringBuilder = StringBuilder().append(start)

    @JvmStatic
    fun startMessage(start: String?): StringBuilder = StringBuilder().append(start)

    @JvmStatic
    fun messageBuilder(start: String?): StringBuilder = StringBuilder().append(start)

    @JvmStatic
    fun start(start: String?): StringBuilder = StringBuilder().append(start)

    @JvmStatic
    fun newBuilderWith(start: String?): StringBuilder = StringBuilder().append(start)

    @JvmStatic
    fun append(start: String?, next: String?): StringBuilder = StringBuilder().append(start).append(next)

    @JvmStatic
    fun joinedBuilder(start: String?, next: String?): StringBuilder = StringBuilder().append(start).append(next)

    @JvmStatic
    fun joinBuilder(start: String?, separator: String?): StringBuilder = StringBuilder().append(start).append(separator)

    @JvmStatic
    fun newBuilderWithSeparator(start: String?, separator: String?): StringBuilder =
        StringBuilder().append(start).append(separator)

    // endregion

    // region joins

    /** Joins the string forms of all parts; a StringBuilder part contributes its content. */
    @JvmStatic
    fun concat(vararg parts: Any?): String {
        val sb = StringBuilder()
        for (part in parts) sb.append(part)
        return sb.toString()
    }

    @JvmStatic
    fun concatPair(a: String?, b: String?): String = a + b

    @JvmStatic
    fun joinTwo(a: String?, b: String?): String = a + b

    @JvmStatic
    fun concatTriple(a: String?, b: String?, c: String?): String = a + b + c

    @JvmStatic
    fun joinThree(a: String?, b: String?, c: String?): String = a + b + c

    @JvmStatic
    fun joinStrings(a: String?, b: String?, c: String?): String = a + b + c

    @JvmStatic
    fun appendAndBuild(sb: StringBuilder, a: String?, b: String?): String = sb.append(a).append(b).toString()

    @JvmStatic
    fun buildUrl(sb: StringBuilder, base: String?, path: String?): String = sb.append(base).append(path).toString()

    @JvmStatic
    fun formate(sb: StringBuilder, host: String?, path: String?): String = sb.append(host).append(path).toString()

    /** Appends the formatted text to the builder, e.g. a base url, and returns the whole string. */
    @JvmStatic
    fun formatInto(format: String, args: Array<Any?>, sb: StringBuilder): String =
        sb.append(String.format(format, *args)).toString()

    @JvmStatic
    fun finish(sb: StringBuilder, value: Any?, end: String?): String = sb.append(value).append(end).toString()

    /** The prefix followed by the number, e.g. a per-length preference key. */
    @JvmStatic
    fun getPrefLong(prefix: String?, value: Long): String = prefix + value

    // endregion

    // region concatenate and log (the last argument is the tag)

    @JvmStatic
    fun logConcat(a: String?, b: Any?, tag: String?) {
        Logger.info(tag, a + b)
    }

    @JvmStatic
    fun logConcat(a: String?, b: Any?, c: String?, d: Any?, tag: String?) {
        Logger.info(tag, concat(a, b, c, d))
    }

    @JvmStatic
    fun concatAndLog(a: String?, b: Any?, c: String?, d: Any?, tag: String?) {
        Logger.info(tag, concat(a, b, c, d))
    }

    @JvmStatic
    fun joinAndLog(a: String?, b: Any?, c: String?, d: Any?, tag: String?) {
        Logger.info(tag, concat(a, b, c, d))
    }

    @JvmStatic
    fun log(a: String?, b: Any?, c: String?, d: Any?, tag: String?) {
        Logger.info(tag, concat(a, b, c, d))
    }

    @JvmStatic
    fun logJoin(a: String?, b: Any?, c: String?, d: Any?, tag: String?) {
        Logger.info(tag, concat(a, b, c, d))
    }

    @JvmStatic
    fun appendAndLog(sb: StringBuilder, value: Any?, tag: String?) {
        Logger.info(tag, sb.append(value).toString())
    }

    /** Logs the builder's text followed by the value and the suffix. */
    @JvmStatic
    fun appendAndLog(value: Any?, sb: StringBuilder, suffix: String?, tag: String?) {
        Logger.info(tag, sb.append(value).append(suffix).toString())
    }

    @JvmStatic
    fun appendAndLog(error: Throwable, sb: StringBuilder, tag: String?) {
        Logger.error(tag, sb.append(error).toString())
    }

    @JvmStatic
    fun appendBooleanAndLog(sb: StringBuilder, value: Boolean, tag: String?) {
        Logger.info(tag, sb.append(value).toString())
    }

    @JvmStatic
    fun logAppend(sb: StringBuilder, value: Boolean, tag: String?) {
        Logger.info(tag, sb.append(value).toString())
    }

    @JvmStatic
    fun logAppended(sb: StringBuilder, value: String?, tag: String?) {
        Logger.info(tag, sb.append(value).toString())
    }

    @JvmStatic
    fun logError(error: Throwable, sb: StringBuilder, tag: String?) {
        Logger.error(tag, sb.append(error).toString())
    }

    @JvmStatic
    fun logException(error: Throwable, sb: StringBuilder, tag: String?) {
        Logger.error(tag, sb.append(error).toString())
    }

    // endregion

    // region Kotlin standard functions for Java callers

    @JvmStatic
    fun <T> lazy(initializer: () -> T): Lazy<T> = kotlin.lazy(initializer)

    @JvmStatic
    fun <T> lazyOf(initializer: () -> T): Lazy<T> = kotlin.lazy(initializer)

    @JvmStatic
    fun <K, V> mapOf(vararg pairs: Pair<K, V>): Map<K, V> = kotlin.collections.mapOf(*pairs)

    @JvmStatic
    fun <K, V> emptyMap(): Map<K, V> = kotlin.collections.emptyMap()

    @JvmStatic
    fun createMap(key: String, value: String?): HashMap<String, String?> = hashMapOf(key to value)

    @JvmStatic
    fun <T> toSet(array: Array<out T>): Set<T> = LinkedHashSet(array.asList())

    @JvmStatic
    fun coerceAtLeast(value: Long, min: Long): Long = if (value < min) min else value

    @JvmStatic
    fun atLeast(value: Long, min: Long): Long = if (value < min) min else value

    @JvmStatic
    fun atMost(value: Long, max: Long): Long = if (value > max) max else value

    /** Returns a failed kotlin.Result holding the throwable, boxed. */
    @JvmStatic
    fun createFailure(exception: Throwable): Any = Result.failure<Any?>(exception)

    @JvmStatic
    fun copyTo(input: InputStream, out: OutputStream, bufferSize: Int): Long = input.copyStream(out, bufferSize)

    /** Closes the resource; a failure while closing is added to [cause] when there is one. */
    @JvmStatic
    fun closeFinally(closeable: Closeable?, cause: Throwable?) {
        if (closeable == null) return
        if (cause == null) {
            closeable.close()
        } else {
            try {
                closeable.close()
            } catch (closeError: Throwable) {
                cause.addSuppressed(closeError)
            }
        }
    }

    @JvmStatic
    fun launch(scope: CoroutineScope, context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
        scope.launch(context, block = block)

    /**
     * The form Java callers use: a null context or start means the default; mask and marker are
     * the default-argument mask and marker they pass along.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun launch(
        scope: CoroutineScope,
        context: CoroutineContext?,
        start: CoroutineStart?,
        block: suspend CoroutineScope.() -> Unit,
        mask: Int,
        marker: Any?
    ): Job = scope.launch(context ?: EmptyCoroutineContext, start ?: CoroutineStart.DEFAULT, block)

    /**
     * Whether the class name of [obj] contains [className]. [label] names obj in the null-check
     * message; mask is the default-argument mask the callers pass.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun classNameMatches(obj: Any?, label: String, className: String, ignoreCase: Boolean, mask: Int): Boolean =
        checkNotNull(obj) { "$label: object is null" }.javaClass.name.contains(className, ignoreCase)

    // endregion

    // region input

    /** Modifier keys held during the event, as the remote expects: alt 1, ctrl 2, shift 4, meta 8. */
    @JvmStatic
    fun getInputSource(event: MotionEvent): Int = modifierFlags(event.metaState)

    /** Same as [getInputSource]. */
    @JvmStatic
    fun getButtonState(event: MotionEvent): Int = modifierFlags(event.metaState)

    private fun modifierFlags(metaState: Int): Int {
        var flags = 0
        if (metaState and KeyEvent.META_ALT_ON != 0) flags = flags or 1
        if (metaState and KeyEvent.META_CTRL_ON != 0) flags = flags or 2
        if (metaState and KeyEvent.META_SHIFT_ON != 0) flags = flags or 4
        if (metaState and KeyEvent.META_META_ON != 0) flags = flags or 8
        return flags
    }

    // endregion

    // region device

    @JvmStatic
    fun isLocationEnabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return false
        return LocationManagerCompat.isLocationEnabled(manager)
    }

    /** The last stored location ("longitude latitude"), or null when none was stored. */
    @JvmStatic
    fun getDefaultLocation(): String? =
        AppContextHolder.getContext().getSharedPreferences("app_location", Context.MODE_PRIVATE).getString("last", null)

    /** Opens the url with whatever app handles it; empty urls are ignored. */
    @JvmStatic
    fun openUrl(context: Context, url: String?) {
        if (TextUtils.isEmpty(url)) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Logger.warn("StringUtils2", "no activity for $url", e)
        }
    }

    // endregion

    // region storage

    @JvmStatic
    fun ensureFreeSpace(requiredBytes: Long, path: String) = requireSpace(requiredBytes, path)

    @JvmStatic
    fun ensureSpace(requiredBytes: Long, path: String) = requireSpace(requiredBytes, path)

    @JvmStatic
    fun checkStorageSpace(requiredBytes: Long, path: String) = requireSpace(requiredBytes, path)

    /** Throws IllegalStateException when the volume holding [path] has less than [requiredBytes] free. */
    private fun requireSpace(requiredBytes: Long, path: String) {
        // The path is often a file still to be created; measure its nearest existing parent.
        var dir: File? = File(path)
        while (dir != null && !dir.exists()) dir = dir.parentFile
        val available = (dir ?: File("/")).usableSpace
        if (available < requiredBytes) {
            throw IllegalStateException("not enough space at $path: need $requiredBytes, available $available")
        }
    }

    // endregion

    // region crypto

    /**
     * AES/CBC/PKCS5 encryption, Base64 (url-safe, no wrap) out. Key and IV come from the MD5 hex
     * of the salt followed by [password]: IV the first 16 hex characters, key the last 16.
     */
    @JvmStatic
    fun encode(content: String, password: String?): String {
        val cipher = aes(Cipher.ENCRYPT_MODE, AES_SALT + (password ?: ""))
        return Base64.encodeToString(cipher.doFinal(content.toByteArray()), Base64.URL_SAFE or Base64.NO_WRAP)
    }

    /**
     * Decrypts Base64 AES/CBC/PKCS5 text. Key and IV come from the MD5 hex of [key] followed by
     * the salt (the salt alone for an empty key): IV the first 16 hex characters, key the last 16.
     */
    @JvmStatic
    fun decrypt(content: String, key: String?): String {
        val cipher = aes(Cipher.DECRYPT_MODE, if (key.isNullOrEmpty()) AES_SALT else key + AES_SALT)
        // Accept both the standard and the url-safe alphabet.
        val base64 = content.replace('-', '+').replace('_', '/')
        return String(cipher.doFinal(Base64.decode(base64, Base64.DEFAULT)))
    }

    private fun aes(mode: Int, password: String): Cipher {
        val md5 = MessageDigest.getInstance("MD5").digest(password.toByteArray())
            .joinToString("") { "%02x".format(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(mode, SecretKeySpec(md5.substring(16).toByteArray(), "AES"), IvParameterSpec(md5.substring(0, 16).toByteArray()))
        return cipher
    }

    // endregion
}
