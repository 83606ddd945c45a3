/*
 * Main screen that connects MainDesign to the account server and the proxy core. onCreate starts
 * three coroutines on the activity's MainScope: one drains the design's button requests, one
 * drains BaseActivity's event channel, and one ticks each second while the core is reported
 * running. fetchUserExpiredTime asks for the expiry, stores a readable summary, and raises notices
 * by the days left. When at least one day is left, it downloads the server config, encrypts its
 * port and password values with a key derived from a per-install device id, and writes the result
 * to the profile's config file.
 */
package com.github.kr328.clash

import android.content.Intent
import android.os.Bundle
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.ClashService
import com.github.kr328.clash.service.ProfileManager
import com.github.kr328.clash.util.withClash
import java.io.File
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
 */
private const val DAY = 24 * 60 * 60 * 1000L

class MainActivity : BaseActivity() {
    var design: MainDesign? = null
    val profiles by lazy { ProfileManager(this) }

    /**
     * Generated and saved on the first read, so every later read returns the same UUID; it is sent
     * to the server and is the seed for configKey.
     */
    private val deviceId: String
        get() = prefs.getString("device_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("device_id", it).apply() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val design = MainDesign(this)
        this.design = design
        setContentView(design.root)
        startTwoHourCheck()
        // Each loop runs until its channel closes or onDestroy cancels the scope; the channels are
        // unlimited, so senders never wait on these loops.
        launch { for (request in design.requests) handleRequest(request) }
        launch { for (event in events) handleEvent(event, design) }
        launch {
            var ticker = 0L
            // ticker advances only on seconds when the core is running; runCatching keeps one
            // failing tick from ending the loop.
            while (true) {
                delay(1000)
                if (Remote.broadcasts.clashRunning) runCatching { refreshTraffic(ticker++, design) }
            }
        }
    }

    fun fetch(design: MainDesign) {
        design.setClashRunning(Remote.broadcasts.clashRunning)
        design.setMode(profiles.mode)
        design.setExpiry(prefs.getString("expiry_time", "") ?: "")
    }

    suspend fun forceRefreshClashStatus(design: MainDesign) {
        // Any failure while querying the core counts as not running, and that result overwrites
        // the broadcast-tracked flag before the screen is refreshed.
        Remote.broadcasts.clashRunning = runCatching { withClash { checkTunnelState(this) } }.getOrDefault(false)
        fetch(design)
    }

    fun startClash() {
        startService(Intent(this, ClashService::class.java))
    }

    fun showLoginRequiredDialog() = AccountNotice(this, 2).run()

    fun fetchUserExpiredTime() {
        // Without a stored account, no request is sent and the login notice is shown instead.
        if (account.isEmpty()) return showLoginRequiredDialog()
        api("userExpiredTime", "account" to account, "deviceId" to deviceId).onUi({
            Runnable { showToast("获取到期时间失败，请检查网络") }
        }) { _, body ->
            Runnable {
                val json = JSONObject(body ?: "{}")
                // A null body is parsed as "{}", and optInt gives 0 for a missing code, so both
                // cases land in the else branch with an empty message.
                when (json.optInt("code")) {
                    200 -> onExpiredTime(json.getJSONObject("data").getLong("expiredTime"))
                    403 -> AccountNotice(this, 1).run()
                    else -> showToast("获取到期时间失败: " + json.optString("msg"))
                }
            }
        }
    }

    private fun onExpiredTime(expiredTime: Long) {
        // Whole days left, truncated and never negative. For example, an expiry 2.5 days away
        // gives 2, and one already past gives 0.
        val days = maxOf(0, (expiredTime - System.currentTimeMillis()) / DAY).toInt()
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(expiredTime))
        prefs.edit().putString("expiry_time", "到期: $date 剩余:$days 天").apply()
        design?.let { fetch(it) }
        // 0 days shows the expired notice, 1 to 3 days shows a renewal prompt with the count, and
        // more than 3 shows nothing.
        when (days) {
            0 -> AccountNotice(this, 0).run()
            in 1..3 -> RenewalPromptOrRelay(this, days, 0).run()
        }
        // An expired account never fetches a config.
        if (days >= 1) downloadServerConfig()
    }

    private fun downloadServerConfig() {
        // Captures the profile uuid now, so the response handler writes into the folder chosen
        // when the request was made.
        val ref = Ref.ObjectRef<String>().apply { element = profiles.uuid }
        api("serverConfig", "account" to account).onUi({ NetworkFailureToast(it, this) }) { response, body ->
            ServerConfigResponse(response, body, this, ref)
        }
    }

    fun handleServerConfigResponse(body: String, uuid: String) {
        val json = JSONObject(body)
        // A code other than 200 shows the server's msg and leaves the existing file untouched.
        // getString throws if msg is missing, and ServerConfigResponse catches that.
        if (json.getInt("code") != 200) return showToast(json.getString("msg"))
        // Each "port: <digits>" becomes "port: " followed by the encrypted number as Base64 text;
        // the next line does the same for each quoted password, keeping the quotes.
        val ports = Regex("port: (\\d+)").replace(json.getString("data"), ConfigLineEncryptor(this, 0))
        val config = Regex("password: \"([^\"]*)\"").replace(ports, ConfigLineEncryptor(this, 1))
        // Writes to the path that ProfileManager.config reads, creating imported/<uuid>/ if needed
        // and replacing any earlier content.
        File(filesDir, "imported/$uuid/config.yaml").apply { parentFile?.mkdirs() }.writeText(config)
        showToast("配置已更新")
    }

    /**
     * A 256-bit AES key made from the SHA-256 of the device id, so only this install's id
     * reproduces it.
     */
    private val configKey by lazy { SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(deviceId.toByteArray()), "AES") }

    fun encrypt(text: String): String {
        // The output is standard Base64 of the ciphertext, which contains no quotes or line breaks
        // and can therefore go back into the YAML line.
        val cipher = Cipher.getInstance("AES").apply { init(Cipher.ENCRYPT_MODE, configKey) }
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.toByteArray()))
    }

    fun createPurchaseOrder() {
        // Failures go to NetworkFailureToast's order constructor, and answers go to
        // OrderResponseOrEmojiLoad action 0, which opens the returned payUrl.
        showToast("创建订单中...")
        api(
            "createOrder", "account" to account, "amount" to "40", "currency" to "HKD", "deviceType" to "Android",
            "invitor" to "inviter@mail.example", "returnUrl" to "app://alipay", "sealSetType" to "5"
        ).onUi({ NetworkFailureToast(this, it) }) { response, body ->
            OrderResponseOrEmojiLoad(response, body, this, 0)
        }
    }
}
