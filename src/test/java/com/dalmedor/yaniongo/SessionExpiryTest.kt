package com.dalmedor.yaniongo

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Test
import stubs.api.ClientPortalStub

class SessionExpiryTest : AppTest() {
    @Test
    fun unauthorizedAnswerLogsOut() {
        // A token signed by another server: every authenticated call answers 401.
        runBlocking { app.tokenStore.save(ClientPortalStub().token(stub.client("061234567"))) }
        launch()
        awaitText("Connexion")
        assertNull(runBlocking { app.tokenStore.get() })
    }
}
