package com.dalmedor.yaniongo

import android.app.NotificationManager
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PinReminderTest : AppTest() {
    private fun logIn() {
        awaitText("Connexion")
        type("Votre numéro", "061234567")
        click("Confirmer")
        awaitText("Payer par USSD")
    }

    @Test
    fun firstLoginWithoutPinRemindsOnce() {
        launch()
        logIn()
        await { "Protégez votre compte" in notifications() }
        val tap = shadowOf(notifications().getValue("Protégez votre compte").contentIntent).savedIntent
        assertEquals("profile", tap.getStringExtra("open"))
        app.getSystemService(NotificationManager::class.java)!!.cancelAll()

        compose.onNodeWithContentDescription("Profil").performClick()
        click("Se déconnecter")
        logIn()
        awaitText("Airtel Money")
        // Nothing more comes while the app settles.
        assertTrue(runCatching { await(seconds = 3) { notifications().isNotEmpty() } }.isFailure)
    }
}
