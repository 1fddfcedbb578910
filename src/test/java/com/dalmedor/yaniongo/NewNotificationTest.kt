package com.dalmedor.yaniongo

import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class NewNotificationTest : AppTest() {
    @Test
    fun pollingBringsAPaymentNotification() {
        signIn("061234567")
        launch()
        awaitText("Payer par USSD")

        // A payment is initiated, then its operator confirms it to the API.
        val token = runBlocking { app.tokenStore.get()!! }
        val reference = runBlocking { app.repository.initiatePayment(token, "airtel-money", 10000.0, "051234567") }.externalReference
        operatorConfirms(reference)

        await(seconds = 60, stepMillis = 1000) { ShadowToast.getTextOfLatestToast() == "Paiement reçu" }
        awaitText("Paiement reçu !")
        awaitText("Airtel Money")
        awaitText("10 000 FCFA")
        await { "Paiement reçu" in notifications() }
    }
}
