/*
 * Reads the total traffic count from the Clash service and passes it straight to the design's
 * forwarded display.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.service.remote.IClashManager

internal suspend fun MainActivity.fetchTraffic(
    service: IClashManager,
    design: MainDesign
) {
    val total = service.queryTrafficTotal()

    design.setForwarded(total)
}
