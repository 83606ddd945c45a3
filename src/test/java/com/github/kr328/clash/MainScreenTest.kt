/*
 * Covers the main screen. Toggling starts and stops the Clash stub through a service that the test
 * hosts, and it first demands a sign-in, a fresh expiry and a config. Mode and route choices must
 * reach both the core and the profile, and the settings, website and about entries must open.
 * running() reaches a running core by waiting for the config, toggling, letting hostService run
 * the started service, and then waiting for the status text.
 */
package com.github.kr328.clash

import android.text.format.Formatter
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.TunnelState.Mode
import com.github.kr328.clash.design.MainDesign.Request
import com.github.kr328.clash.remote.Remote
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

class MainScreenTest : AppTest() {
    /**
     * Needs a signed-in account with paid time; otherwise the config is never written and until
     * times out.
     */
    private fun running() = launch().apply {
        until { profiles.config.exists() }
        request(Request.ToggleStatus)
        hostService()
        until { Clash.running && "代理运行中" in screen() }
    }

    private fun MainActivity.choose(request: Request, index: Int) {
        request(request)
        shadowOf(dialog).clickOnItem(index)
        tapPositive()
    }

    @Test
    fun toggleStartsTheCoreWithTheProfileAndStopsIt() {
        signIn(days = 10)
        val activity = running()
        assertEquals(activity.profiles.config, Clash.config)
        activity.request(Request.ToggleStatus)
        hostService()
        until { !Clash.running && "代理已停止" in activity.screen() }
    }

    @Test
    fun toggleAsksForSignInExpiryOrConfigFirst() {
        launch().request(Request.ToggleStatus)
        assertEquals("未登录", shadowOf(dialog).title)
        tapPositive()
        assertEquals(AboutActivity::class.java.name, opened().component!!.className)

        signIn(days = 10)
        // A stale 0-day expiry does not block the toggle, because a fresh lookup replaces it with
        // the 10 days the server holds.
        prefs.edit().putString("expiry_time", "剩余:0 天").commit()
        launch().request(Request.ToggleStatus)
        until { "剩余:10 天" in prefs.getString("expiry_time", "")!! }

        server.stop()
        launch().request(Request.ToggleStatus)
        untilToast("获取配置中")
        assertFalse(Clash.running)
    }

    @Test
    fun modeAndRouteReachTheCore() {
        signIn(days = 10)
        val activity = running()
        activity.choose(Request.SelectProxyMode, 0)
        assertEquals(Mode.Global, Clash.mode)
        assertEquals(Mode.Global, activity.profiles.mode)
        assertEquals("✅ 模式已切换", toast)
        assertTrue("全局模式" in activity.screen())
        // Index 5 is 🇭🇰 香港01 because the server's route list starts with 智能选择 followed by four US
        // entries.
        activity.choose(Request.SelectProxyRoute, 5)
        assertEquals("🇭🇰 香港01", Clash.selections["PROXY"])
        assertEquals("✅ 已切换到: 🇭🇰 香港01", toast)
    }

    @Test
    fun choicesFailWhileTheServiceIsStopped() {
        val activity = launch()
        activity.choose(Request.SelectProxyMode, 0)
        assertEquals("❌ 切换模式失败: 服务未运行", toast)
        activity.choose(Request.SelectProxyRoute, 1)
        assertEquals("❌ 切换失败: 服务未运行", toast)
    }

    @Test
    fun otherNamesOfModeAndRouteChoices() {
        signIn(days = 10)
        val activity = running()
        // ref carries the chosen index between listeners. The test expects it to hold 1 after
        // ChoiceOrBuyListener's click, which ModeConfirmListener confirms as Rule. Once ref is set
        // to 0, it confirms Global and the first route.
        val ref = Ref.IntRef()
        val dialog = android.app.AlertDialog.Builder(activity).create()
        ChoiceOrBuyListener(1, ref).onClick(dialog, 1)
        ModeConfirmListener(ref, activity).onClick(dialog, 0)
        idle()
        assertEquals(Mode.Rule, activity.profiles.mode)
        assertEquals("✅ 已切换到规则模式", toast)
        ref.element = 0
        ModeConfirmListener(ref, activity).onClick(dialog, 0)
        // The part of the label from " · " on is expected to be dropped, which leaves 🇯🇵 日本01 as
        // the selection.
        ProxyConfirmListener(activity, listOf("🇯🇵 日本01 · 低延迟"), ref).onClick(dialog, 0)
        idle()
        assertEquals(Mode.Global, Clash.mode)
        assertEquals("🇯🇵 日本01", Clash.selections["PROXY"])
    }

    @Test
    fun settingsWebsiteAndAccountPageOpen() {
        signIn()
        val activity = launch()
        activity.request(Request.OpenSettings)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, opened()).setup().get()
        assertTrue("user@mail.example" in stubs.texts(settings.window.decorView)[0])
        activity.request(Request.OpenOfficialWebsite)
        assertEquals("https://portal.example", opened().dataString)
        assertEquals("官网右下角-在线客服", toast)
        activity.request(Request.OpenAbout)
        assertEquals(AboutActivity::class.java.name, opened().component!!.className)
    }

    @Test
    fun trafficShowsWhileRunningAndForegroundAsksTheService() {
        signIn(days = 10)
        val activity = running()
        Clash.trafficTotal = 2048
        // Advancing the looper by a second lets the traffic display refresh. The expected text
        // comes from the same Formatter, so unit and locale rules match.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(Formatter.formatFileSize(activity, 2048) in activity.screen())

        // The core is stopped behind the service's back. A new launch must still show it stopped
        // and leave the running broadcast flag off.
        Clash.stop()
        assertTrue("代理已停止" in launch().screen())
        assertFalse(Remote.broadcasts.clashRunning)
    }
}
