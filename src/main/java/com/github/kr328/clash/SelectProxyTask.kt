/*
 * Suspend lambda for launch that selects the named proxy on the given MainActivity.
 */
package com.github.kr328.clash

import kotlinx.coroutines.CoroutineScope

class SelectProxyTask(
    private val activity: MainActivity,
    private val name: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = activity.selectProxy(name)
}
