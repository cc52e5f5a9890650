package uk.bridatec.driver.rpc

import uk.bridatec.driver.Surreal

/**
 * Creates a record in the database with a random or specified id.
 *
 * @param table the table to create the record in.
 * @return a [CreateBuilder] to add content to the record.
 */
fun Surreal.create(table: String): CreateBuilder {
    // No request is sent until content or jsonContent is called on the builder.
    return CreateBuilder(table, this)
}

/**
 * Creates a record in the database with a specific id.
 *
 * @param table the table to create the record in.
 * @param id the id of the record.
 * @return a [CreateIdBuilder] to add content to the record.
 */
fun Surreal.create(table: String, id: String): CreateIdBuilder {
    // A colon joins table and id, so table "user" with id "42" gives "user:42".
    return CreateIdBuilder("$table:$id", this)
}
