// Stand-in for the native proxy core, which can't be had here: it keeps in memory whether it runs,
// the config file it was started with, the mode, the choice of each selector group and the traffic total.
package com.github.kr328.clash.core

import com.github.kr328.clash.core.model.TunnelState
import java.io.File

object Clash {
    var running = false
    var config: File? = null
    var mode = TunnelState.Mode.Rule
    val selections = mutableMapOf<String, String>()
    var trafficTotal = 0L

    fun start(config: File, mode: TunnelState.Mode) {
        require(config.exists()) { "no config: $config" }
        this.config = config
        this.mode = mode
        running = true
    }

    fun stop() {
        running = false
        selections.clear()
    }
}
