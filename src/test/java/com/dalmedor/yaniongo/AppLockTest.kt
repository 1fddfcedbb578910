package com.dalmedor.yaniongo

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

class AppLockTest : AppTest() {
    private fun setPinInProfile(pin: String) {
        launch(Intent().putExtra("open", "profile"))
        awaitText("Sécurité")
        type("Code PIN (4 à 6 chiffres)", pin)
        click("Enregistrer le code PIN")
        awaitText("Actif")
        assertNotNull(stub.client("061234567").pinHash)
    }

    @Test
    fun pinSetOnTheServerLocksTheNextStart() {
        signIn("061234567")
        setPinInProfile("2468")
        scenario!!.close()

        launch()
        awaitText("Application verrouillée")
        type("Code PIN", "1111")
        click("Déverrouiller")
        awaitText("Code PIN incorrect.")
        assertEquals(1, stub.client("061234567").failedPins)

        type("Code PIN", "2468")
        click("Déverrouiller")
        awaitText("Payer par USSD")
    }
}
