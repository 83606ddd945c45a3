/*
 * Switches the PROXY selector to the given name in the lifecycle scope, then toasts either the
 * name cut at "·" or the failure message.
 */
package com.github.kr328.clash

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.util.withClash

internal fun MainActivity.selectProxy(name: String) {
    lifecycleScope.launch {
        try {
            withClash {
                patchProxySelector("PROXY",name)
            }
            design?.showToast("✅ 已切换到: ${name.split("·")[0].trim()}", ToastDuration.Long) {}
        } catch (e: Exception) {
            design?.showToast("❌ 切换失败: ${e.message}", ToastDuration.Long) {}
        }
    }
}
