/*
 * Puts the core into rule mode, saves that mode to the current profile and reports the outcome in
 * a long toast.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.util.withClash
import kotlinx.coroutines.launch

/**
 * 切换到规则模式
 */
fun MainActivity.switchToRuleMode() {
    launch {
        try {
            // If this throws, the profile is left unchanged, and the failure toast leaves out the
            // exception's message.
            withClash { setMode(TunnelState.Mode.Rule) }
            profiles.setModeToCurrentProfile(TunnelState.Mode.Rule)
            design?.showToast("✅ 已切换到规则模式", ToastDuration.Long) { }
        } catch (e: Exception) {
            design?.showToast("❌ 切换失败", ToastDuration.Long) { }
        }
    }
}
