/*
 * Runnable with three unrelated jobs chosen by action; it gets its untyped fields by casting.
 * Actions 0 and 2 handle an order-creation answer: first is the OkHttp Response, second is the
 * body text, and third is the MainActivity or the AboutActivity. They print the status and body,
 * then open the returned payUrl or show the server's message. Action 1 loads EmojiCompat metadata:
 * first is a Context, second is the library's loader callback, and third is the executor to load
 * on. It passes the outcome on and shuts the executor down afterwards. A value of the wrong type
 * in any slot throws ClassCastException when the Runnable runs.
 */
package com.github.kr328.clash

import android.content.Context
import androidx.emoji2.text.DefaultEmojiCompatConfig
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.MetadataRepo
import java.util.concurrent.ThreadPoolExecutor
import okhttp3.Response
import org.json.JSONObject

class OrderResponseOrEmojiLoad(
    private val first: Any,
    private val second: Any?,
    private val third: Any,
    private val action: Int
) : Runnable {
    override fun run() {
        when (action) {
            // Order answers run on the UI thread, posted there by BaseActivity.onUi.
            0 -> {
                println("=== 创建订单响应 ===")
                println("状态码: " + (first as Response).code)
                println("响应体: " + second as String?)
                val activity = third as MainActivity
                val body = second as String?
                if (body == null || body.length == 0) {
                    activity.showToast("服务器返回空响应")
                } else {
                    try {
                        val json = JSONObject(body)
                        // Success needs code 200 and data.payUrl; for example,
                        // {"code":200,"data":{"payUrl":"…"}} passes that URL to openPurchasePage.
                        if (json.getInt("code") == 200) {
                            activity.openPurchasePage(json.getJSONObject("data").getString("payUrl"))
                        } else {
                            activity.showToast("创建订单失败: " + json.getString("msg"))
                        }
                    } catch (e: Exception) {
                        activity.showToast("解析订单响应失败")
                        e.printStackTrace()
                    }
                }
            }
            1 -> {
                val loaderCallback = second as EmojiCompat.MetadataRepoLoaderCallback
                val executor = third as ThreadPoolExecutor
                try {
                    // A null config means no downloadable font provider was found, and that is
                    // turned into a failure for the callback.
                    val config = DefaultEmojiCompatConfig.create(first as Context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    // The library runs its loading on this single-thread executor.
                    config.setLoadingExecutor(executor)
                    // Forward the result and release the loading thread afterwards
                    val loader = EmojiCompat.Config::class.java.getDeclaredMethod("getMetadataRepoLoader")
                        .apply { isAccessible = true }.invoke(config) as EmojiCompat.MetadataRepoLoader
                    // The private loader is fetched by reflection so that its result can be
                    // wrapped; if the method is missing, the catch below handles it.
                    loader.load(object : EmojiCompat.MetadataRepoLoaderCallback() {
                        override fun onLoaded(metadataRepo: MetadataRepo) {
                            try {
                                // finally shuts the executor down even if the forwarded callback
                                // throws.
                                loaderCallback.onLoaded(metadataRepo)
                            } finally {
                                executor.shutdown()
                            }
                        }

                        override fun onFailed(throwable: Throwable?) {
                            try {
                                loaderCallback.onFailed(throwable)
                            } finally {
                                executor.shutdown()
                            }
                        }
                    })
                } catch (e: Throwable) {
                    // Any setup error, including one from the reflection, is reported once as a
                    // failure, and then the executor is released.
                    loaderCallback.onFailed(e)
                    executor.shutdown()
                }
            }
            else -> {
                // Same handling as action 0, but for AboutActivity; LogoutOrOrderCallback posts
                // this case.
                println("=== 创建订单响应 ===")
                println("状态码: " + (first as Response).code)
                println("响应体: " + second as String?)
                val activity = third as AboutActivity
                val body = second as String?
                if (body == null || body.length == 0) {
                    activity.showToast("服务器返回空响应")
                } else {
                    try {
                        val json = JSONObject(body)
                        if (json.getInt("code") == 200) {
                            activity.openPurchasePage(json.getJSONObject("data").getString("payUrl"))
                        } else {
                            activity.showToast("创建订单失败: " + json.getString("msg"))
                        }
                    } catch (e: Exception) {
                        activity.showToast("解析订单响应失败")
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
