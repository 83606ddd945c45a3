/*
 * Routes activity events by their ordinal. Ordinals 0 and 1 force a full status refresh, and 3 and
 * 4 run a normal fetch. Every other ordinal, including 2, is ignored.
 */
package com.github.kr328.clash

import android.util.Log
import com.github.kr328.clash.design.MainDesign

internal suspend fun MainActivity.handleEvent(event: BaseActivity.Event, design: MainDesign) {
    when (event.ordinal) {
        // 应用回到前台的相关事件
        0, 1 -> {
            Log.d("MainActivity", "应用回到前台，强制刷新状态")
            forceRefreshClashStatus(design)
        }
        // Clash 状态变化的相关事件
        3, 4 -> {
            Log.d("MainActivity", "收到Clash状态变化事件")
            fetch(design)
        }
        else -> Unit
    }
}
