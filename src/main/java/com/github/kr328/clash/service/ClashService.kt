/*
 * Unbound service: starting it launches the core from the stored profile config and mode, and
 * destroying it stops the core, with each change announced to this app by broadcast.
 */
package com.github.kr328.clash.service

import android.app.Service
import android.content.Intent
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.remote.Broadcasts

class ClashService : Service() {
    override fun onBind(intent: Intent?) = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val profiles = ProfileManager(this)
        Clash.start(profiles.config, profiles.mode)
        // The package is set so the broadcast is delivered only within this app.
        sendBroadcast(Intent(Broadcasts.ACTION_CLASH_STARTED).setPackage(packageName))
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        Clash.stop()
        sendBroadcast(Intent(Broadcasts.ACTION_CLASH_STOPPED).setPackage(packageName))
        super.onDestroy()
    }
}
