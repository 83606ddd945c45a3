/*
 * Checks account flows against the local AccountServer: a paid sign-in that yields an expiry line
 * and a rewritten config, the start-up expiry check for each account state, and buying and signing
 * out. Server replies arrive off the main thread, so the tests poll with until or dialogShows.
 */
package com.github.kr328.clash

import android.view.ViewGroup
import android.widget.EditText
import com.github.kr328.clash.design.MainDesign.Request
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class AccountTest : AppTest() {
    /**
     * opened() pops each started intent, so any earlier activity start is dropped while this
     * polls.
     */
    private fun payPageOpens() = until { opened()?.dataString?.startsWith("http://api.service.example:8080/pay/") == true }

    private fun dialogShows(title: String) = until { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title } == title }

    @Test
    fun paidAccountGetsExpiryAndRewrittenConfig() {
        signIn(days = 10)
        val activity = launch()
        until { activity.profiles.config.exists() }
        val expiry = prefs.getString("expiry_time", "")!!
        assertTrue(expiry, Regex("到期: \\d{4}-\\d\\d-\\d\\d 剩余:10 天").matches(expiry))
        assertTrue(expiry in activity.screen())
        val config = activity.profiles.config.readText()
        // The server sends 18 proxies on ports 10001 to 10018, each with a UUID password. All 18
        // port lines must remain, but none may keep a plain number or a quoted UUID.
        assertEquals(18, Regex("port: \\S+\\n").findAll(config).count())
        assertFalse(Regex("port: \\d+\\n|password: \"[0-9a-f-]{36}\"").containsMatchIn(config))
        untilToast("配置已更新")

        activity.handleServerConfigResponse("{\"code\":402,\"msg\":\"套餐已过期\"}", "other")
        assertEquals("套餐已过期", toast)
    }

    @Test
    fun expiryCheckAtStartShowsWhatTheAccountNeeds() {
        launch()
        dialogShows("未登录")

        // Without paid time the server sets the expiry to the moment of the first lookup, so this
        // account is already expired.
        signIn()
        launch()
        dialogShows("已过期")
        assertTrue("剩余:0 天" in prefs.getString("expiry_time", "")!!)
        tapPositive()
        payPageOpens()

        signIn(days = 2)
        launch()
        dialogShows("套餐不足2天")

        // The server binds an account to the first deviceId it sees, so a different id gets a 403.
        prefs.edit().putString("device_id", "another").commit()
        launch()
        untilToast("设备异常，请重新下载")

        server.stop()
        launch()
        untilToast("获取到期时间失败，请检查网络")
    }

    @Test
    fun buyOnTheMainScreen() {
        launch().request(Request.BuyService)
        assertEquals("未登录", shadowOf(dialog).title)
        signIn(days = 10)
        launch().request(Request.BuyService)
        payPageOpens()
    }

    @Test
    fun accountPageSignsInBuysAndSignsOut() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // The test takes child 0 as the account field and children 1 to 3 as the sign-in, buy and
        // sign-out buttons.
        val root = about.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        fun tap(button: Int) = root.getChildAt(button).performClick().also { idle() }
        tap(1)
        assertEquals("请输入账号", toast)
        (root.getChildAt(0) as EditText).setText("new@mail.example")
        tap(1)
        assertEquals("new@mail.example", prefs.getString("account", null))
        tap(2)
        tapPositive()
        payPageOpens()

        prefs.edit().putString("expiry_time", "到期").commit()
        tap(3)
        untilToast("已退出登录")
        assertTrue(prefs.all.isEmpty())
        tap(2)
        tapPositive()
        untilToast("创建订单失败: 账号为空")
    }
}
