package com.dalmedor.yaniongo

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotNull
import org.junit.Test

class LoginTest : AppTest() {
    @Test
    fun loginByPhone() {
        launch()
        awaitText("Connexion")
        type("Votre numéro", "06123")
        compose.onNodeWithText("Confirmer").assertIsNotEnabled()

        type("Votre numéro", "060000000")
        click("Confirmer")
        awaitText("Aucun contrat trouvé pour ce numéro.")

        type("Votre numéro", "061234567")
        click("Confirmer")
        awaitText("Grâce Mabiala")
        awaitText("10 000 FCFA")
        assertNotNull(runBlocking { app.tokenStore.get() })
    }
}
