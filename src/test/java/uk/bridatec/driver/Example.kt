/*
 * Runs each driver call once against a server on localhost and prints what create and info give
 * back. It creates two users, one with the id tobie, and signs in with a token. It then deletes
 * user:tobie by its Thing reference and, last, the whole user table.
 */
package uk.bridatec.driver

import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import uk.bridatec.driver.model.Thing
import uk.bridatec.driver.rpc.authenticate
import uk.bridatec.driver.rpc.create
import uk.bridatec.driver.rpc.delete
import uk.bridatec.driver.rpc.info

@Serializable
data class User(val name: String)

/** Connects to the server on localhost (port 8000, or the first argument) and tries each call. */
fun main(args: Array<String>) = runBlocking {
    val db = Surreal("localhost", args.firstOrNull()?.toInt() ?: 8000)
    db.connect()
    println("created: " + db.create("user").content(User("Jaime")))
    println("created: " + db.create("user", "tobie").content(User("Tobie")))
    db.authenticate("secret")
    println("info: " + db.info<JsonObject?>())
    db.delete(Thing<User>("user:tobie"))
    println("info after delete: " + db.info<JsonObject?>())
    db.delete("user")
    db.close()
}
