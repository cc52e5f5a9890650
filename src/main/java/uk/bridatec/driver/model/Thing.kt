package uk.bridatec.driver.model

/**
 * A reference to a record of type [T], by its "table:id" string, such as "user:42".
 */
data class Thing<T>(val id: String)
