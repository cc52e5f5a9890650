@file:JvmName("QueryResponseKt")

package uk.bridatec.driver.model.query

import kotlinx.serialization.json.decodeFromJsonElement
import uk.bridatec.driver.exception.QueryException
import uk.bridatec.driver.surrealJson

/**
 * Return the data, cast as the given type. Requires the serializer.
 *
 * @throws QueryException if the response was in error
 * @throws SerializationException if the data can't be deserialized as the given type
 */
inline fun <reified T> QueryResponse.data(): T =
    when (this) {
        is QueryResponse.Success -> surrealJson.decodeFromJsonElement(result)
        is QueryResponse.Error -> throw QueryException(detail)
    }
