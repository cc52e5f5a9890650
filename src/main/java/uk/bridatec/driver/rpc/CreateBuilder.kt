/*
 * Sends a create request that pairs a table with a JSON object and returns the created record;
 * content wraps jsonContent by serializing a typed value with surrealJson and decoding the reply
 * into the same type.
 */
package uk.bridatec.driver.rpc

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement
import uk.bridatec.driver.Surreal
import uk.bridatec.driver.surrealJson

@Suppress("MemberVisibilityCanBePrivate")
class CreateBuilder(private val table: String, private val db: Surreal) {
    suspend inline fun <reified T> content(data: T): T {
        val json = surrealJson.encodeToJsonElement(data)
        // T must encode to a JSON object; a list or primitive makes this cast throw.
        val response = jsonContent(json as JsonObject)
        return surrealJson.decodeFromJsonElement(response)
    }

    suspend fun jsonContent(data: JsonObject): JsonObject {
        val response = db.sendRequest("create", buildJsonArray {
            add(table)
            add(data)
        })
        // The server answers with a list of created records; only the first one is returned.
        return surrealJson.decodeFromJsonElement<List<JsonObject>>(response)[0]
    }
}
