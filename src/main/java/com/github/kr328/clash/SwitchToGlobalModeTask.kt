/*
 * Suspend lambda for launch that switches MainActivity to global mode.
 */
package com.github.kr328.clash

import kotlinx.coroutines.CoroutineScope

class SwitchToGlobalModeTask(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = activity.switchToGlobalMode()
}
