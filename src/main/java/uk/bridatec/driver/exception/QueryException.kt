package uk.bridatec.driver.exception

/**
 * Thrown when the server answers a query or a call with an error.
 */
class QueryException(message: String) : Exception(message)
