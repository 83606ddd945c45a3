/*
 * Reads the core's mode and traffic total, picks a group's proxy, sets the mode.
 */
package com.github.kr328.clash.service.remote

import com.github.kr328.clash.core.model.TunnelState

interface IClashManager {
    fun queryTunnelState(): TunnelState
    fun queryTrafficTotal(): Long
    fun patchSelector(group: String, name: String)
    fun setMode(mode: TunnelState.Mode)
}
