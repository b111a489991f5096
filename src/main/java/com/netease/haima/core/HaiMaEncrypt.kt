package com.netease.haima.core

import android.util.Base64

/**
 * The business messages' payload encoding between the game and the client: the UTF-8 text as
 * Base64 without line breaks, as the other bridges send theirs. decode gives null for text that
 * is not such Base64.
 */
object HaiMaEncrypt {
    @JvmStatic
    fun encode(text: String): String = Base64.encodeToString(text.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

    @JvmStatic
    fun decode(text: String?): String? = try {
        text?.let { String(Base64.decode(it, Base64.NO_WRAP), Charsets.UTF_8) }
    } catch (e: IllegalArgumentException) {
        null
    }
}
