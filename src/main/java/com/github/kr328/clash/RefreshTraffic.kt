/*
 * Opens a Clash service connection and refreshes the forwarded-traffic total shown on the design.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.util.withClash

internal suspend fun MainActivity.refreshTraffic(
    ticker: Long,
    design: MainDesign
) {
    withClash {
        fetchTraffic(this, design)
    }
}
