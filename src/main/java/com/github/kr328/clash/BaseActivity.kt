/*
 * Shared base for the app's activities. It drives a LifecycleRegistry by hand from the Activity
 * callbacks, and feeds those callbacks and the core's start and stop broadcasts into one unbounded
 * event channel. It owns a MainScope that is cancelled on destroy. It also gives subclasses the
 * "user" preferences, the stored account, and a helper that posts forms to the account server;
 * onUi hands the answers back on the UI thread. Every instance shares one OkHttp client.
 */
package com.github.kr328.clash

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.github.kr328.clash.remote.Remote
import java.io.IOException
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Dns
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

// The setting api.host points the account server's host at another address, such as this machine.
private val apiClient = OkHttpClient.Builder().dns(object : Dns {
    // When the api.host system property is set, every hostname resolves to that address; without
    // it, the system resolver is used.
    override fun lookup(hostname: String) =
        System.getProperty("api.host")?.let { listOf(InetAddress.getByName(it)) } ?: Dns.SYSTEM.lookup(hostname)
}).build()

abstract class BaseActivity : Activity(), LifecycleOwner, CoroutineScope by MainScope() {
    enum class Event { ActivityStart, ActivityResume, ActivityStop, ClashStop, ClashStart }

    // With unlimited capacity, trySend never fails for lack of room, so lifecycle callbacks never
    // block or lose events while a subclass drains the channel.
    val events = Channel<Event>(Channel.UNLIMITED)
    val prefs: SharedPreferences by lazy { getSharedPreferences("user", MODE_PRIVATE) }
    val client get() = apiClient
    // Empty string when nobody has signed in; callers treat that as logged out.
    val account get() = prefs.getString("account", "") ?: ""
    override val lifecycle = LifecycleRegistry(this)
    // Kept in a field so that the same lambda instance can be removed from the receiver list in
    // onDestroy.
    private val onClash: (Boolean) -> Unit = { events.trySend(if (it) Event.ClashStart else Event.ClashStop) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        Remote.broadcasts.receivers += onClash
    }

    override fun onStart() {
        super.onStart()
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START)
        events.trySend(Event.ActivityStart)
    }

    override fun onResume() {
        super.onResume()
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        events.trySend(Event.ActivityResume)
    }

    override fun onStop() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        events.trySend(Event.ActivityStop)
        super.onStop()
    }

    override fun onDestroy() {
        Remote.broadcasts.receivers -= onClash
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        // Cancels the MainScope, which ends every coroutine a subclass launched, such as
        // MainActivity's channel loops.
        cancel()
        super.onDestroy()
    }

    fun showToast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    fun openPurchasePage(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    fun api(path: String, vararg form: Pair<String, String>): Call {
        // Pairs become form fields in argument order, and a repeated key is added twice.
        val body = FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }.build()
        // Every path is posted under the same /v3/ base; for example, api("logout") posts to
        // .../v3/logout. The call is only built here, and the caller enqueues it.
        return client.newCall(Request.Builder().url("http://api.service.example:8080/v3/$path").post(body).build())
    }

    // Runs the Runnable made from the answer, or from the failure, on the UI thread.
    fun Call.onUi(failure: (IOException) -> Runnable, success: (Response, String?) -> Runnable) = enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) = runOnUiThread(failure(e))

        // The body is read on OkHttp's thread before switching, because string() blocks and
        // consumes the body. The success factory gets the text, or null.
        override fun onResponse(call: Call, response: Response) = runOnUiThread(success(response, response.body?.string()))
    })
}
