/*
 * Locates the single fixed profile and stores its mode in the "profiles" preferences, keyed by the
 * profile uuid.
 */
package com.github.kr328.clash.service

import android.content.Context
import com.github.kr328.clash.core.model.TunnelState
import java.io.File

class ProfileManager(private val context: Context) {
    private val store = context.getSharedPreferences("profiles", Context.MODE_PRIVATE)
    val uuid = "a2cb807a-d972-4566-911f-78ada2bb7d62"
    val config get() = File(context.filesDir, "imported/$uuid/config.yaml")
    /**
     * Rule when nothing is stored; an unknown stored name makes valueOf throw.
     */
    val mode get() = TunnelState.Mode.valueOf(store.getString(uuid, null) ?: TunnelState.Mode.Rule.name)

    fun setModeToCurrentProfile(mode: TunnelState.Mode) = store.edit().putString(uuid, mode.name).apply()
}
