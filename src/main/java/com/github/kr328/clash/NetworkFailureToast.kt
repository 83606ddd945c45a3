/*
 * Reports a failed network call on MainActivity. Action 0 shows an order-creation error with the
 * exception's message; any other value logs the error and shows a config-download error.
 */
package com.github.kr328.clash

import android.util.Log
import java.io.IOException

class NetworkFailureToast(
    private val activity: MainActivity,
    private val e: IOException,
    private val action: Int
) : Runnable {
    override fun run() {
        when (action) {
            0 -> activity.showToast("创建订单失败: " + e.message)
            else -> {
                Log.e("MainActivity", "获取SSR配置网络失败", e)
                activity.showToast("获取配置失败，请检查网络")
            }
        }
    }

    /**
     * Argument order picks the action: activity first gives 0 (order), exception first gives 1
     * (config).
     */
    constructor(activity: MainActivity, e: IOException) : this(activity, e, 0)
    constructor(e: IOException, activity: MainActivity) : this(activity, e, 1)
}
