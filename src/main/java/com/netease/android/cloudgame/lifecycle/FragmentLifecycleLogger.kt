/*
 * Each fragment lifecycle callback logs one info line through log, naming the step and the
 * fragment, for example "resumed HomeFragment@1a2b3c". The manager, context, view and saved-state
 * arguments are ignored. The class only observes and changes no fragment state.
 */
package com.netease.android.cloudgame.lifecycle

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.log.Logger

/**
 * Logs the lifecycle steps of the fragments of a fragment manager.
 */
class FragmentLifecycleLogger : FragmentManager.FragmentLifecycleCallbacks() {
    /**
     * The hex hash code tells apart two instances of the same class, such as a fragment and the
     * one that replaces it when it is recreated.
     */
    private fun log(step: String, fragment: Fragment) {
        Logger.info(TAG, "$step ${fragment.javaClass.simpleName}@${Integer.toHexString(fragment.hashCode())}")
    }

    /**
     * Each override is an expression body that returns log's Unit, which matches the callback's
     * void signature.
     */
    override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) = log("attached", f)

    override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) = log("created", f)

    override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) = log("view created", f)

    override fun onFragmentStarted(fm: FragmentManager, f: Fragment) = log("started", f)

    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) = log("resumed", f)

    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) = log("paused", f)

    override fun onFragmentStopped(fm: FragmentManager, f: Fragment) = log("stopped", f)

    override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) = log("view destroyed", f)

    override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) = log("destroyed", f)

    override fun onFragmentDetached(fm: FragmentManager, f: Fragment) = log("detached", f)

    companion object {
        // One tag for all lines lets the whole lifecycle trace be filtered at once.
        private const val TAG = "FragmentLifecycle"
    }
}
