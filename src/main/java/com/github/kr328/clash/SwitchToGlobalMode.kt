/*
 * Puts the core into global mode, saves that mode to the current profile and reports the outcome
 * in a long toast.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.util.withClash
import kotlinx.coroutines.launch

/**
 * 切换到全局模式
 */
fun MainActivity.switchToGlobalMode() {
    launch {
        try {
            // The core is switched first, so if this throws, the profile keeps its old mode and
            // the error message is shown.
            withClash { setMode(TunnelState.Mode.Global) }
            profiles.setModeToCurrentProfile(TunnelState.Mode.Global)
            design?.showToast("✅ 已切换到全局模式", ToastDuration.Long) { }
        } catch (e: Exception) {
            design?.showToast("❌ 切换失败: ${e.message}", ToastDuration.Long) { }
        }
    }
}
