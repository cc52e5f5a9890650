/*
 * Creates one record under a fixed table:id string, as built by Surreal.create(table, id), and
 * sends a JSON object as its content. content passes a typed value through surrealJson before and
 * after calling jsonContent.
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
class CreateIdBuilder(private val thing: String, private val db: Surreal) {

    suspend inline fun <reified T> content(data: T): T {
        val json = surrealJson.encodeToJsonElement(data)
        val response = jsonContent(json as JsonObject)
        return surrealJson.decodeFromJsonElement(response)
    }

    suspend fun jsonContent(data: JsonObject): JsonObject {
        val response = db.sendRequest("create", buildJsonArray {
            add(thing)
            add(data)
        })
        // The reply is decoded as a single object, not as a list as in CreateBuilder.
        return surrealJson.decodeFromJsonElement(response)
    }
}
