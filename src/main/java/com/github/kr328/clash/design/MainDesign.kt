/*
 * Builds the main screen in code: four status lines, then one button for each Request value.
 * Button presses are reported as Request values on an unbounded channel for the activity to
 * consume. The setters only update the status text, and because they touch views they must be
 * called on the UI thread.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.text.format.Formatter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.design.ui.ToastDuration
import kotlinx.coroutines.channels.Channel

class MainDesign(private val context: Context) {
    /**
     * Buttons follow each value's ordinal, so labels must keep the same order and have at least as
     * many entries as this enum.
     */
    enum class Request { ToggleStatus, SelectProxyMode, SelectProxyRoute, BuyService, OpenSettings, OpenOfficialWebsite, OpenAbout }

    val requests = Channel<Request>(Channel.UNLIMITED)

    private val status = TextView(context)
    private val mode = TextView(context)
    private val expiry = TextView(context)
    private val forwarded = TextView(context)
    private val labels = listOf("启动/停止", "运行模式", "代理线路", "购买套餐", "设置", "官网", "账户")

    val root = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        listOf(status, mode, expiry, forwarded).forEach(::addView)
        Request.values().forEach { request ->
            addView(Button(context).apply {
                text = labels[request.ordinal]
                // Presses are queued and never dropped or blocked, because the channel is
                // unlimited.
                setOnClickListener { requests.trySend(request) }
            })
        }
    }

    fun setClashRunning(running: Boolean) {
        status.text = if (running) "代理运行中" else "代理已停止"
    }

    fun setMode(value: TunnelState.Mode) {
        mode.text = if (value == TunnelState.Mode.Global) "全局模式" else "规则模式"
    }

    fun setExpiry(text: String) {
        expiry.text = text
    }

    fun showToast(message: CharSequence, duration: ToastDuration, configure: Toast.() -> Unit) {
        // Only Short maps to the short toast; Long and Indefinite both use the long one.
        val length = if (duration == ToastDuration.Short) Toast.LENGTH_SHORT else Toast.LENGTH_LONG
        Toast.makeText(context, message, length).apply(configure).show()
    }

    fun setForwarded(total: Long) {
        forwarded.text = "流量: " + Formatter.formatFileSize(context, total)
    }
}
