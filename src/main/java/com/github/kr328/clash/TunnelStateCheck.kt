package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager

// Succeeds as soon as the service answers the query; a dead service throws instead.
suspend fun checkTunnelState(manager: IClashManager): Boolean {
    manager.queryTunnelState()
    return true
}
