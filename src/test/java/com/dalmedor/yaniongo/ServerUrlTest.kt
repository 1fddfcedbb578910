package com.dalmedor.yaniongo

import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import stubs.api.ClientPortalStub

class ServerUrlTest : AppTest() {
    private fun openDialog() {
        compose.onNodeWithContentDescription("Logo").performTouchInput { longClick() }
        awaitText("Adresse du serveur")
    }

    @Test
    fun serverAddressIsCheckedSavedUsedAndReset() {
        val moved = ClientPortalStub().start()
        try {
            launch()
            awaitText("Connexion")
            // The saved address answers no more, nor does the build's: the override stays.
            val dead = stub.url
            stub.stop()
            type("Votre numéro", "061234567")
            click("Confirmer")
            awaitText("Serveur injoignable", seconds = 30)
            assertEquals(dead, app.endpointStore.manualOverride)

            openDialog()
            type("URL de l'API", "ftp://127.0.0.1/api")
            click("Enregistrer")
            awaitText("Entrez une URL commençant par http:// ou https://")
            assertEquals(dead, app.endpointStore.current)

            click("Réinitialiser")
            await { !shows("Adresse du serveur") }
            assertNull(app.endpointStore.manualOverride)
            assertEquals(app.endpointStore.buildUrl, app.endpointStore.current)

            openDialog()
            type("URL de l'API", moved.url + "/")
            click("Enregistrer")
            await { !shows("Adresse du serveur") }
            click("Confirmer") // the request now goes to the saved address
            awaitText("Grâce Mabiala")
            assertEquals(moved.url, app.endpointStore.current)
        } finally {
            moved.stop()
        }
    }
}
