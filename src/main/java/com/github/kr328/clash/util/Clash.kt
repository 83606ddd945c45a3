/*
 * Helpers for reaching the core: run a block against ClashManager, stop ClashService, and build an
 * explicit Intent for any class.
 */
package com.github.kr328.clash.util

import android.content.Context
import android.content.Intent
import com.github.kr328.clash.MainApplication
import com.github.kr328.clash.service.ClashManager
import com.github.kr328.clash.service.ClashService
import com.github.kr328.clash.service.remote.IClashManager
import kotlin.reflect.KClass

/**
 * Runs in-process, so errors from the core reach the caller.
 */
suspend fun <T> withClash(block: suspend IClashManager.() -> T): T = ClashManager.block()

fun stopClashService(context: Context) = context.stopService(Intent(context, ClashService::class.java))

/**
 * Uses the application instance, so it works only after MainApplication.onCreate.
 */
val KClass<*>.intent: Intent
    get() = Intent(MainApplication.instance, java)
