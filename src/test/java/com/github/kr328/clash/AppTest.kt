/*
 * Base for the app's Robolectric tests. Before each test it points api.host at loopback and starts
 * a fresh AccountServer; after each test it stops the server and the core. Helpers sign in, launch
 * MainActivity, send design requests, read screen text, run the paused main looper and poll for
 * results that come from server threads.
 */
package com.github.kr328.clash

import android.app.AlertDialog
import android.os.Looper
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.design.MainDesign.Request
import com.github.kr328.clash.service.ClashService
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.*
import stubs.AccountServer
import stubs.texts

@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: AccountServer
    private var service: ServiceController<ClashService>? = null
    val app get() = RuntimeEnvironment.getApplication()
    val prefs get() = app.getSharedPreferences("user", 0)
    val dialog: AlertDialog get() = ShadowAlertDialog.getLatestAlertDialog()
    val toast: String? get() = ShadowToast.getTextOfLatestToast()

    @Before
    fun startServer() {
        System.setProperty("api.host", "127.0.0.1")
        server = AccountServer()
    }

    @After
    fun stop() {
        server.stop()
        Clash.stop()
    }

    /**
     * Without days only the account is stored, and the server's first expiry lookup then marks it
     * expired.
     */
    fun signIn(days: Int? = null) {
        prefs.edit().putString("account", "user@mail.example").commit()
        days?.let { server.givePaidTime("user@mail.example", it) }
    }

    fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    fun MainActivity.request(request: Request) {
        design!!.requests.trySend(request)
        idle()
    }

    fun MainActivity.screen() = texts(window.decorView).joinToString()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun tapPositive() = dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick().also { idle() }

    // Waits for the account server's answers to reach the main thread.
    fun until(condition: () -> Boolean) {
        // Runs up to 200 rounds of 25 ms, about five seconds, before the test fails.
        repeat(200) {
            idle()
            if (condition()) return
            Thread.sleep(25)
        }
        Assert.fail("timed out")
    }

    /**
     * showedToast matches any toast shown so far, not only the latest one.
     */
    fun untilToast(text: String) = until { ShadowToast.showedToast(text) }

    // Plays the Android host: runs the service that the app started, or ends it.
    fun hostService() {
        shadowOf(app).nextStartedService?.let {
            service = Robolectric.buildService(ClashService::class.java, it).create().startCommand(0, 1)
        }
        shadowOf(app).nextStoppedService?.let { service?.destroy() }
        idle()
    }

    /**
     * Each call pops one started intent and gives null when none is left.
     */
    fun opened() = shadowOf(app).nextStartedActivity
}
