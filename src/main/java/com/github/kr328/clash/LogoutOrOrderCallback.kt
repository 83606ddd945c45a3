/*
 * OkHttp callback for AboutActivity requests: action 0 means logout and any other value means
 * order creation. Both paths switch to the UI thread before touching the activity.
 */
package com.github.kr328.clash

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class LogoutOrOrderCallback(
    private val activity: AboutActivity,
    private val action: Int
) : Callback {
    /**
     * Only transport failures land here, and action picks which request kind the toast names.
     */
    override fun onFailure(call: Call, e: IOException) = activity.runOnUiThread {
        activity.showToast((if (action == 0) "退出登录失败: " else "创建订单失败: ") + e.message)
    }

    override fun onResponse(call: Call, response: Response) {
        // The body is read here on the network thread, because string() blocks and can be consumed
        // only once.
        val body = response.body?.string()
        activity.runOnUiThread(when (action) {
            0 -> Runnable {
                // Runs on any HTTP answer, whatever its status, and removes both the stored
                // account and the cached expiry text.
                activity.prefs.edit().remove("account").remove("expiry_time").apply()
                activity.showToast("已退出登录")
            }
            else -> OrderResponseOrEmojiLoad(response, body, activity, 2)
        })
    }
}
