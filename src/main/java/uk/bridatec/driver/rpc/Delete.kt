package uk.bridatec.driver.rpc

import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import uk.bridatec.driver.Surreal
import uk.bridatec.driver.model.Thing

/**
 * Deletes all records from a table.
 *
 * @param table the table to delete all records from.
 */
suspend fun Surreal.delete(table: String) {
    // A bare table name deletes every record in that table.
    sendRequest("delete", buildJsonArray {
        add(table)
    })
}

/**
 * Delete a specific record from the database.
 *
 * @param table the table that the record exists in.
 * @param id the id of the record to delete.
 */
suspend fun Surreal.delete(table: String, id: String) {
    sendRequest("delete", buildJsonArray {
        // Table and id are colon-joined, so "user" and "42" give "user:42".
        add("$table:$id")
    })
}

/**
 * Deletes a specific record from the database with an id of type [Thing].
 *
 * @param id the id of the record to delete.
 */
suspend fun Surreal.delete(id: Thing<*>) {
    sendRequest("delete", buildJsonArray {
        // Sends the Thing's id string as the record reference.
        add(id.id)
    })
}
