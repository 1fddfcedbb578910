package com.dalmedor.yaniongo

import android.Manifest
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ConsentTest : AppTest() {
    override val consentGiven = false

    @Test
    fun consentIsAskedOnceThenKept() {
        val scenario = launch()
        awaitText("Avant de commencer")
        assertFalse(shows("Autorisé"))
        // Granted in the system settings, then back to the screen: it shows the new state.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        awaitText("Autorisé")

        click("J'accepte")
        awaitText("Connexion")
        assertTrue(runBlocking { app.tokenStore.hasConsent() })

        scenario.close()
        launch()
        awaitText("Connexion")
        assertFalse(shows("Avant de commencer"))
    }
}
