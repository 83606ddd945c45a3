/*
 * In-process IClashManager that reads and changes the running core directly.
 */
package com.github.kr328.clash.service

import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.service.remote.IClashManager

object ClashManager : IClashManager {
    /**
     * Every call throws IllegalStateException while the core is not running, so callers such as
     * forceRefreshClashStatus wrap it in runCatching.
     */
    private fun core() = Clash.takeIf { it.running } ?: throw IllegalStateException("服务未运行")

    override fun queryTunnelState() = TunnelState(core().mode)

    override fun queryTrafficTotal() = core().trafficTotal

    override fun patchSelector(group: String, name: String) {
        core().selections[group] = name
    }

    override fun setMode(mode: TunnelState.Mode) {
        core().mode = mode
    }
}
