package uk.bridatec.driver.rpc

import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import uk.bridatec.driver.Surreal

/**
 * Logs in to the database or server, using an access token.
 *
 * @param token the access token to use to log in.
 */
suspend fun Surreal.authenticate(token: String) {
    // The token is sent as the only positional parameter of the call.
    sendRequest("authenticate", buildJsonArray {
        add(token)
    })
}
