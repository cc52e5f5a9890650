package uk.bridatec.driver

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocketSession
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import uk.bridatec.driver.exception.QueryException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * The JSON settings for the server's answers: query results name their kind in "status", and
 * records may carry keys, such as their id, that the caller's type does not have.
 */
val surrealJson = Json {
    classDiscriminator = "status"
    ignoreUnknownKeys = true
}

/**
 * A connection to the database server's JSON-RPC endpoint at ws://host:port/rpc.
 */
class Surreal(private val host: String, private val port: Int) {
    private val client = HttpClient(CIO) { install(WebSockets) }
    private lateinit var session: DefaultClientWebSocketSession
    private val nextId = AtomicLong()
    private val waiting = ConcurrentHashMap<String, CompletableDeferred<JsonElement>>()

    suspend fun connect() {
        session = client.webSocketSession(host = host, port = port, path = "/rpc")
        // Answers may come in any order, so each one is handed to the call with the same id.
        session.launch {
            for (frame in session.incoming) {
                if (frame !is Frame.Text) continue
                val answer = surrealJson.parseToJsonElement(frame.readText()).jsonObject
                val call = waiting.remove(answer["id"]!!.jsonPrimitive.content) ?: continue
                val error = answer["error"]
                if (error is JsonObject) {
                    call.completeExceptionally(QueryException(error["message"]!!.jsonPrimitive.content))
                } else {
                    call.complete(answer["result"] ?: JsonNull)
                }
            }
        }
    }

    suspend fun sendRequest(method: String, params: JsonArray): JsonElement {
        val id = nextId.incrementAndGet().toString()
        val answer = CompletableDeferred<JsonElement>()
        waiting[id] = answer
        session.send(Frame.Text(buildJsonObject {
            put("id", id)
            put("method", method)
            put("params", params)
        }.toString()))
        return answer.await()
    }

    suspend fun close() {
        session.close()
        client.close()
    }
}
