package app.tracking.util

import android.app.Application

/** The application the analytics store reads device facts and its database from; the tracker sets it. */
object AppContext {
    @JvmStatic
    lateinit var app: Application
}
