package com.netease.gpdd.flerken

import android.os.Handler
import android.os.Looper

/** Makes the tracker's main-thread handler when first asked. */
object UiHandlerProvider : () -> Handler {
    override fun invoke() = Handler(Looper.getMainLooper())
}
