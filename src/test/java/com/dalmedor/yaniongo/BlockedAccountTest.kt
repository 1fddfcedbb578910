package com.dalmedor.yaniongo

import org.junit.Test

class BlockedAccountTest : AppTest() {
    @Test
    fun lockedAccountShowsBlockedScreenWithRetryAndLogout() {
        launch()
        awaitText("Connexion")
        type("Votre numéro", "069876543")
        click("Confirmer")
        awaitText("Compte désactivé")

        click("Se déconnecter")
        awaitText("Connexion")
        type("Votre numéro", "069876543")
        click("Confirmer")
        awaitText("Compte désactivé")

        click("Réessayer")
        awaitText("Compte désactivé")
        stub.client("069876543").locked = false
        click("Réessayer")
        awaitText("Paul Nkounkou")
    }
}
