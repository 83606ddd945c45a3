/*
 * Keeps one process-wide receiver for the core's start and stop broadcasts. It caches the latest
 * running state and passes it to each registered listener.
 */
package com.github.kr328.clash.remote

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

object Remote {
    /**
     * Set in MainApplication.onCreate; reading it earlier throws.
     */
    lateinit var broadcasts: Broadcasts
}

class Broadcasts : BroadcastReceiver() {
    /**
     * Updated only by broadcasts, or overwritten by MainActivity.forceRefreshClashStatus.
     */
    var clashRunning = false
    val receivers = mutableListOf<(Boolean) -> Unit>()

    fun register(context: Context) {
        val filter = IntentFilter(ACTION_CLASH_STARTED).apply { addAction(ACTION_CLASH_STOPPED) }
        // Not exported, so only this app's own broadcasts, such as the ones ClashService sends,
        // reach it.
        context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Started means running; the stop action, the only other one in the filter, means stopped.
        clashRunning = intent.action == ACTION_CLASH_STARTED
        receivers.forEach { it(clashRunning) }
    }

    companion object {
        const val ACTION_CLASH_STARTED = "com.github.kr328.clash.action.CLASH_STARTED"
        const val ACTION_CLASH_STOPPED = "com.github.kr328.clash.action.CLASH_STOPPED"
    }
}
