package com.dalmedor.yaniongo

import android.content.Intent
import android.hardware.biometrics.BiometricManager
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

class BiometricUnlockTest : AppTest() {
    @Test
    fun biometricsUnlockThenTheLockIsTurnedOff() {
        signIn("061234567")
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        launch(Intent().putExtra("open", "profile"))
        awaitText("Sécurité")
        compose.onNode(isToggleable()).performScrollTo().performClick()
        await { runBlocking { app.securityStore.isBiometricEnabled() } }
        scenario!!.close()

        launch()
        awaitText("Application verrouillée")
        await { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        awaitText("Payer par USSD")

        compose.onNodeWithContentDescription("Profil").performClick()
        click("Désactiver le verrouillage")
        await { !runBlocking { app.securityStore.isBiometricEnabled() } }
        scenario!!.close()
        launch()
        awaitText("Payer par USSD")
        assertFalse(shows("Application verrouillée"))
    }
}
