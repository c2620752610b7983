// Stand-in for the SDK's banner and log servers (the real ones are not rebuilt): an HTTPS server
// on localhost:18443 that answers from stubs/lounges.json.
package stub

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StubServer {
    const val PORT = 18443
    const val BASE_URL = "https://localhost:$PORT"

    var dataFile = File("stubs/lounges.json")
    var keyStoreFile = File("stubs/localhost.p12")

    /** Every log body received, parsed. */
    val receivedLogs: MutableList<JsonObject> = CopyOnWriteArrayList()

    /** "METHOD path" for every request handled. */
    val requests: MutableList<String> = CopyOnWriteArrayList()

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val bannersPath = Regex("^/v1/lounges/([^/]+)/banners(/sorry)?/?$")
    private val imagePath = Regex("^/img/([0-9A-Fa-f]{6})\\.png$")
    private val logPaths = setOf("/v1/logs", "/v1/logs/stage", "/v1/logs/test")

    private var server: HttpsServer? = null
    private var executor: ExecutorService? = null
    @Volatile private var lounges = JsonObject()

    @Synchronized
    fun start() {
        if (server != null) return
        lounges = JsonParser.parseString(dataFile.readText()).asJsonObject
        val pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        val https = HttpsServer.create(InetSocketAddress("localhost", PORT), 0)
        https.httpsConfigurator = HttpsConfigurator(sslContext())
        https.setExecutor(pool)
        https.createContext("/") { handle(it) }
        https.start()
        server = https
        executor = pool
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    // Default providers only: in a Robolectric run Conscrypt comes first, and naming SunJSSE breaks the handshake.
    private fun sslContext(): SSLContext {
        val password = "stubpass".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        keyStoreFile.inputStream().use { keyStore.load(it, password) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        kmf.init(keyStore, password)
        return SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
    }

    private fun handle(ex: HttpExchange) {
        try {
            val method = ex.requestMethod
            val path = ex.requestURI.path
            requests.add("$method $path")
            val banners = bannersPath.find(path)
            val image = imagePath.find(path)
            when {
                method == "GET" && banners != null ->
                    banners(ex, banners.groupValues[1], sorry = banners.groupValues[2].isNotEmpty())
                method == "GET" && image != null -> sendPng(ex, image.groupValues[1])
                method == "POST" && path in logPaths -> logs(ex)
                else -> sendJson(ex, 404, error(404, "Not found"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching { sendJson(ex, 500, error(500, e.toString())) }
        } finally {
            ex.close()
        }
    }

    private fun banners(ex: HttpExchange, loungeId: String, sorry: Boolean) {
        val lounge = lounges.get(loungeId)?.asJsonObject
            ?: return sendJson(ex, 404, error(404, "Unknown lounge: $loungeId"))
        val id = ex.requestHeaders.getFirst("X-Client-Id")
        val secret = ex.requestHeaders.getFirst("X-Client-Secret")
        if (id != lounge.get("clientId")?.asString || secret != lounge.get("clientSecret")?.asString) {
            return sendJson(ex, 401, error(401, "Client not allowed for lounge $loungeId"))
        }
        val body = JsonObject()
        if (sorry) {
            body.addProperty("layout", 1)
            lounge.get("sorry")?.let { body.add("mains", JsonArray().apply { add(item(it, 640, 360)) }) }
        } else {
            body.addProperty("layout", lounge.get("layout").asInt)
            lounge.get("mains")?.let { body.add("mains", items(it, 640, 360)) }
            lounge.get("banners")?.let { body.add("banners", items(it, 560, 124)) }
        }
        sendJson(ex, 200, body)
    }

    private fun items(list: JsonElement, width: Int, height: Int) =
        JsonArray().apply { list.asJsonArray.forEach { add(item(it, width, height)) } }

    private fun item(data: JsonElement, width: Int, height: Int): JsonObject {
        val d = data.asJsonObject
        return JsonObject().apply {
            addProperty("title", d.get("title").asString)
            addProperty("imageUrl", "$BASE_URL/img/${d.get("color").asString}.png")
            addProperty("imageWidth", width)
            addProperty("imageHeight", height)
            addProperty("feedId", d.get("feedId").asLong)
            addProperty("url", d.get("url").asString)
        }
    }

    private fun logs(ex: HttpExchange) {
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = runCatching { JsonParser.parseString(text) }.getOrNull()
        var ok = false
        if (body != null && body.isJsonObject) {
            val obj = body.asJsonObject
            receivedLogs.add(obj)
            val common = obj.get("common")
            val logs = obj.get("logs")
            ok = common != null && common.isJsonObject && common.asJsonObject.size() > 0 &&
                logs != null && logs.isJsonArray && logs.asJsonArray.any { it.isJsonObject }
        }
        val answer = JsonObject()
        if (ok) {
            answer.addProperty("code", 1)
            answer.addProperty("message", "ok")
        } else {
            answer.addProperty("code", 2)
            answer.addProperty("message", "no common params or logs")
        }
        sendJson(ex, 200, answer)
    }

    private fun sendPng(ex: HttpExchange, hex: String) {
        val image = BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color(hex.toInt(16))
        g.fillRect(0, 0, image.width, image.height)
        g.dispose()
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        send(ex, 200, out.toByteArray(), "image/png")
    }

    private fun error(code: Int, message: String) = JsonObject().apply {
        addProperty("errorCode", code)
        addProperty("errorMessage", message)
    }

    private fun sendJson(ex: HttpExchange, status: Int, body: JsonObject) =
        send(ex, status, gson.toJson(body).toByteArray(Charsets.UTF_8), "application/json; charset=utf-8")

    private fun send(ex: HttpExchange, status: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
