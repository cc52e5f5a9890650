// Stand-in for the database server: a small JSON-RPC server on a WebSocket at /rpc that keeps
// records in memory and answers the four methods the library sends. Arguments: port, token=table:id...
package stubs

import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.util.concurrent.ConcurrentHashMap

fun main(args: Array<String>) {
    standIn(args[0].toInt(), args.drop(1)).start(wait = true)
}

fun standIn(port: Int, tokens: List<String>) = embeddedServer(CIO, port = port, host = "127.0.0.1") {
    val signIns = tokens.associate { it.substringBefore('=') to it.substringAfter('=') }
    val records = ConcurrentHashMap<String, JsonObject>()
    install(WebSockets)
    routing {
        webSocket("/rpc") {
            var signedIn: String? = null
            for (frame in incoming) {
                if (frame !is Frame.Text) continue
                val request = Json.parseToJsonElement(frame.readText()).jsonObject
                val params = request["params"]!!.jsonArray
                val what = params.getOrNull(0)?.jsonPrimitive?.content.orEmpty()
                val answer = buildJsonObject {
                    put("id", request["id"]!!)
                    try {
                        // Only these four methods are answered, and any other gets the
                        // method-not-found error, whereas the real server also answers methods
                        // such as select and query.
                        put("result", when (val method = request["method"]!!.jsonPrimitive.content) {
                            "create" -> {
                                val id = if (':' in what) what else "$what:" + (1..20).map { ('a'..'z').random() }.joinToString("")
                                val record = JsonObject(params[1].jsonObject + ("id" to JsonPrimitive(id)))
                                require(records.putIfAbsent(id, record) == null) { "Record $id already exists" }
                                if (':' in what) record else JsonArray(listOf(record))
                            }
                            "delete" -> {
                                if (':' in what) records.remove(what) else records.keys.removeIf { it.startsWith("$what:") }
                                JsonNull
                            }
                            "authenticate" -> {
                                // A token is only looked up in the fixed list given at start-up,
                                // while the real server checks a signed token.
                                signedIn = requireNotNull(signIns[what]) { "There was a problem with authentication" }
                                JsonNull
                            }
                            "info" -> signedIn?.let { records[it] } ?: JsonNull
                            else -> throw IllegalArgumentException("Method not found: $method")
                        })
                    } catch (e: IllegalArgumentException) {
                        put("error", buildJsonObject {
                            put("code", -32000)
                            put("message", e.message)
                        })
                    }
                }
                send(Frame.Text(answer.toString()))
            }
        }
    }
}
