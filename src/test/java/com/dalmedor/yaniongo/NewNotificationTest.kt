package com.dalmedor.yaniongo

import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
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
        val confirm = Request.Builder().url(stub.url + "/operator/confirm")
            .post("""{"externalReference":"$reference"}""".toRequestBody("application/json".toMediaType())).build()
        OkHttpClient().newCall(confirm).execute().use { assertEquals(200, it.code) }

        await(seconds = 60, stepMillis = 1000) { ShadowToast.getTextOfLatestToast() == "Paiement reçu" }
        awaitText("Paiement reçu !")
        awaitText("Airtel Money")
        awaitText("10 000 FCFA")
        await { "Paiement reçu" in notifications() }
    }
}
