/*
 * Models a query reply that kotlinx.serialization decodes polymorphically, choosing Success or
 * Error by its "OK" or "ERR" serial name.
 */
package uk.bridatec.driver.model.query

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
sealed class QueryResponse {
    /**
     * Both variants override this, so callers can read the time without matching on the subtype.
     */
    abstract val time: String

    @Serializable
    @SerialName("OK")
    data class Success(
        override val time: String,
        val result: JsonElement,
    ) : QueryResponse()

    @Serializable
    @SerialName("ERR")
    data class Error(
        override val time: String,
        val detail: String,
    ) : QueryResponse()
}
