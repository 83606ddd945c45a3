/*
 * Handles the server-config answer on the UI thread. It prints the status and body length, rejects
 * an empty body, and passes the text and the captured profile uuid to
 * MainActivity.handleServerConfigResponse. Any exception becomes a log entry and a toast.
 */
package com.github.kr328.clash

import android.util.Log
import kotlin.jvm.internal.Ref
import okhttp3.Response

class ServerConfigResponse(
    private val response: Response,
    private val body: String?,
    private val activity: MainActivity,
    private val ref: Ref.ObjectRef<*>
) : Runnable {
    override fun run() {
        println("=== SSR配置响应 ===")
        println("状态码: " + response.code)
        // The config carries server credentials, so only its size is logged
        println("响应体长度: " + body?.length)
        if (body == null || body.length == 0) {
            activity.showToast("服务器返回空响应")
        } else {
            try {
                // ref must hold a String uuid; a wrong type is caught like a parse failure.
                activity.handleServerConfigResponse(body, ref.element as String)
            } catch (e: Exception) {
                Log.e("MainActivity", "处理SSR配置响应失败", e)
                activity.showToast("解析配置失败")
            }
        }
    }
}
