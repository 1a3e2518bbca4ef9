/*
 * Stand-in for the servers the app talks to, which can't be reached here: one small HTTP server
 * (the JDK's com.sun.net.httpserver) on 127.0.0.1.
 * - IPLEX, at /iplex: a licence server, so login and restore always refuse (status 0 and a
 *   message); applications, categories, sub_categories and streams answer a request that carries
 *   a token with the entries of stubs/data/iplex.json for the id asked.
 * - TMDB, at /3/ (search/movie, movie/{id}, search/tv, tv/{id}), and OMDb, at / (?t=), matching
 *   the query against the films and series of stubs/data/media.json.
 * The app is pointed at it by the settings iplex.servers, tmdb.base and omdb.base (configure()).
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONObject

class StubServer(
    port: Int = 0,
    private val iplex: JSONObject = load("iplex.json"),
    private val media: JSONObject = load("media.json")
) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val base: String
        get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/iplex") { reply(it, 200, iplex(JSONObject(it.requestBody.reader().readText()))) }
        server.createContext("/3/") { tmdb(it) }
        server.createContext("/") { omdb(it) }
        server.start()
    }

    /** Sets the app's settings to this server. */
    fun configure() {
        System.setProperty("iplex.servers", "$base/iplex")
        System.setProperty("tmdb.base", base)
        System.setProperty("omdb.base", base)
    }

    fun stop() = server.stop(0)

    private fun iplex(request: JSONObject): String {
        val action = request.optString("action")
        fun refuse(message: String) = JSONObject().put("status", 0).put("message", message).toString()
        if (action == "login") return refuse("Code refusé : ce serveur n'active aucun abonnement")
        if (action == "restore") return refuse("Aucun abonnement n'est enregistré pour cet appareil")
        if (request.optString("token").isEmpty()) return refuse("Session invalide : token manquant")
        val (list, key) = when (action) {
            "applications" -> return iplex.getJSONArray("applications").toString()
            "categories" -> "categories" to "application"
            "sub_categories" -> "sub_categories" to "category"
            "streams" -> "streams" to "sub_category"
            else -> return refuse("Action inconnue : $action")
        }
        return JSONArray(iplex.getJSONArray(list).objects().filter { it.optInt(key) == request.optInt(key) }).toString()
    }

    private fun tmdb(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/3/").split('/')
        val (kind, nameKey) = if ("tv" in path) "tv" to "name" else "movies" to "title"
        val all = media.getJSONArray(kind).objects()
        if (path[0] == "search") {
            val query = params(exchange)["query"].orEmpty().trim()
            val found = all.filter { query.isNotEmpty() && it.optString(nameKey).contains(query, ignoreCase = true) }
            val results = found.map { JSONObject().put("id", it.getInt("id")).put(nameKey, it.getString(nameKey)) }
            reply(exchange, 200, JSONObject().put("results", JSONArray(results)).toString())
        } else {
            val item = all.firstOrNull { it.getInt("id").toString() == path.getOrNull(1) }
            if (item == null) reply(exchange, 404, """{"status_message":"The resource you requested could not be found."}""")
            else reply(exchange, 200, item.toString())
        }
    }

    private fun omdb(exchange: HttpExchange) {
        val title = params(exchange)["t"].orEmpty().trim()
        val item = media.getJSONArray("omdb").objects().firstOrNull { it.optString("Title").equals(title, ignoreCase = true) }
        reply(exchange, 200, (item ?: JSONObject().put("Response", "False").put("Error", "Movie not found!")).toString())
    }

    private fun params(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

    private fun reply(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}

private fun load(name: String) = JSONObject(File(System.getProperty("stubs.data", "stubs/data"), name).readText())

private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

/** Serves until stopped, on the port given (8089 by default). */
fun main(args: Array<String>) {
    val server = StubServer(args.firstOrNull()?.toInt() ?: 8089)
    println("Stand-in servers on ${server.base}: -Diplex.servers=${server.base}/iplex -Dtmdb.base=${server.base} -Domdb.base=${server.base}")
    Thread.currentThread().join()
}
