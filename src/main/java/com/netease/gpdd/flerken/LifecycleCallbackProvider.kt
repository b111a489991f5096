package com.netease.gpdd.flerken

import app.tracking.EventTracker

/** Makes the tracker's activity callback when first asked. */
class LifecycleCallbackProvider(private val tracker: EventTracker) : () -> LifecycleCallback {
    override fun invoke() = LifecycleCallback(tracker)
}
