// Stand-in for the service's account server (api.service.example:8080, /v3/...): an HTTP server on this
// machine. Orders stay unpaid; only a caller in this process gives an account paid time.
package stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject

class AccountServer {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 8080), 0)
    private val devices = ConcurrentHashMap<String, String>()
    private val expiry = ConcurrentHashMap<String, Long>()
    private val orders = AtomicInteger()
    private val routes = listOf(
        "智能选择", "🇺🇸 美国01", "🇺🇸 美国02", "🇺🇸 美国03", "🇺🇸 美国04", "🇭🇰 香港01", "🇭🇰 香港02", "🇭🇰 香港03",
        "🇭🇰 香港04", "🇭🇰 香港05", "🇯🇵 日本01", "🇯🇵 日本02", "🇸🇬 新加坡", "🇸🇩 德国", "🇦🇺 澳大利亚", "🇸🇰 韩国", "Netflix", "流媒体"
    )

    init {
        route("createOrder") { form, host ->
            val account = form["account"].orEmpty()
            if (account.isEmpty()) answer(400, "账号为空")
            else answer(200, "ok", JSONObject().put("payUrl", "http://$host/pay/${orders.incrementAndGet()}"))
        }
        route("userExpiredTime") { form, _ ->
            val account = form.getValue("account")
            if (devices.getOrPut(account) { form.getValue("deviceId") } != form["deviceId"]) answer(403, "设备异常")
            else answer(200, "ok", JSONObject().put("expiredTime", expiryOf(account)))
        }
        route("serverConfig") { form, host ->
            val account = form.getValue("account")
            if (expiryOf(account) <= System.currentTimeMillis()) answer(402, "套餐已过期")
            else answer(200, "ok", config(account, host.substringBefore(':')))
        }
        route("logout") { form, _ ->
            devices.remove(form["account"].orEmpty())
            answer(200, "ok")
        }
        server.start()
    }

    fun givePaidTime(account: String, days: Int) {
        expiry[account] = System.currentTimeMillis() + days * 86_400_000L + 3_600_000L
    }

    fun stop() = server.stop(0)

    private fun expiryOf(account: String) = expiry.getOrPut(account) { System.currentTimeMillis() }

    private fun config(account: String, server: String): String {
        val password = UUID.nameUUIDFromBytes(account.toByteArray())
        val proxies = routes.mapIndexed { i, name ->
            "  - name: \"$name\"\n    type: ss\n    server: $server\n    port: ${10001 + i}\n" +
                "    cipher: aes-256-gcm\n    password: \"$password\"\n"
        }
        val names = routes.joinToString(", ") { "\"$it\"" }
        return "proxies:\n" + proxies.joinToString("") + "proxy-groups:\n  - name: PROXY\n    type: select\n    proxies: [$names]\n"
    }

    private fun answer(code: Int, msg: String, data: Any? = null) = JSONObject().put("code", code).put("msg", msg).put("data", data)

    private fun route(path: String, handle: (Map<String, String>, String) -> JSONObject) = server.createContext("/v3/$path") { exchange ->
        val form = exchange.requestBody.reader().readText().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        val bytes = handle(form, exchange.requestHeaders.getFirst("Host")).toString().toByteArray()
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
