/*
 * Dispatches each main-screen request to its action. Toggling the service and buying both require
 * a non-empty stored account first. Toggling also requires a stored expiry that does not show zero
 * days left, and otherwise refreshes the expiry instead. Mode and route choices come from
 * single-choice dialogs whose confirm handler maps the chosen index back to a value and applies it
 * through the Clash service. The remaining requests open other screens or the website.
 */
package com.github.kr328.clash

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.design.MainDesign.Request
import com.github.kr328.clash.remote.Remote
import java.io.File
import kotlinx.coroutines.launch
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.util.intent
import com.github.kr328.clash.util.stopClashService
import com.github.kr328.clash.util.withClash

internal suspend fun MainActivity.handleRequest(request: Request) {
    when (request) {
        Request.ToggleStatus -> {
            // 首先检查用户是否已登录
            val token = prefs.getString("account", "")
            if (token.isNullOrEmpty()) {
                // 用户未登录，显示登录提示
                showLoginRequiredDialog()
                return
            }
            
            // 已登录但没有有效期或已过期，拉取过期时间
            val expiryTime = prefs.getString("expiry_time", "")
            // A missing or empty expiry, or one showing zero days left, stops the toggle here and
            // triggers an expiry refresh posted to the UI thread.
            if (expiryTime.isNullOrEmpty() || expiryTime.contains("剩余:0 天")) {
                runOnUiThread { fetchUserExpiredTime() }
                return
            }
            
            // 检查配置文件
            try {
                val uuid = "a2cb807a-d972-4566-911f-78ada2bb7d62"
                // Whether this profile file exists under filesDir decides between toggling and
                // fetching; once it exists, the running flag picks stop or start.
                val configFile = File(filesDir, "imported/$uuid/config.yaml")
                if (configFile.exists()) {
                    // 配置文件存在：检查服务状态
                    if (Remote.broadcasts.clashRunning) {
                        // 服务正在运行，停止
                        stopClashService(this)
                    } else {
                        // 服务未运行，启动服务
                        startClash()
                    }
                } else {
                    // 配置文件不存在，提示获取配置
                    showToast("获取配置中")
                    // Any exception from the file check, stop or start also ends in this same
                    // expiry fetch through the catch below.
                    fetchUserExpiredTime()
                }
            } catch (e: Exception) {
                // 检查失败，拉取过期时间
                fetchUserExpiredTime()
            }
        }
        Request.SelectProxyMode -> {
            val modes = listOf(
                "🌐 全局模式 - 所有流量都走代理",
                "📋 规则模式 - 根据规则选择代理"
            )
            
            // Both dialog callbacks capture this variable; the dialog always opens with the first
            // item, Global, checked, so confirming without a tap applies Global.
            var selectedIndex = 0
            
            AlertDialog.Builder(this)
                .setTitle("选择运行模式")
                .setSingleChoiceItems(modes.toTypedArray(), selectedIndex) { _, which ->
                    selectedIndex = which
                }
                .setPositiveButton("确认") { _, _ ->
                    lifecycleScope.launch {
                        val selectedMode = when (selectedIndex) {
                            0 -> TunnelState.Mode.Global
                            1 -> TunnelState.Mode.Rule
                            else -> TunnelState.Mode.Rule
                        }

                        // The mode is set on the running core first; the profile is updated only
                        // if that succeeds, so a failure leaves the stored mode unchanged and
                        // shows the error in a toast.
                        try {
                            withClash {
                                setMode(selectedMode)
                            }
                            profiles.setModeToCurrentProfile(selectedMode)
                            design?.showToast("✅ 模式已切换", ToastDuration.Indefinite) {}
                            design?.let { fetch(it) }
                        } catch (e: Exception) {
                            design?.showToast("❌ 切换模式失败: ${e.message}", ToastDuration.Indefinite) {}
                        }
                    }
                }
                .setNegativeButton("取消", null)
                .show()
        }
        Request.SelectProxyRoute -> {
            // Each label is sent unchanged as the PROXY member to select, since none contains "·";
            // for example index 6 sends "🇭🇰 香港02".
            val routes = listOf(
                "智能选择",
                "🇺🇸 美国01",
                "🇺🇸 美国02",
                "🇺🇸 美国03",
                "🇺🇸 美国04",
                "🇭🇰 香港01",
                "🇭🇰 香港02",
                "🇭🇰 香港03",
                "🇭🇰 香港04",
                "🇭🇰 香港05",
                "🇯🇵 日本01",
                "🇯🇵 日本02",
                "🇸🇬 新加坡",
                "🇸🇩 德国",
                "🇦🇺 澳大利亚",
                "🇸🇰 韩国",
                "Netflix",
                "流媒体"
            )

            // Reset to 0 on every open, so confirming without a tap selects "智能选择".
            var selectedIndex = 0

            AlertDialog.Builder(this)
                .setTitle("🌐 代理线路")
                .setSingleChoiceItems(routes.toTypedArray(), selectedIndex) { _, which ->
                    selectedIndex = which
                }
                .setPositiveButton("确认") { _, _ ->
                    selectProxy(routes[selectedIndex])
                }
                .setNegativeButton("取消", null)
                .show()
        }
        Request.BuyService -> {
            // 检查用户是否登录
            val token = prefs.getString("account", "")
            // This is the same login check as for toggling, but buying needs no expiry check.
            if (token.isNullOrEmpty()) {
                // 用户未登录，显示登录提示
                showLoginRequiredDialog()
                return
            }
            
            // 用户已登录，创建订单
            createPurchaseOrder()
        }
        Request.OpenSettings -> {
            startActivity(SettingsActivity::class.intent)
        }
        Request.OpenOfficialWebsite -> {
            // 直接打开官网
            try {
                // A failure to start a viewer, for example when no app handles the link, is caught
                // and shown as a short toast.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example"))
                startActivity(intent)
                Log.d("MainActivity", "打开官网: https://portal.example")
            } catch (e: Exception) {
                Log.e("MainActivity", "打开官网失败", e)
                Toast.makeText(this, "无法打开官网", Toast.LENGTH_SHORT).show()
            }
            // This runs after the try/catch, so the hint shows whether or not the site opened.
            showToast("官网右下角-在线客服")
        }
        Request.OpenAbout -> {
            try {
                // An explicit intent to the about screen; a launch failure is logged and toasted
                // instead of crashing the activity.
                val intent = Intent(this, AboutActivity::class.java)
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                // 显示错误提示
                Toast.makeText(this, "跳转失败: ${e.message}", Toast.LENGTH_SHORT).show()
                Log.d("跳转失败", "跳转失败: ${e.message}")
            }
        }
    }
}
