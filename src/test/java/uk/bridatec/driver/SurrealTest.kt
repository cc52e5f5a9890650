package uk.bridatec.driver

import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import uk.bridatec.driver.exception.QueryException
import uk.bridatec.driver.model.Thing
import uk.bridatec.driver.model.query.QueryResponse
import uk.bridatec.driver.model.query.data
import uk.bridatec.driver.rpc.authenticate
import uk.bridatec.driver.rpc.create
import uk.bridatec.driver.rpc.delete
import uk.bridatec.driver.rpc.info
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

class SurrealTest {
    private val server = stubs.standIn(0, listOf("secret=user:tobie"))
    private lateinit var db: Surreal

    @BeforeTest
    fun connect() = runBlocking {
        server.start()
        // Port 0 lets the system pick a free port, so the port actually bound is read back from
        // the running engine.
        db = Surreal("127.0.0.1", server.engine.resolvedConnectors().first().port)
        db.connect()
    }

    @AfterTest
    fun close() = runBlocking {
        db.close()
        server.stop()
    }

    private suspend fun signInAsTobie() {
        db.create("user", "tobie").content(User("Tobie"))
        db.authenticate("secret")
    }

    @Test
    fun queryResponseData() {
        // The status field picks the response subtype through surrealJson's discriminator, and an
        // ERR answer's detail becomes the QueryException message.
        val ok = surrealJson.decodeFromString<QueryResponse>("""{"status":"OK","time":"1ms","result":[1,2]}""")
        assertEquals(listOf(1, 2), ok.data<List<Int>>())
        val err = surrealJson.decodeFromString<QueryResponse>("""{"status":"ERR","time":"1ms","detail":"bad"}""")
        assertEquals("bad", assertFailsWith<QueryException> { err.data<List<Int>>() }.message)
    }

    @Test
    fun createWithRandomId() = runBlocking {
        assertEquals(User("Jaime"), db.create("user").content(User("Jaime")))
    }

    @Test
    fun createWithGivenId() = runBlocking {
        assertEquals(User("Jaime"), db.create("user", "jaime").content(User("Jaime")))
        assertEquals(JsonPrimitive("user:tobie"), db.create("user", "tobie").jsonContent(JsonObject(mapOf("name" to JsonPrimitive("Tobie"))))["id"])
    }

    @Test
    fun authenticateThenInfo() = runBlocking {
        signInAsTobie()
        assertEquals(User("Tobie"), db.info<User>())
    }

    @Test
    fun deleteTable() = runBlocking {
        signInAsTobie()
        db.delete("user")
        assertNull(db.info<User?>())
    }

    @Test
    fun deleteRecord() = runBlocking {
        signInAsTobie()
        db.delete("user", "tobie")
        assertNull(db.info<User?>())
        db.create("user", "tobie").content(User("Tobie"))
        db.delete(Thing<User>("user:tobie"))
        assertNull(db.info<User?>())
    }

    @Test
    fun errors() = runBlocking {
        assertFailsWith<QueryException> { db.authenticate("wrong") }
        db.create("user", "tobie").content(User("Tobie"))
        assertFailsWith<QueryException> { db.create("user", "tobie").content(User("Tobie")) }
        assertFailsWith<ClassCastException> { db.create("user").content(listOf(1)) }
        // assertFailsWith returns the exception, so without this Unit the test would return
        // ClassCastException rather than Unit.
        Unit
    }
}
