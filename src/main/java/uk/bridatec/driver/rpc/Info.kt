package uk.bridatec.driver.rpc

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.decodeFromJsonElement
import uk.bridatec.driver.Surreal
import uk.bridatec.driver.surrealJson

/**
 * Fetches info for the currently authenticated user record.
 */
@JvmName("JsonInfo")
suspend fun Surreal.infoAsJson(): JsonElement {
    // The info call takes no parameters, so an empty array is sent.
    return sendRequest("info", buildJsonArray {  })
}

/**
 * Fetches info for the currently authenticated user record.
 *
 * @return the decoded response.
 */
suspend inline fun <reified T> Surreal.info(): T {
    val json = infoAsJson()
    // Throws a SerializationException if the response does not match T.
    return surrealJson.decodeFromJsonElement(json)
}
